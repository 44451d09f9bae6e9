package it.taldalor.edicola.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import it.taldalor.edicola.ui.interfaces.ProfileEventsListenerInterface;

/**
 * Login state and profile of the user, and the listeners of its events. Declared in Java so that
 * the display name can be read both as getDisplayName() and as a property.
 */
public abstract class ProfileHandler {

    /** Key of the e-mail in the user data. */
    public static final String USER_DATA_EMAIL = "email";

    private final List<ProfileEventsListenerInterface> profileEventsListeners = new ArrayList<>();

    public abstract boolean isLogged();

    /** The user's name to show, or null when logged out or unknown. */
    public abstract String getDisplayName();

    /** The user data of the last login, or null when logged out. */
    public abstract HashMap<String, String> cachedUserData();

    /** Opens the login screen. */
    public abstract void showLogin(Context context);

    /** Ends the session; the context is the screen that asked (it runs the hidden logout action). */
    public abstract void logout(Context context);

    /** Rebuilds the profile dialog's buttons from the services configuration. */
    public abstract void updateProfileButtonsList();

    public void addProfileEventsListener(ProfileEventsListenerInterface listener) {
        synchronized (profileEventsListeners) {
            if (!profileEventsListeners.contains(listener)) profileEventsListeners.add(listener);
        }
    }

    public void removeProfileEventsListener(ProfileEventsListenerInterface listener) {
        synchronized (profileEventsListeners) {
            profileEventsListeners.remove(listener);
        }
    }

    private List<ProfileEventsListenerInterface> listeners() {
        synchronized (profileEventsListeners) {
            return new ArrayList<>(profileEventsListeners);
        }
    }

    protected void notifyUserLoginStatusChanged(boolean logged) {
        for (ProfileEventsListenerInterface l : listeners()) l.onUserLoginStatusChanged(logged);
    }

    protected void notifyLoginError(String error) {
        for (ProfileEventsListenerInterface l : listeners()) l.onLoginError(error);
    }

    protected void notifyAutoLoginEnded(boolean logged) {
        for (ProfileEventsListenerInterface l : listeners()) l.onAutoLoginEnded(logged);
    }

    protected void notifyUserDataReceived(HashMap<String, String> userData) {
        for (ProfileEventsListenerInterface l : listeners()) l.onUserDataReceived(userData);
    }
}
