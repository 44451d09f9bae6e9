package it.taldalor.edicola.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import it.taldalor.edicola.models.store.DownloadedIssue
import it.taldalor.edicola.repositories.HydraRepository
import javax.inject.Inject

/**
 * Storage taken by the downloaded issues, the auto-delete switch, removal of all issues.
 */
class MemoryManagerViewModel(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var hydraRepository: HydraRepository

    val autoDeleteEnabled: LiveData<Boolean> = MutableLiveData()
    val issuesSize: LiveData<String> = MutableLiveData()
    val allDownloadedIssues: LiveData<List<DownloadedIssue>> = MutableLiveData()

    fun refreshIssuesSize() {
        TODO("job 10")
    }

    fun refreshAllDownloadedIssues() {
        TODO("job 10")
    }

    fun setAutoDeleteEnabled(enabled: Boolean) {
        TODO("job 10")
    }

    fun deleteAll() {
        TODO("job 10")
    }
}
