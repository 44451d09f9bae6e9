package it.taldalor.edicola.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.view.CompactViewIssueAuth
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.repositories.HydraRepository
import javax.inject.Inject

/**
 * Whether an issue can be opened: already downloaded, enough free memory, the user allowed to
 * read it.
 */
class CheckOpenIssueViewModel(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var hydraRepository: HydraRepository

    private val _compactViewIssueAuth: LiveData<CompactViewIssueAuth> = MutableLiveData()

    fun getCompactViewIssueAuth(): LiveData<CompactViewIssueAuth> = _compactViewIssueAuth

    fun checkCompactViewIssuePermissions(issue: CompactViewIssue) {
        TODO("job 4")
    }

    fun checkIsDownloaded(issue: ViewIssue): Boolean {
        TODO("job 4")
    }

    fun checkAvailableMemory(): Boolean {
        TODO("job 4")
    }
}
