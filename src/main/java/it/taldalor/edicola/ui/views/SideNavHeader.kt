/*
 * Inflates a side navigation header, wires its buttons to a login screen, a paywall deep link and
 * a configured subscription info link, and shows or hides its views from three fields: login flag,
 * subscription type and user data. Profile and subscription callbacks store new values in those
 * fields and then call refreshTitle and refreshSubscriptionBlock, which set visibility from the
 * fields and the profile handler's display name. Attaching loads cached values before registering
 * the listeners, and detaching removes them.
 */
package it.taldalor.edicola.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.ui.interfaces.ProfileEventsListenerInterface
import it.taldalor.edicola.ui.interfaces.SubscriptionEventsListenerInterface
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.utils.CustomSettings

import team.vc.ilsecoloxix.R

/**
 * Side navigation header showing login and subscription state. It listens for profile and
 * subscription events while attached and rebuilds its state from the handlers' cached values each
 * time it is attached.
 */
class SideNavHeader @JvmOverloads constructor(ctx: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(ctx, attributeSet, defStyleAttr), ProfileEventsListenerInterface, SubscriptionEventsListenerInterface {

    /**
     * Written only by onUserLoginStatusChanged and read by both refresh methods.
     */
    var mLogged:Boolean = false
    // 0 means no active subscription
    var mSubscriptionType:Int = 0
    /**
     * Replaced whole by onUserDataReceived; refreshTitle takes the name from the profile handler,
     * not from this map.
     */
    var mUserData:HashMap<String, String?> = hashMapOf()

    /**
     * Each view below is assigned in init from the inflated layout, before any callback can run.
     */
    private lateinit var mLoggedUserTitle: TextView
    private lateinit var mLoginIntro: TextView
    private lateinit var mLoginButton: Button
    private lateinit var mSubscribeButton: TextView
    private lateinit var mSubscriptionInfoButton: TextView
    private lateinit var mRegisterButton: TextView

    init {
        val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With a non-null root the inflated children are attached to this layout, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.side_nav_header, this)

        mLoggedUserTitle = findViewById(R.id.side_nav_logged_user)

        mLoginIntro = findViewById(R.id.side_nav_login_intro)

        mLoginButton = findViewById(R.id.side_nav_login_title)
        // If profileHandler is null the click does nothing.
        mLoginButton.setOnClickListener {
            DSApplication.profileHandler?.showLogin(ctx)
        }

        mSubscribeButton = findViewById(R.id.side_nav_subscribe_button)
        mSubscribeButton.setOnClickListener {
            // Fixed query that tags the paywall opening as coming from the app menu.
            val deepLink = AppDeepLinks.createDeepLinkOpenPaywall(
                "source=APP_MENU&wt_g=APP_MENU.shopplus.menuapp.TERM.&tab=premium")
            DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(ctx, deepLink)
        }

        mSubscriptionInfoButton = findViewById(R.id.side_nav_subscription_info_button)
        mSubscriptionInfoButton.setOnClickListener {
            val abbonamentiLink = DSApplication.settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_AR_VANTAGGI_ABBONAMENTI_LINK)
            // An empty config value makes this button do nothing when clicked.
            if(abbonamentiLink != "") {
                val deepLink = AppDeepLinks.createDeepLinkOpenLink(abbonamentiLink)
                DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(context, deepLink)
            }
        }

        mRegisterButton = findViewById(R.id.side_nav_register_button)
        // Registering opens the same login screen as the login button.
        mRegisterButton.setOnClickListener {
            DSApplication.profileHandler?.showLogin(ctx)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Login status goes first because it can itself load cached user data; null handlers fall
        // back to logged out, an empty map and subscription 0.
        onUserLoginStatusChanged(DSApplication.profileHandler?.isLogged()?:false)
        onUserDataReceived(DSApplication.profileHandler?.cachedUserData()?: hashMapOf())
        onUserSubscriptionStatusChanged(DSApplication.subscriptionHandler?.cachedUserSubscriptions?: 0)

        // Both listeners are registered here, so changes made while attached show at once.
        DSApplication.profileHandler?.addProfileEventsListener(this)
        DSApplication.subscriptionHandler?.addSubscriptionEventsListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Mirrors the registration in onAttachedToWindow; a later attach reloads state from the
        // cache.
        DSApplication.profileHandler?.removeProfileEventsListener(this)
        DSApplication.subscriptionHandler?.removeSubscriptionEventsListener(this)
    }

    /**
     * The name is shown only when logged in and the name is not blank; a logged-in user whose
     * display name is "  " trims to empty and still sees the login intro and button.
     */
    private fun refreshTitle(){
        val displayName = DSApplication.profileHandler?.getDisplayName()?:""

        if(mLogged && displayName.trim() != ""){
            mLoggedUserTitle.visibility = View.VISIBLE
            mLoginButton.visibility = View.GONE
            mLoginIntro.visibility = View.GONE
            mLoggedUserTitle.text = displayName
        } else {
            mLoggedUserTitle.visibility = View.GONE
            mLoginButton.visibility = View.VISIBLE
            mLoginIntro.visibility = View.VISIBLE
        }
    }

    private fun showSubscribeButton() {
        mSubscribeButton.visibility = View.VISIBLE
        mRegisterButton.visibility = View.GONE
    }

    private fun hideButtons() {
        mSubscribeButton.visibility = View.GONE
        mRegisterButton.visibility = View.GONE
    }

    private fun showRegisterButton() {
        mSubscribeButton.visibility = View.GONE
        mRegisterButton.visibility = View.VISIBLE
    }

    /**
     * Logged in with 0 shows subscribe; logged in with a subscription hides both buttons; logged
     * out with 0 shows subscribe; logged out with a subscription shows register. The subscription
     * info button is never toggled here.
     */
    private fun refreshSubscriptionBlock(){
        if(mLogged){
            if(mSubscriptionType == 0)
                showSubscribeButton()
            else
                hideButtons()
        } else {
            if(mSubscriptionType == 0) {
                showSubscribeButton()
            } else {
                showRegisterButton()
            }
        }
    }

    override fun onUserLoginStatusChanged(logged: Boolean) {
        mLogged = logged
        if(logged){
            // On login the cached user data is pushed through onUserDataReceived, so refreshTitle
            // runs twice on this path.
            DSApplication.profileHandler?.cachedUserData()?.let {
                onUserDataReceived(it)
            }
        }
        refreshTitle()
        refreshSubscriptionBlock()
    }

    /**
     * Login errors leave the header as it is.
     */
    override fun onLoginError(error: String) {

    }

    override fun onAutoLoginEnded(logged: Boolean) {

    }

    override fun onAutoLoginError(error: String) {

    }

    /**
     * Only the title depends on user data, so the subscription block is not refreshed.
     */
    override fun onUserDataReceived(userData: HashMap<String, String?>) {
        mUserData = userData
        refreshTitle()
    }

    override fun onUserSubscriptionStatusChanged(subscription: Int) {
        // Any non-zero value counts as subscribed in refreshSubscriptionBlock.
        mSubscriptionType = subscription

        refreshTitle()
        refreshSubscriptionBlock()
    }

    override fun onUserSubscriptionError(error: String) {

    }
}
