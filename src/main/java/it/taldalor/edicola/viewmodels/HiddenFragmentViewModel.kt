package it.taldalor.edicola.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import it.taldalor.edicola.DSApplication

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

    private val _doCreateHiddenFragment = MutableLiveData<Boolean>()
    val doCreateHiddenFragment: LiveData<Boolean> = _doCreateHiddenFragment
    val hiddenActionStatus = MutableLiveData<HiddenActionStatus>()
    val loginErrorMessage: LiveData<String> = MutableLiveData()

    /** The hidden fragment runs when a login action is due; otherwise the start-up goes on at once. */
    fun checkHiddenFragmentToStart() {
        if (DSApplication.hiddenFragmentFactory?.getOnLoginHiddenAction() != null) {
            _doCreateHiddenFragment.value = true
        } else {
            hiddenActionStatus.value = HiddenActionStatus.ENDED("")
        }
    }
}
