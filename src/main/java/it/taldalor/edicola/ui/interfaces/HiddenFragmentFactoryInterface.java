package it.taldalor.edicola.ui.interfaces;

import androidx.fragment.app.Fragment;

import it.taldalor.edicola.models.local.HiddenAction;

/**
 * Builds the invisible fragments that run the login/logout actions (e.g. the SSO cookies). Declared
 * in Java so that the actions can be read both as getters and as properties.
 */
public interface HiddenFragmentFactoryInterface {
    /** Action to run after a login, or null when there is none. */
    HiddenAction getOnLoginHiddenAction();

    /** Action to run after a logout, or null when there is none. */
    HiddenAction getOnLogoutHiddenAction();

    Fragment createHiddenFragment(HiddenAction action);

    /** Whether the login action must run again when the app comes back to the foreground. */
    boolean mustCallLoginOnResume();
}
