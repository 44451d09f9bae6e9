/*
 * Runs the startup screen. It resets session state and reads an optional launch URI that can
 * switch the app to a test environment. It then waits for two separate signals: the splash view
 * model's status reaching ENDED, and the hidden-fragment action finishing with ENDED or
 * ENDED_WITH_ERROR. Each observer calls checkStartConditions, which opens the next screen only
 * once both hold. In preview mode with the VPN cookie enabled, a login dialog collects credentials
 * before loading starts. openMainActivity forwards any push payload and launch URI, then finishes
 * this activity.
 */
package it.taldalor.edicola.ui.activities

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.google.gson.JsonObject

import it.taldalor.dshdeeplinkmanager.DSHDeepLinkException
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager
import it.taldalor.dshinapppurchase.CheckPurchases
import it.taldalor.dshinapppurchase.interfaces.ICheckPurchasesListener
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.hideSystemUI
import it.taldalor.edicola.common.isDeepLink
import it.taldalor.edicola.common.loadHiddenFragment
import it.taldalor.edicola.databinding.ActivitySplashpageBinding
import it.taldalor.edicola.ui.interfaces.HiddenFragmentFactoryInterface
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.utils.AudioNotificationManager
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.edicola.utils.Settings
import it.taldalor.edicola.viewmodels.HiddenFragmentViewModel
import it.taldalor.edicola.viewmodels.HiddenFragmentViewModel.HiddenActionStatus
import it.taldalor.edicola.viewmodels.SplashpageViewModel
import it.taldalor.edicola.viewmodels.SplashpageViewModel.Status
import it.taldalor.utils.Utils

import timber.log.Timber

/**
 * Implements ICheckPurchasesListener so that the CheckPurchases started in checkPurchases can
 * report back through onCheckCompleted or onCheckFailed.
 */
class SplashpageActivity : AppCompatActivity(), ICheckPurchasesListener {
    private lateinit var mBinding: ActivitySplashpageBinding
    val mViewModel: SplashpageViewModel by viewModels()
    val mHiddenFragmentViewModel: HiddenFragmentViewModel by viewModels()
    /**
     * Nullable; passed unchanged to loadHiddenFragment, so a null factory also means a null hidden
     * action.
     */
    private var mHiddenFragmentFactory: HiddenFragmentFactoryInterface? = null
    /**
     * Set when the login dialog is shown and cleared when it is confirmed, so a repeated onResume
     * does not stack a second dialog.
     */
    private var loginDialogVisibile: Boolean = false
    /**
     * Guards against opening the next screen twice, since both observers can reach
     * checkStartConditions after everything has ended.
     */
    private var mOpeningMainActivity = false

    /**
     * When true, openMainActivity sends a fixed sample push payload instead of the one in the
     * launch intent.
     */
    private var TEST_PUSH_NOTIFICATION = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reset preferences session
        PreferencesManager.resetSessionPreferences(this)
        AudioNotificationManager(this).removeNotification()

        // Dependency injection
        (application as DSApplication).getAppComponent().inject(mViewModel)

        mHiddenFragmentFactory = DSApplication.getHiddenFragmentFactory()

        // A URI parsed with action "env" and type "Stage" forces preview mode, clears the
        // bootstrap-completed flag and drops the services config map. A parse failure is only
        // logged, and startup continues as normal.
        val uri: Uri? = intent.data
        if (uri != null) {
            try {
                val link = DSHDeepLinkManager.parse(uri.toString())
                if (link.action == "env" && link.type == "Stage") {
                    DSApplication.settings.preview = true
                    DSApplication.bootstrapCompleted = false
                    DSApplication.settings.servicesConfigMap = null

                    Toast.makeText(this,"Sei in ambiente di Test!",Toast.LENGTH_LONG).show()
                }

            } catch (ex: DSHDeepLinkException) {
                Timber.e("Deeplink parsing error %s ", ex.message)
            }
        }


        // Disabilitiamo la rotazione dello schermo sui device normal
        if (Utils.isNormalScreen(this))
            // Portrait is locked only on normal-size screens; larger screens keep rotation.
            Utils.lockOrientationPortrait(this)


