package it.taldalor.edicola.ui.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import it.taldalor.edicola.viewmodels.HiddenFragmentViewModel
import it.taldalor.edicola.viewmodels.HiddenFragmentViewModel.HiddenActionStatus

import timber.log.Timber

/**
 * An invisible web view that loads the page of a hidden action (e.g. the page that sets or unsets
 * the SSO cookies) and posts the end of the action to the activity's HiddenFragmentViewModel:
 * ENDED(action) when the page has loaded, ENDED_WITH_ERROR when it fails, has no URL or does not
 * load within the timeout (milliseconds; none when absent). Then it removes itself.
 */
class HiddenWebViewFragment : Fragment() {

    companion object {
        const val ARGUMENT_KEY_ACTION = "hidden_action"
        const val ARGUMENT_KEY_URL = "hidden_action_url"
        const val ARGUMENT_KEY_TIMEOUT = "hidden_action_timeout"
    }

    private val mHiddenFragmentViewModel: HiddenFragmentViewModel by activityViewModels()
    private val mHandler = Handler(Looper.getMainLooper())
    private val mTimeoutRunnable = Runnable {
        Timber.w("Hidden action timed out")
        end(HiddenActionStatus.ENDED_WITH_ERROR)
    }
    private var mEnded = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        webView.layoutParams = ViewGroup.LayoutParams(1, 1)
        webView.visibility = View.INVISIBLE
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                CookieManager.getInstance().flush()
                end(HiddenActionStatus.ENDED(arguments?.getString(ARGUMENT_KEY_ACTION) ?: ""))
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                if (request?.isForMainFrame == true) {
                    Timber.w("Hidden action page failed: %s", error?.description)
                    end(HiddenActionStatus.ENDED_WITH_ERROR)
                }
            }
        }
        return webView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (mEnded) return
        val url = arguments?.getString(ARGUMENT_KEY_URL)
        if (url.isNullOrEmpty()) {
            end(HiddenActionStatus.ENDED_WITH_ERROR)
            return
        }
        // A null timeout is put in the bundle as a null String: getLong then gives the default.
        val timeout = arguments?.getLong(ARGUMENT_KEY_TIMEOUT, 0L) ?: 0L
        if (timeout > 0) mHandler.postDelayed(mTimeoutRunnable, timeout)
        (view as WebView).loadUrl(url)
    }

    override fun onDestroyView() {
        mHandler.removeCallbacks(mTimeoutRunnable)
        (view as? WebView)?.let {
            it.stopLoading()
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        super.onDestroyView()
    }

    private fun end(status: HiddenActionStatus) {
        if (mEnded) return
        mEnded = true
        mHandler.removeCallbacks(mTimeoutRunnable)
        if (!isAdded) return
        mHiddenFragmentViewModel.hiddenActionStatus.postValue(status)
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
