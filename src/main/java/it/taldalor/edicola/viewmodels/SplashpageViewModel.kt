package it.taldalor.edicola.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.repositories.HydraRepository
import javax.inject.Inject
import kotlinx.coroutines.launch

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

    private val _status = MutableLiveData<Status>()
    val status: LiveData<Status> = _status

    /** Drops the issues kept in memory, so that updateIssues shows fresh ones. */
    fun resetCache() {
        hydraRepository.resetCache()
    }

    fun updateIssues() {
        viewModelScope.launch { hydraRepository.updateIssues() }
    }

    /** True once the services configuration is loaded in this process. */
    fun checkBootstrapCompleted(): Boolean {
        return DSApplication.bootstrapCompleted && DSApplication.settings.servicesConfigMap != null
    }

    /** Loads the services configuration into the settings: LOADING_SERVICES, then ENDED or ENDED_WITH_ERROR. */
    fun start() {
        _status.value = Status.LOADING_SERVICES
        viewModelScope.launch {
            val services = hydraRepository.getServicesConfig()
            if (services == null) {
                _status.value = Status.ENDED_WITH_ERROR
            } else {
                DSApplication.settings.servicesConfigMap = services
                getApplication<DSApplication>().onServiceConfigUpdated(services)
                DSApplication.bootstrapCompleted = true
                _status.value = Status.ENDED
            }
        }
    }
}
