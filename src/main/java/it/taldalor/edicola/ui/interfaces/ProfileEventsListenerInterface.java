package it.taldalor.edicola.ui.interfaces;

import java.util.HashMap;

/**
 * Receives the login and profile events of the ProfileHandler. Declared in Java so that its
 * implementations may take the user data as HashMap<String, String> or HashMap<String, String?>.
 */
public interface ProfileEventsListenerInterface {
    void onUserLoginStatusChanged(boolean logged);

    void onLoginError(String error);

    void onAutoLoginEnded(boolean logged);

    void onAutoLoginError(String error);

    void onUserDataReceived(HashMap<String, String> userData);
}
