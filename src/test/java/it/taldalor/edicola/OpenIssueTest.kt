/*
 * Calls checkIssuePermissions the way a screen's fragment does, on a bare Fragment added to
 * MainActivity, and follows where it leads. The outcomes are CheckOpenIssueActivity and then the
 * reader, a broadcast paywall deep link, the reader directly for a downloaded issue, or a
 * low-storage alert. Free storage is set on each call through ShadowStatFs. Only tests that reach
 * the backend start it, and one of them gives it its own data so that an account is subscribed.
 */
package it.taldalor.edicola

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import backend.BackendServer
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager
import it.taldalor.edicola.common.checkIssuePermissions
import it.taldalor.edicola.models.mappers.toCompactViewIssue
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.ui.activities.CheckOpenIssueActivity
import it.taldalor.edicola.ui.activities.IssueReaderActivity
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.utils.GigyaProfileHandler
import it.taldalor.edicola.viewmodels.CheckOpenIssueViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.nio.file.Files

/** An issue opened from a screen's fragment, as the main screen does. */
@RunWith(RobolectricTestRunner::class)
class OpenIssueTest {
    private val runner = AppRunner()
    private var backend: BackendServer? = null
    /**
     * A fragment with no view, used only as the context and ViewModel owner for
     * checkIssuePermissions.
     */
    private val fragment = Fragment()
    private lateinit var viewModel: CheckOpenIssueViewModel

    private fun issue(id: String) = ViewIssue("quotidiano", "citta", id, null, "", "", 60, 80)
    private val free = issue("20261201")
    private val paid = issue("20261203")

    @Before
    fun showScreen() {
        val screen = runner.launch(Intent(runner.app, MainActivity::class.java)) as FragmentActivity
        // commitNow attaches the fragment at once, so requireContext works in open and the
        // ViewModel can be created right here.
        screen.supportFragmentManager.beginTransaction().add(fragment, "screen").commitNow()
        // The ViewModel is scoped to the fragment and made by the default provider, so the next
        // line injects its dependencies by hand.
        viewModel = ViewModelProvider(fragment)[CheckOpenIssueViewModel::class.java]
        (runner.app as DSApplication).appComponent.inject(viewModel)
    }

    @After
    fun stopBackend() {
        backend?.stop()
    }

    /** Opens the issue with that much free storage (in 4 KiB blocks). */
    private fun open(issue: ViewIssue, freeBlocks: Int = 50_000) {
        // With 100,000 blocks in total, the default of 50,000 free leaves room, while 10 free
        // blocks brings up the alert.
        ShadowStatFs.registerStats(runner.app.filesDir, 100_000, freeBlocks, freeBlocks)
        fragment.checkIssuePermissions(fragment.requireContext(), issue, viewModel, "edicola")
    }

    private fun sentDeepLink(): String {
        assertTrue(runner.idleUntil { shadowOf(runner.app).broadcastIntents.isNotEmpty() })
        // Only the most recent broadcast is read, after waiting for at least one.
        val sent = shadowOf(runner.app).broadcastIntents.last()
        assertEquals(DeepLinkBroadcastReceiver.ACTION_DEEP_LINK, sent.action)
        return sent.getStringExtra(DeepLinkBroadcastReceiver.EXTRA_DEEP_LINK)!!
    }

    @Test
    fun freeIssueIsCheckedThenOpensInTheReader() {
        backend = AppRunner.startBackend()
        open(free)
        assertTrue(runner.follow() is CheckOpenIssueActivity)
        assertTrue(runner.follow() is IssueReaderActivity)
    }

    @Test
    fun paidIssueWithoutSubscriptionSendsThePaywallLink() {
        backend = AppRunner.startBackend()
        open(paid)
        assertTrue(runner.follow() is CheckOpenIssueActivity)
        val link = DSHDeepLinkManager.parse(sentDeepLink())
        assertEquals("paywall", link.type)
        // The source parameter is dropped before comparing, so only the issue's identity is
        // checked.
        assertEquals(mapOf("newspaper" to "quotidiano", "edition" to "citta", "issue" to "20261203"), link.params - "source")
    }

    @Test
    fun paidIssueOpensForASubscribedAccount() {
        val data = Files.createTempDirectory("backend").toFile()
        // Working on a copy of the stub data lets this test grant a subscription without touching
        // the shared stub files.
        File("stubs/backend/data").copyRecursively(data)
        // The subscriptions file maps the account u1 to the newspaper quotidiano.
        File(data, "subscriptions.json").writeText("""{"u1": ["quotidiano"]}""")
        backend = AppRunner.startBackend(data)
        runner.app.getSharedPreferences("gigya_session", 0).edit()
            .putString("user_data", """{"${GigyaProfileHandler.USER_DATA_UID}": "u1"}""").commit()
        (DSApplication.profileHandler as GigyaProfileHandler).init()

        // With the session's UID set and the profile handler re-read, the check sees a subscribed
        // account and opens the paid issue.
        open(paid)
        assertTrue(runner.follow() is CheckOpenIssueActivity)
        assertTrue(runner.follow() is IssueReaderActivity)
    }

    @Test
    fun downloadedIssueOpensWithoutTheCheck() {
        val folder = IssueReaderActivity.issueFolder(runner.app, paid.toCompactViewIssue())
        folder.mkdirs()
        // A timone.json in the issue folder, even one holding {}, is enough here for the reader to
        // start directly, without the check activity or a backend.
        File(folder, "timone.json").writeText("{}")
        open(paid)
        assertEquals(IssueReaderActivity::class.java.name, shadowOf(runner.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun tooLittleMemoryShowsTheAlertWhoseButtonSendsTheMemoryManagerLink() {
        open(paid, freeBlocks = 10)
        (runner.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The alert's negative button sends the deep link that invokes the memory manager.
        val link = DSHDeepLinkManager.parse(sentDeepLink())
        assertEquals("invoke" to AppDeepLinks.DEEP_LINK_TYPE_SHOW_MEMORY_MANAGER, link.action to link.type)
    }
}
