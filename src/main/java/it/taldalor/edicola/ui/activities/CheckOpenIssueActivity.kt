/*
 * Checks whether the issue passed in the intent may be opened, then opens it in the reader or
 * sends the user to the paywall. Callers build the intent with the companion factory, which stores
 * the issue as compact JSON. onCreate decodes that JSON and subscribes to the view model's
 * authorization result, and onResume asks the view model to run the check. The observer acts on
 * each result and finishes the activity on both branches.
 */
package it.taldalor.edicola.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.google.gson.Gson
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.databinding.ActivityCheckOpenIssueBinding
import it.taldalor.edicola.models.mappers.toCompactViewIssue
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.view.CompactViewIssueAuth
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.viewmodels.CheckOpenIssueViewModel
import timber.log.Timber

class CheckOpenIssueActivity : AppCompatActivity() {

    companion object {
        const val ARGUMENT_KEY_COMPACT_ISSUE  = "compact_issue"
        const val ARGUMENT_KEY_FROM           = "from"

        fun makeCheckIssueIntent(context: Context?, issue: ViewIssue, from: String): Intent {
            val intent = Intent(context, CheckOpenIssueActivity::class.java)
            // The issue travels as a JSON string of its compact form, which onCreate decodes back
            // with Gson into CompactViewIssue.
            intent.putExtra(ARGUMENT_KEY_COMPACT_ISSUE, Gson().toJson(issue.toCompactViewIssue()))
            intent.putExtra(ARGUMENT_KEY_FROM, from)
            return intent
        }
    }

    //region PRIVATE FIELDS
    private lateinit var                        mBinding                    : ActivityCheckOpenIssueBinding
    private var                                 mCompactViewIssue           : CompactViewIssue? = null
    private val mCheckOpenIssueViewModel: CheckOpenIssueViewModel by viewModels()
    private var                                 mFrom                       : String = ""
    //endregion

    //region OVERRIDE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //region init ViewModels
        (application as DSApplication).appComponent.inject(mCheckOpenIssueViewModel)
        //endregion

        mBinding = ActivityCheckOpenIssueBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        val bundle = intent?.extras
        val compactViewIssueJson = bundle?.getString(ARGUMENT_KEY_COMPACT_ISSUE) ?: ""
        mFrom = bundle?.getString(ARGUMENT_KEY_FROM) ?: ""
        // A missing extra becomes an empty string, leaving mCompactViewIssue null, so onResume
        // requests no permission check.
        if (compactViewIssueJson != "") {
            mCompactViewIssue = Gson().fromJson(compactViewIssueJson, CompactViewIssue::class.java)
        }

        // With the activity as lifecycle owner, results are delivered only while it is at least
        // started.
        mCheckOpenIssueViewModel.getCompactViewIssueAuth().observe(this, authCompactViewIssueObserver)

    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back to this screen repeats the check.
        mCompactViewIssue?.let { issue ->
            mCheckOpenIssueViewModel.checkCompactViewIssuePermissions(issue)
        }
    }
    //endregion

    //region PRIVATE METHODS
    private fun openIssue(compactViewIssue: CompactViewIssue, from: String) {
        startActivity(IssueReaderActivity.makeShowIssueIntent(this, compactViewIssue, from))
        // Finishing removes this screen, so going back from the reader skips it.
        finish()
    }
    //endregion

    //region OBSERVERS
    private val authCompactViewIssueObserver = Observer<CompactViewIssueAuth> { data ->
        if(data.authorized) {
            openIssue(data.compactViewIssue, mFrom)
        } else {
            // Not authorized: forward to the paywall through a deep link broadcast
            Timber.e("ERROR PERMISSIONS")
            var openPaywallUri = "newspaper=${data.compactViewIssue.newspaper}&edition=${data.compactViewIssue.edition}&issue=${data.compactViewIssue.issue}"
            // With no stats handler, the plain query is kept unchanged.
            openPaywallUri = DSApplication.getStatsHandler()?.let { it.addOpenIssueTrackingParams(openPaywallUri).toString() } ?: openPaywallUri
            openPaywallUri = AppDeepLinks.createDeepLinkOpenPaywall(openPaywallUri)
            DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(this, openPaywallUri)
            finish()
        }

    }
    //endregion
}
