/*
 * Builds a dialog from six strings: the message, three button labels and two links. newInstance
 * stores them as fragment arguments, and onCreateDialog reads them back, so a recreated dialog
 * gets the same content. Labels 1, 2 and 3 become the positive, neutral and negative buttons. Only
 * the first two buttons call openLink, which decides between the deep-link broadcast and an
 * ACTION_VIEW intent.
 */
package it.taldalor.edicola.ui.fragments

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager
import it.taldalor.edicola.common.isDeepLink
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver

import timber.log.Timber

/**
 * The store-rating (ASO) dialog: a message and up to three buttons. The first two open their
 * link (an in-app deep link through the deep-link broadcast, any other link with the system);
 * the third only closes the dialog. A button with no text is not shown.
 */
class AsoDialogFragment : DialogFragment() {

    companion object {
        private const val ARGUMENT_KEY_CONTENT = "content"
        private const val ARGUMENT_KEY_BUTTON1_TEXT = "button1_text"
        private const val ARGUMENT_KEY_BUTTON2_TEXT = "button2_text"
        private const val ARGUMENT_KEY_BUTTON3_TEXT = "button3_text"
        private const val ARGUMENT_KEY_BUTTON1_LINK = "button1_link"
        private const val ARGUMENT_KEY_BUTTON2_LINK = "button2_link"

        /**
         * The values go into arguments, not fields, because the system recreates fragments with
         * the empty constructor and restores only their arguments.
         */
        fun newInstance(content: String, b1Text: String, b2Text: String, b3Text: String, b1Link: String, b2Link: String): AsoDialogFragment =
            AsoDialogFragment().apply {
                arguments = bundleOf(
                    ARGUMENT_KEY_CONTENT to content,
                    ARGUMENT_KEY_BUTTON1_TEXT to b1Text,
                    ARGUMENT_KEY_BUTTON2_TEXT to b2Text,
                    ARGUMENT_KEY_BUTTON3_TEXT to b3Text,
                    ARGUMENT_KEY_BUTTON1_LINK to b1Link,
                    ARGUMENT_KEY_BUTTON2_LINK to b2Link
                )
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
        // A missing key reads as an empty string, so the message is never null.
        builder.setMessage(args.getString(ARGUMENT_KEY_CONTENT, ""))
        // An empty label makes takeIf give null, so let is skipped and that button is never added
        // to the builder.
        args.getString(ARGUMENT_KEY_BUTTON1_TEXT, "").takeIf { it != "" }?.let { text ->
            builder.setPositiveButton(text) { _, _ -> openLink(args.getString(ARGUMENT_KEY_BUTTON1_LINK, "")) }
        }
        args.getString(ARGUMENT_KEY_BUTTON2_TEXT, "").takeIf { it != "" }?.let { text ->
            builder.setNeutralButton(text) { _, _ -> openLink(args.getString(ARGUMENT_KEY_BUTTON2_LINK, "")) }
        }
        args.getString(ARGUMENT_KEY_BUTTON3_TEXT, "").takeIf { it != "" }?.let { text ->
            builder.setNegativeButton(text) { dialog, _ -> dialog.dismiss() }
        }
        return builder.create()
    }

    private fun openLink(link: String) {
        // An empty link does nothing beyond the dialog's own click handling.
        if (link == "") return
        // The context is null once the fragment is detached; the click is then dropped.
        val context = context ?: return
        if (DSHDeepLinkManager.isDeepLink(link)) {
            DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(context, link)
        } else {
            // If no installed app handles the URI, ActivityNotFoundException is thrown; it is
            // logged and not rethrown.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            } catch (e: ActivityNotFoundException) {
                Timber.e("No app opens %s", link)
            }
        }
    }
}
