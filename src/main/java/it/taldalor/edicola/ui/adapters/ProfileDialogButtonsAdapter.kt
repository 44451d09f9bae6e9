/*
 * Lists the buttons of the profile dialog and hides each one whose login or subscription condition
 * does not match the current state. Hidden buttons stay in the list, collapsed to zero size, so
 * adapter positions keep matching mData and a tap maps straight to its ProfileButton. setLogged
 * and setSubscribed change the state and rebind every row.
 */
package it.taldalor.edicola.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.taldalor.edicola.R
import it.taldalor.edicola.models.view.ProfileButton
import it.taldalor.edicola.ui.interfaces.ProfileButtonClickInterface

class ProfileDialogButtonsAdapter(
    data: List<ProfileButton>,
    logged: Boolean,
    subscriptionType: Int
) : RecyclerView.Adapter<ProfileDialogButtonsAdapter.ViewHolder>() {

    private var mData: List<ProfileButton> = data
    private var mButtonClickListener: ProfileButtonClickInterface? = null
    private var mLogged: Boolean = logged
    private var mSubscriptionType: Int = subscriptionType

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var text: TextView = itemView.findViewById(R.id.button_text)
        var separator: View = itemView.findViewById(R.id.button_separator)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // A tap before the rows are laid out again after setLogged or setSubscribed has no position.
            if (this.adapterPosition == RecyclerView.NO_POSITION) return
            // The tapped ProfileButton is looked up at tap time and goes to the listener if one is
            // set.
            mButtonClickListener?.onProfileButtonClicked(mData[this.adapterPosition])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.profile_dialog_button, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mData.size

    /**
     * Example: loginCondition 1 with mLogged false hides the row whatever its subscription
     * condition. loginCondition 0 with subscriptionCondition -1 and mSubscriptionType 2 also hides
     * it, because any type above 0 counts as subscribed.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val profileButton = mData[position]

        // -1: only when logged out, 1: only when logged in, otherwise always
        val consideringLoggedCondition = !(
            (profileButton.loginCondition == -1 && mLogged)
            || (profileButton.loginCondition == 1 && !mLogged))

        // -1: only without subscription, 1: only with subscription, otherwise always
        val consideringSubscriptionCondition = consideringLoggedCondition && (
            (profileButton.subscriptionCondition == -1 && mSubscriptionType <= 0)
            || (profileButton.subscriptionCondition == 1 && mSubscriptionType > 0)
            || (profileButton.subscriptionCondition != -1 && profileButton.subscriptionCondition != 1))

        holder.text.text = profileButton.label
        // The separator is chosen by place in mData, counting hidden rows, not by which rows are
        // visible.
        holder.separator.visibility = if (position < itemCount - 1) View.VISIBLE else View.GONE

        if (consideringSubscriptionCondition) {
            holder.itemView.visibility = View.VISIBLE
            // Layout params are set in both branches because a recycled holder may still carry the
            // zero size from a hidden row.
            holder.itemView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        } else {
            holder.itemView.visibility = View.GONE
            // The row gets zero size as well as GONE, so it takes no room in the list.
            holder.itemView.layoutParams = LinearLayout.LayoutParams(0, 0)
        }
    }

    /**
     * Rebinds all rows so that each button's visibility is worked out again.
     */
    fun setLogged(logged: Boolean) {
        mLogged = logged
        notifyDataSetChanged()
    }

    /**
     * In onBindViewHolder, a type of 0 or less counts as no subscription.
     */
    fun setSubscribed(subscriptionType: Int) {
        mSubscriptionType = subscriptionType
        notifyDataSetChanged()
    }

    fun setOnButtonClickListener(listener: ProfileButtonClickInterface?) {
        mButtonClickListener = listener
    }
}
