/*
 * Decides how to open an issue from a fragment. An issue that is already downloaded opens straight
 * in the reader. Otherwise, if the view model reports enough memory, the check activity is
 * started, and if not, an alert offers a link to the memory manager.
 */
package it.taldalor.edicola.common

import android.content.Context
import android.content.DialogInterface
import android.text.Spanned

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import it.taldalor.edicola.R
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.ui.activities.CheckOpenIssueActivity
import it.taldalor.edicola.ui.activities.IssueReaderActivity
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.viewmodels.CheckOpenIssueViewModel

/**
 * Uses the fragment's own context, unlike checkIssuePermissions, which takes one as an argument.
 */
fun Fragment.openIssue(issue: ViewIssue, from: String) {
    val intent = IssueReaderActivity.makeShowIssueIntent(
        context,
        issue,
        from
    )
    startActivity(intent)
}

fun Fragment.checkIssuePermissions(context: Context, issue: ViewIssue, viewModel: CheckOpenIssueViewModel, from: String) {
    if (viewModel.checkIsDownloaded(issue)) {
        openIssue(issue, from)
    } else if (viewModel.checkAvailableMemory()) {
        val intent = CheckOpenIssueActivity.makeCheckIssueIntent(
            context,
            issue,
            from
        )
        startActivity(intent)
    } else {
        showNotEnoughMemoryAlert(context)
    }
}

/**
 * Built from a context alone, so it can be called from outside a fragment.
 */
fun showNotEnoughMemoryAlert(context: Context) {
    val deepMmLink = AppDeepLinks.createDeepLinkInvoke(AppDeepLinks.DEEP_LINK_TYPE_SHOW_MEMORY_MANAGER)
    val alertMessage: Spanned = convertToHtml(context.getString(R.string.not_enough_space))

    val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)
    alertDialogBuilder.setTitle(R.string.alert)
    alertDialogBuilder.setMessage(alertMessage)
    alertDialogBuilder.setCancelable(true)
    alertDialogBuilder.setPositiveButton(R.string.ok) { dialog, which ->
        if (which == DialogInterface.BUTTON_POSITIVE) dialog.dismiss()
    }
    // The negative button sends the memory-manager deep link as a broadcast and closes the dialog.
    // The positive button only closes it.
    alertDialogBuilder.setNegativeButton(R.string.memory_page_button) { dialog, which ->
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(context, deepMmLink)
            dialog.dismiss()
        }
    }
    alertDialogBuilder.create().show()
}
