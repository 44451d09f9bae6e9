package it.taldalor.edicola.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson

import it.taldalor.edicola.models.mappers.toCompactViewIssue
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.view.ViewIssue

/**
 * The page reader of an issue.
 */
class IssueReaderActivity : AppCompatActivity() {

    companion object {
        const val ARGUMENT_KEY_COMPACT_ISSUE = "compact_issue"
        const val ARGUMENT_KEY_FROM = "from"

        fun makeShowIssueIntent(context: Context?, issue: ViewIssue, from: String): Intent =
            makeShowIssueIntent(context, issue.toCompactViewIssue(), from)

        /** The issue travels as JSON of its compact form, as for CheckOpenIssueActivity. */
        fun makeShowIssueIntent(context: Context?, issue: CompactViewIssue, from: String): Intent {
            val intent = Intent(context, IssueReaderActivity::class.java)
            intent.putExtra(ARGUMENT_KEY_COMPACT_ISSUE, Gson().toJson(issue))
            intent.putExtra(ARGUMENT_KEY_FROM, from)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TODO("job 5")
    }
}
