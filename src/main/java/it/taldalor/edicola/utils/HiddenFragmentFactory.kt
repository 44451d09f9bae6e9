/*
 * Supplies the hidden web view actions that set cookies after login and unset them after logout.
 * Each action is built from a configured URL with its login placeholders filled, plus the
 * application's Gigya timeout. An action is then wrapped in a HiddenWebViewFragment. It also
 * decides whether login must be called again on resume.
 */
package it.taldalor.edicola.utils

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import it.taldalor.edicola.CustomDSApplication
import it.taldalor.edicola.models.local.HiddenAction
import it.taldalor.edicola.ui.fragments.HiddenWebViewFragment
import it.taldalor.edicola.ui.interfaces.HiddenFragmentFactoryInterface

class HiddenFragmentFactory(private val profileHandler: GigyaProfileHandler, private val subscriptionHandler: CustomSubscriptionHandler, private val application: CustomDSApplication) :
    HiddenFragmentFactoryInterface {
    val FRAGMENT_HIDDEN_SET_COOKIE_ACTION = "set_cookies"
    val FRAGMENT_HIDDEN_UNSET_COOKIE_ACTION = "unset_cookies"

    /**
     * An empty configured URL disables the action and gives null; otherwise the URL is read again
     * and its login placeholders replaced.
     */
    private fun getActionUrl(key: String): String? {
        return if (profileHandler.getHiddenWebviewUrls(key) == "") {
            null
        } else {
            profileHandler.replaceLoginPlaceHolders(profileHandler.getHiddenWebviewUrls(key))
        }
    }

    override fun getOnLoginHiddenAction(): HiddenAction? {
        val setAllCookies = getActionUrl(CustomSettings.CONFIG_VAR_SSO_SET_ALL_COOKIES)
        val setAllCookiesCustom = getActionUrl(CustomSettings.CONFIG_VAR_SSO_SET_ALL_COOKIES_CUSTOM)
        // The custom URL wins when non-empty after replacement, while the default is used as is,
        // so the result is null only when the custom URL is null or empty and the default is null.
        val finalUrl = if (!setAllCookiesCustom.isNullOrEmpty()) {
            setAllCookiesCustom
        } else {
            setAllCookies
        }
        return if (finalUrl != null) {
            HiddenAction(FRAGMENT_HIDDEN_SET_COOKIE_ACTION, finalUrl, application.getGigyaTimeout())
        } else {
            null
        }
    }

    override fun getOnLogoutHiddenAction(): HiddenAction? {
        val unsetLogoutCookies = getActionUrl(CustomSettings.CONFIG_VAR_SSO_UNSET_ALL_COOKIES)
        val unsetLogoutCookiesCustom = getActionUrl(CustomSettings.CONFIG_VAR_SSO_UNSET_ALL_COOKIES_CUSTOM)
        // Same choice as on login: the custom unset URL first, then the default.
        val finalUrl = if (!unsetLogoutCookiesCustom.isNullOrEmpty()) {
            unsetLogoutCookiesCustom
        } else {
            unsetLogoutCookies
        }
        return if (finalUrl != null) {
            HiddenAction(FRAGMENT_HIDDEN_UNSET_COOKIE_ACTION, finalUrl, application.getGigyaTimeout())
        } else {
            null
        }
    }

    override fun createHiddenFragment(action: HiddenAction): Fragment {
        return HiddenWebViewFragment().apply {
            // Action name, URL and timeout travel in the arguments bundle, which Android keeps
            // when it recreates the fragment.
            arguments = bundleOf(
                HiddenWebViewFragment.ARGUMENT_KEY_ACTION to action.action,
                HiddenWebViewFragment.ARGUMENT_KEY_URL to action.url,
                HiddenWebViewFragment.ARGUMENT_KEY_TIMEOUT to action.timeout
            )
        }
    }

    override fun mustCallLoginOnResume(): Boolean {
        // A null lastAuthInfo counts as not a subscriber, so the result then rests on the login
        // state alone.
        return if (subscriptionHandler.lastAuthInfo?.is_subscriber == true || profileHandler.isLogged()) true else false
    }
}
