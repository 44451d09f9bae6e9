package it.taldalor.edicola.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout

import it.taldalor.edicola.R
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver

/**
 * Footer of the side menu: the "contact us" button, which sends [contactUsButtonDeepLink]. The
 * link and label come from the services configuration (set by the application); the button is
 * hidden while there is no link, and shows a default label while there is none configured.
 */
class SideNavFooter @JvmOverloads constructor(ctx: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(ctx, attributeSet, defStyleAttr) {

    companion object {
        var contactUsButtonDeepLink: String = ""
        var contactUsLabel: String = ""
    }

    private val mContactUsButton = Button(ctx)

    init {
        addView(mContactUsButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        mContactUsButton.setOnClickListener {
            if (contactUsButtonDeepLink != "") {
                DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(context, contactUsButtonDeepLink)
            }
        }
        refresh()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The configuration may have changed while the footer was detached.
        refresh()
    }

    private fun refresh() {
        mContactUsButton.text = if (contactUsLabel != "") contactUsLabel else context.getString(R.string.contact_us)
        mContactUsButton.visibility = if (contactUsButtonDeepLink != "") VISIBLE else GONE
    }
}