        mBinding = ActivitySplashpageBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // ViewModel
        mViewModel.resetCache()
        // Observers are tied to this activity's lifecycle and registered before updateIssues, so
        // status changes it triggers reach mWorkerObserver.
        mViewModel.status.observe(this, mWorkerObserver)
        mHiddenFragmentViewModel.doCreateHiddenFragment.observe(this, mHiddenFragmentToStartObserver)
        mHiddenFragmentViewModel.hiddenActionStatus.observe(this, mHiddenActionObserver)
        mHiddenFragmentViewModel.loginErrorMessage.observe(this, mLoginErrorMessageObserver)
        mViewModel.updateIssues()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus)
            // Runs again each time focus returns, for example after a dialog closes, because
            // system bars can reappear.
            hideSystemUI(window)
    }

    override fun onResume() {
        super.onResume()

        DSApplication.getStatsHandler()?.initTrackingOnResume()

        // Fast check if we have services file:
        if (mViewModel.checkBootstrapCompleted())
            openMainActivity()
        else {
            // Check id preview & vpn-cookie mode:
            if (DSApplication.settings.preview && !loginDialogVisibile && DSApplication.settings.vpnCookieEnabled()) {
                showLoginDialog()
            }
            else {
                mViewModel.start()
                mHiddenFragmentViewModel.checkHiddenFragmentToStart()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    ///////////////////////////////////////////////////////////////////////////
    // HIDDEN FRAGMENT
    ///////////////////////////////////////////////////////////////////////////
    // Observer to start hidden frag
    private val mHiddenFragmentToStartObserver = Observer<Boolean> { isToload ->
        if (isToload) {
            // The factory's onLoginHiddenAction is the action the hidden fragment runs.
            loadHiddenFragment(this, mHiddenFragmentFactory, mHiddenFragmentFactory?.onLoginHiddenAction)
        }
    }

    // Observer which checks the end of the hidden action
    private val mHiddenActionObserver = Observer<HiddenActionStatus> { status ->
        if (status is HiddenActionStatus.ENDED_WITH_ERROR || status is HiddenActionStatus.ENDED)
            checkStartConditions()
    }

    private fun hiddenFragmentEnded(): Boolean {
        return mHiddenFragmentViewModel.hiddenActionStatus.value is HiddenActionStatus.ENDED_WITH_ERROR || mHiddenFragmentViewModel.hiddenActionStatus.value is HiddenActionStatus.ENDED
    }

    private fun checkStartConditions() {
        // Example: ENDED arrives from the worker first while the hidden action is still running,
        // so nothing happens. When the hidden action later ends, this check passes and the next
        // screen opens once.
        if (mViewModel.status.value == Status.ENDED && hiddenFragmentEnded() && !mOpeningMainActivity) {
            mBinding.splashProgressBar.visibility = View.INVISIBLE
            openMainActivity()
        }
    }

    private fun openMainActivity() {
        // Set before any activity starts, so a later observer callback cannot open a second one.
        mOpeningMainActivity = true
        // On first run only onboarding starts and the flag is saved; push and URI extras are not
        // forwarded on this path.
        if(!PreferencesManager.isOnBoardingTutorialShown(this)) {
            startActivity(Intent(this@SplashpageActivity, OnBoardingActivity::class.java))
            PreferencesManager.setOnBoardingTutorialShown(this, true)
        } else {
            val intent = Intent(this@SplashpageActivity, MainActivity::class.java)

            if (TEST_PUSH_NOTIFICATION) {
                val json = JsonObject()
                json.addProperty("u", "dsh://open/link?url=https://www.news.example/politica/article-1/?ref=app_push")
                val jsonStr = json.toString()
                Timber.i("OPENING PUSH: " + jsonStr)
                intent.putExtra("push_notification_json", jsonStr)
            } else {
                // Copies the push JSON from the launch intent, using an empty string if the extras
                // are missing.
                if (this@SplashpageActivity.intent.hasExtra("push_notification_json")) {
                    Timber.i("PUSH - start intent has PUSH_NOTIFICATION_JSON")
                    val extras = this@SplashpageActivity.intent.extras
                    intent.putExtra("push_notification_json", extras?.getString("push_notification_json")?:"")
                }
            }

            if (this@SplashpageActivity.intent.data != null) {
                // A recognised deep link is passed as is; any other URI is wrapped by
                // createDeepLinkOpenLink. A "Stage" env link is forwarded the same way.
                intent.putExtra("opening_url", if (DSHDeepLinkManager.isDeepLink(this@SplashpageActivity.intent.data.toString()))
                                                    this@SplashpageActivity.intent.data.toString()
                                                else AppDeepLinks.createDeepLinkOpenLink(this@SplashpageActivity.intent.data.toString()))
            }

            startActivity(intent)
        }
        // Runs in both branches, so the splash screen is not left on the back stack.
        finish()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Observer which check end thread and potential errors
    ///////////////////////////////////////////////////////////////////////////
    private val mWorkerObserver = Observer<Status> { status ->
        // Update the UI based on the status of the work request
        Timber.i("Worker status = %s", status)
        // Statuses other than these three are ignored.
        when(status) {
            Status.LOADING_SERVICES -> {
                // The bar is hidden again on error, or in checkStartConditions just before
                // leaving.
                mBinding.splashProgressBar.visibility = View.VISIBLE
            }
            // The purchase check runs before checkStartConditions, which may finish this activity
            // straight away.
            Status.ENDED -> {
                // Check InApp purchases:
                checkPurchases()

                // Check other start conditions and open MainActivity:
                checkStartConditions()
            }
            Status.ENDED_WITH_ERROR -> {
                // The spinner is hidden so the non-cancelable retry dialog is the only visible
                // state.
                mBinding.splashProgressBar.visibility = View.INVISIBLE
                val title: String = resources.getString(R.string.error_startup_thread_title)
                val message: String = resources.getString(R.string.error_startup_thread_message)
                showErrorAlert(title, message)
            }
            else -> {}
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // ALERTS
    ///////////////////////////////////////////////////////////////////////////
    private fun showErrorAlert(title: String, message: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        // With no cancel, retry is the only way out of this dialog.
        builder.setCancelable(false)
        builder.setPositiveButton(
            R.string.retry
        ) { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Restarting the view model feeds a new status sequence back through
                // mWorkerObserver.
                mViewModel.start()
            }
        }

        val alert: AlertDialog = builder.create()
        alert.show()
    }

    private fun showAutologinErrorAlert(title: String, message: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(
            R.string.retry
        ) { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // We send the status HiddenActionStatus.ENDED to continue the startup thread:
                mHiddenFragmentViewModel.hiddenActionStatus.postValue(HiddenActionStatus.ENDED(""))
            }
        }

        val alert: AlertDialog = builder.create()
        alert.show()
    }

    private fun showLoginDialog() {
        // Marked before the dialog is built, so onResume's check sees it straight away.
        loginDialogVisibile = true

        val inflater: LayoutInflater = this.getLayoutInflater()
        // Inflated with a null root because the dialog supplies the parent through setView.
        @SuppressLint("InflateParams") val alertLayout: View = inflater.inflate(R.layout.login_dialog, null)
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.login_dialog_title))
        builder.setMessage(getString(R.string.login_dialog_description))
        builder.setCancelable(false)

        builder.setView(alertLayout)
        val username: EditText = alertLayout.findViewById(R.id.login_edittext_username)
        val password: EditText = alertLayout.findViewById(R.id.login_edittext_password)

        // The fields are prefilled from the stored VPN cookie credentials. What the user confirms
        // is saved separately as the user-defined credentials.
        username.setText(DSApplication.settings.vpnCookieUsername)
        password.setText(DSApplication.settings.vpnCookiePassword)

        builder.setPositiveButton(
            getString(R.string.login_dialog_title)
        ) { dialog, which ->
            dialog.dismiss()
            // Cleared on confirm, so a later onResume can show the dialog again if preview
            // conditions still hold.
            loginDialogVisibile = false

            val usernameString: String = username.text.toString()
            val passwordString: String = password.text.toString()
            DSApplication.settings.userDefinedCookieUsername = usernameString
            DSApplication.settings.userDefinedCookiePassword = passwordString

            // Loading starts only after the credentials have been saved to settings.
            mViewModel.start()
        }

        val alert: AlertDialog = builder.create()
        alert.show()
    }

    private val mLoginErrorMessageObserver = Observer<String> { message ->
        // Login error alert
        if (message.isNotEmpty())
            showAutologinErrorAlert("Autologin error", message)
    }

    ///////////////////////////////////////////////////////////////////////////
    // InAppPurchases:
    ///////////////////////////////////////////////////////////////////////////
    private fun checkPurchases() {
        // Check InApp purchases:
        val ssoTransaction = DSApplication.settings.configVarsManager.getServiceVar(Settings.CONFIG_VAR_SSO_TRANSACTION)
        // An empty SSO transaction config var skips the purchase check entirely.
        if (ssoTransaction != "") {
            val purchases = CheckPurchases(ssoTransaction, null, this)
            purchases.mCheckPurchasesListener = this
            purchases.startCheck()
            // Kept in this field so the listener callbacks can detach and end the same instance.
            checkPurchases = purchases
        }
    }

    /**
     * Stays null when no check was started, so both callbacks then do nothing.
     */
    var checkPurchases: CheckPurchases? = null

    /**
     * Success and failure are handled the same way: the listener is detached first, then the check
     * is ended.
     */
    override fun onCheckCompleted() {
        checkPurchases?.mCheckPurchasesListener = null
        checkPurchases?.endCheck()
    }

    override fun onCheckFailed() {
        checkPurchases?.mCheckPurchasesListener = null
        checkPurchases?.endCheck()
    }
}
