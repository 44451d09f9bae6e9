/*
 * Drives the memory manager screen and the downloaded-issues list through deep links, with issues
 * faked on disk by copying a stub timone.json into each issue's folder and backdating it. Each
 * test opens MainActivity with a deep_link extra, lets queued work run, then acts on views and
 * checks the files left behind. The tests cover the delete-all button and its confirm dialog, a
 * deletion that ends while another fragment covers the screen, auto-delete settings kept across
 * screens, age-based auto-delete at launch, and removal of ticked issues.
 */
package it.taldalor.edicola

import android.content.DialogInterface
import android.content.Intent
import android.text.format.Formatter
import android.view.View
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.ui.activities.IssueReaderActivity
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.edicola.utils.PreferencesManager.StorageTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The memory manager and the downloaded issues, from their deep links. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class MemoryManagerTest {
    private val runner = AppRunner()
    /**
     * One day in milliseconds is 86,400,000. Because daysAgo * day widens to Long, 3 days gives
     * 259,200,000 ms before now.
     */
    private val day = 24L * 60 * 60 * 1000

    /** An issue on the device, downloaded that many days ago. */
    private fun downloaded(newspaper: String, edition: String, issue: String, daysAgo: Int = 0): File {
        // The folder comes from the app's own issueFolder, and isDownloaded later finds the issue
        // there.
        val folder = IssueReaderActivity.issueFolder(runner.app, CompactViewIssue(newspaper, edition, issue))
        folder.mkdirs()
        val timone = File(folder, "timone.json")
        // copyTo does not overwrite, so faking the same issue twice in one test throws instead of
        // resetting its age.
        File("stubs/backend/data/issue/timone.json").copyTo(timone)
        // The issue's age is carried by timone.json's modification time; with daysAgo 0 it is
        // simply now.
        timone.setLastModified(System.currentTimeMillis() - daysAgo * day)
        return folder
    }

    private fun open(link: String): MainActivity {
        val main = runner.launch(Intent(runner.app, MainActivity::class.java).putExtra("deep_link", link)) as MainActivity
        // The condition never holds, so this call only lets pending work run, and its result is
        // ignored.
        runner.idleUntil(1) { false }
        return main
    }

    /**
     * Each call launches a fresh MainActivity, so a screen opened after files change reads the
     * disk anew.
     */
    private fun memoryManager() = open(AppDeepLinks.createDeepLinkInvoke(AppDeepLinks.DEEP_LINK_TYPE_SHOW_MEMORY_MANAGER))

    @Test
    fun deleteAllFollowsTheDownloadsAndAsksFirst() {
        val screen = memoryManager()
        val deleteAll = screen.findViewById<View>(R.id.delete_all_button)
        // Nothing is downloaded yet, so the button starts disabled.
        assertFalse(deleteAll.isEnabled)

        // The folder holds only timone.json, so its length is the whole size the screen is
        // expected to format into memory_occupied.
        val size = File(downloaded("quotidiano", "citta", "20261203"), "timone.json").length()
        val withIssue = memoryManager()
        assertEquals(runner.app.getString(R.string.memory_occupied, Formatter.formatFileSize(runner.app, size)),
            withIssue.findViewById<TextView>(R.id.memory_manager_size).text.toString())
        withIssue.findViewById<View>(R.id.delete_all_button).performClick()
        (runner.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        runner.idleUntil(1) { false }
        assertTrue(IssueReaderActivity.isDownloaded(runner.app, CompactViewIssue("quotidiano", "citta", "20261203")))
        withIssue.findViewById<View>(R.id.delete_all_button).performClick()
        (runner.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The wait ends once the screen disables the button after the deletion. At that point the
        // whole issues directory must be gone, not only the issue's folder.
        assertTrue(runner.idleUntil { !withIssue.findViewById<View>(R.id.delete_all_button).isEnabled })
        assertFalse(File(runner.app.filesDir, "issues").exists())
    }

    @Test
    fun aDeletionEndingOnceTheScreenIsLeftShowsWhenItIsBack() {
        val folder = downloaded("quotidiano", "citta", "20261203")
        val screen = memoryManager()
        screen.findViewById<View>(R.id.delete_all_button).performClick()
        (runner.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // another screen takes its place before the deletion ends
        screen.supportFragmentManager.beginTransaction().replace(R.id.main_overlay, Fragment()).addToBackStack(null).commit()
        // executePendingTransactions applies the replacement now, so the memory manager's view is
        // gone before the deletion ends.
        screen.supportFragmentManager.executePendingTransactions()
        // The files vanish while the fragment is hidden. The extra idle then lets any late result
        // arrive before the screen comes back.
        assertTrue(runner.idleUntil { !folder.exists() })
        runner.idleUntil(1) { false }
        // Popping the back stack brings the memory manager back, and its button must then reflect
        // the finished deletion.
        screen.supportFragmentManager.popBackStackImmediate()
        assertTrue(runner.idleUntil { !screen.findViewById<View>(R.id.delete_all_button).isEnabled })
    }

    @Test
    fun switchAndStorageTimesAreKeptAcrossARestart() {
        val first = memoryManager()
        first.findViewById<CompoundButton>(R.id.switch_auto_delete_enabled).isChecked = true
        first.findViewById<Spinner>(R.id.row_newspaper_spinner).setSelection(0)
        first.findViewById<Spinner>(R.id.row_supplements_spinner).setSelection(4)
        runner.idleUntil(1) { false }
        // A second screen must read back the switch and both spinner positions set on the first
        // one.
        val again = memoryManager()
        assertTrue(again.findViewById<CompoundButton>(R.id.switch_auto_delete_enabled).isChecked)
        assertEquals(0, again.findViewById<Spinner>(R.id.row_newspaper_spinner).selectedItemPosition)
        assertEquals(4, again.findViewById<Spinner>(R.id.row_supplements_spinner).selectedItemPosition)
    }

    @Test
    fun autoDeleteRemovesOnlyWhatIsOlderThanItsKindsStorageTime() {
        val oldNewspaper = downloaded("quotidiano", "citta", "20261201", daysAgo = 3)
        val newNewspaper = downloaded("quotidiano", "citta", "20261203", daysAgo = 0)
        val oldSupplement = downloaded("ROB", "robinson", "20261201", daysAgo = 3)
        // Newspapers expire after one day and the ROB supplement after one week, so at 3 days old
        // only oldNewspaper is past its limit.
        PreferencesManager.setNewspapersStorageTime(runner.app, StorageTime.ONE_DAY)
        PreferencesManager.setAttachmentsStorageTime(runner.app, StorageTime.ONE_WEEK)
        // A launch before auto-delete is turned on must leave even the expired issue in place.
        runner.launch(Intent(runner.app, MainActivity::class.java))
        runner.idleUntil(1) { false }
        assertTrue(oldNewspaper.exists())

        PreferencesManager.setAutoDeleteEnabled(runner.app, true)
        runner.launch(Intent(runner.app, MainActivity::class.java))
        // With auto-delete on, the next launch removes the 3-day-old newspaper. The supplement of
        // the same age, still within its week, and today's newspaper stay.
        assertTrue(runner.idleUntil { !oldNewspaper.exists() })
        assertTrue(newNewspaper.exists() && oldSupplement.exists())
    }

    @Test
    fun checkedDownloadedIssuesAreRemoved() {
        val checked = downloaded("quotidiano", "citta", "20261201")
        val kept = downloaded("quotidiano", "citta", "20261203")
        val screen = open(AppDeepLinks.createDeepLinkOpenDownloadedIssues())
        val grid = screen.findViewById<RecyclerView>(R.id.downloaded_issues_list)
        // The test relies on position 1 being 20261201, so ticking it and tapping remove must
        // delete only that folder.
        assertEquals(2, grid.adapter!!.itemCount)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.checkbox).performClick()
        screen.findViewById<View>(R.id.downloaded_issues_remove).performClick()
        assertTrue(runner.idleUntil { !checked.exists() })
        assertTrue(kept.exists())
    }
}
