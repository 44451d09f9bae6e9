package it.taldalor.edicola.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import it.taldalor.edicola.repositories.HydraRepository
import javax.inject.Inject

/**
 * Start-up work of the splash page: the services configuration and the issues.
 */
class SplashpageViewModel(application: Application) : AndroidViewModel(application) {

    enum class Status {
        LOADING_SERVICES,
        ENDED,
        ENDED_WITH_ERROR
    }

    @Inject
    lateinit var hydraRepository: HydraRepository

    val status: LiveData<Status> = MutableLiveData()

    fun resetCache() {
        TODO("job 1")
    }

    fun updateIssues() {
        TODO("job 1")
    }

    fun checkBootstrapCompleted(): Boolean {
        TODO("job 1")
    }

    fun start() {
        TODO("job 1")
    }
}
