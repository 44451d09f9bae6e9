package it.taldalor.edicola.common

import androidx.fragment.app.FragmentActivity

import it.taldalor.edicola.models.local.HiddenAction
import it.taldalor.edicola.ui.interfaces.HiddenFragmentFactoryInterface

private const val HIDDEN_FRAGMENT_TAG = "hidden_fragment"

/**
 * Adds to [activity] the fragment that [factory] builds for [action] (e.g. the hidden web view
 * that sets the SSO cookies); the fragment reports its end itself. A fragment of an earlier action
 * still present is replaced. Without a factory or an action there is nothing to run.
 */
fun loadHiddenFragment(activity: FragmentActivity, factory: HiddenFragmentFactoryInterface?, action: HiddenAction?) {
    if (factory == null || action == null) return
    val fragment = factory.createHiddenFragment(action)
    val fragmentManager = activity.supportFragmentManager
    val transaction = fragmentManager.beginTransaction()
    fragmentManager.findFragmentByTag(HIDDEN_FRAGMENT_TAG)?.let { transaction.remove(it) }
    // Added into the content view, so that a fragment showing a (hidden) view has it attached.
    transaction.add(android.R.id.content, fragment, HIDDEN_FRAGMENT_TAG)
    transaction.commitAllowingStateLoss()
}
