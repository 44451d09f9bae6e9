package it.taldalor.edicola.viewmodels

import android.app.Application
import android.os.StatFs
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.models.mappers.toCompactViewIssue
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.view.CompactViewIssueAuth
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.repositories.HydraRepository
import it.taldalor.edicola.ui.activities.IssueReaderActivity
import it.taldalor.edicola.utils.GigyaProfileHandler
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Whether an issue can be opened: already downloaded, enough free memory, the user allowed to
 * read it.
 */
class CheckOpenIssueViewModel(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var hydraRepository: HydraRepository

    companion object {
        /** Free storage below which no issue is downloaded. */
        const val MIN_FREE_BYTES = 100L * 1024 * 1024
    }

    private val _compactViewIssueAuth = MutableLiveData<CompactViewIssueAuth>()

    fun getCompactViewIssueAuth(): LiveData<CompactViewIssueAuth> = _compactViewIssueAuth

    /** Asks the backend whether the signed-in account (if any) may read the issue. */
    fun checkCompactViewIssuePermissions(issue: CompactViewIssue) {
        val uid = DSApplication.profileHandler?.cachedUserData()?.get(GigyaProfileHandler.USER_DATA_UID)
        viewModelScope.launch {
            _compactViewIssueAuth.value = CompactViewIssueAuth(hydraRepository.checkIssuePermission(issue, uid), issue)
        }
    }

    fun checkIsDownloaded(issue: ViewIssue): Boolean =
        IssueReaderActivity.isDownloaded(getApplication(), issue.toCompactViewIssue())

    fun checkAvailableMemory(): Boolean =
        StatFs(getApplication<Application>().filesDir.path).availableBytes >= MIN_FREE_BYTES
}
