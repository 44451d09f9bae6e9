package it.taldalor.edicola.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Whether the hidden web view (SSO cookies) must run, and how it ended. The hidden fragment
 * posts its end to hiddenActionStatus.
 */
class HiddenFragmentViewModel(application: Application) : AndroidViewModel(application) {

    sealed class HiddenActionStatus {
        /** The action that ended; "" when the start-up goes on without one. */
        class ENDED(val action: String) : HiddenActionStatus()
        object ENDED_WITH_ERROR : HiddenActionStatus()
    }

    val doCreateHiddenFragment: LiveData<Boolean> = MutableLiveData()
    val hiddenActionStatus = MutableLiveData<HiddenActionStatus>()
    val loginErrorMessage: LiveData<String> = MutableLiveData()

    fun checkHiddenFragmentToStart() {
        TODO("job 13")
    }
}
