package it.taldalor.edicola.viewmodels

import android.app.Application
import android.text.format.Formatter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import it.taldalor.edicola.models.local.Allegati
import it.taldalor.edicola.models.store.DownloadedIssue
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.repositories.HydraRepository
import it.taldalor.edicola.ui.activities.IssueReaderActivity
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.flipper.models.Timone
import it.taldalor.utils.Utils
import java.io.File
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Storage taken by the downloaded issues, the auto-delete switch, removal of all issues.
 * The downloaded issues are the reader's folders issues/<newspaper>/<edition>/<issue> holding a
 * whole package (IssueReaderActivity.isDownloaded).
 */
class MemoryManagerViewModel(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var hydraRepository: HydraRepository

    val autoDeleteEnabled: LiveData<Boolean> = MutableLiveData(PreferencesManager.getAutoDeleteEnabled(application))
    val issuesSize: LiveData<String> = MutableLiveData()
    val allDownloadedIssues: LiveData<List<DownloadedIssue>> = MutableLiveData()

    private val issuesRoot: File
        get() = File(getApplication<Application>().filesDir, "issues")

    /** Publishes the size of everything under the issues folder, formatted for display. */
    fun refreshIssuesSize() {
        viewModelScope.launch {
            val bytes = withContext(Dispatchers.IO) {
                issuesRoot.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
            }
            (issuesSize as MutableLiveData).value = Formatter.formatFileSize(getApplication(), bytes)
        }
    }

    /** Publishes the downloaded issues, newest issue first. */
    fun refreshAllDownloadedIssues() {
        viewModelScope.launch {
            (allDownloadedIssues as MutableLiveData).value = withContext(Dispatchers.IO) { downloadedIssues() }
        }
    }

    fun setAutoDeleteEnabled(enabled: Boolean) {
        PreferencesManager.setAutoDeleteEnabled(getApplication(), enabled)
        (autoDeleteEnabled as MutableLiveData).value = enabled
    }

    /** Removes these issues from the device, then publishes the new state. */
    fun deleteIssues(issues: Collection<CompactViewIssue>) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                issues.forEach { IssueReaderActivity.issueFolder(getApplication(), it).deleteRecursively() }
            }
            refreshIssuesSize()
            refreshAllDownloadedIssues()
        }
    }

    /**
     * With auto-delete on, removes the issues downloaded longer ago than their storage time: the
     * supplements' one for the editions Allegati lists, the newspapers' one for the others.
     */
    fun autoDelete() {
        val app = getApplication<Application>()
        if (!PreferencesManager.getAutoDeleteEnabled(app)) return
        val day = 24L * 60 * 60 * 1000
        val newspapersLimit = System.currentTimeMillis() - PreferencesManager.getNewspapersStorageTime(app).days * day
        val supplementsLimit = System.currentTimeMillis() - PreferencesManager.getAttachmentsStorageTime(app).days * day
        deleteIssues(downloadedIssues().filter { issue ->
            val supplement = Allegati.values().any { it.newspaper == issue.newspaper && it.edition == issue.edition }
            issue.download_date < if (supplement) supplementsLimit else newspapersLimit
        }.map { CompactViewIssue(it.newspaper, it.edition, it.issue) })
    }

    /** Removes every downloaded issue (and any partial one), then publishes the new state. */
    fun deleteAll() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { issuesRoot.deleteRecursively() }
            refreshIssuesSize()
            refreshAllDownloadedIssues()
        }
    }

    private fun downloadedIssues(): List<DownloadedIssue> {
        val app = getApplication<Application>()
        fun File.folders() = listFiles()?.filter { it.isDirectory }.orEmpty()
        return issuesRoot.folders().flatMap { newspaper ->
            newspaper.folders().flatMap { edition ->
                edition.folders().map { CompactViewIssue(newspaper.name, edition.name, it.name) }
            }
        }.filter { IssueReaderActivity.isDownloaded(app, it) }.map { issue ->
            val timoneFile = File(IssueReaderActivity.issueFolder(app, issue), "timone.json")
            // The descriptions come from the package's timone, when it can be read.
            val timone = try {
                Timone.fromJson(timoneFile.readText())
            } catch (e: IllegalArgumentException) {
                null
            }
            DownloadedIssue(
                newspaper = issue.newspaper,
                edition = issue.edition,
                issue = issue.issue,
                issue_description = Utils.formatIssue(issue.issue, "d MMMM yyyy", Locale.ITALIAN),
                edition_description = timone?.editionDescription,
                download_date = timoneFile.lastModified()
            )
        }.sortedByDescending { it.issue }
    }
}
