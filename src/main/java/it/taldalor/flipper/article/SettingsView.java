package it.taldalor.flipper.article;

import android.app.Activity;

/**
 * The article's text-size panel, shown over the article at a given height.
 */
public class SettingsView {

    /**
     * What the panel reports to the article screen.
     */
    public interface SettingsViewEvents {

        /**
         * The panel was closed.
         */
        void close();

        /**
         * The text size was changed; a positive offset makes the text bigger.
         */
        void textSizeChanged(int fontOffset);
    }

    private SettingsViewEvents settingsViewEvents;
    private boolean visible;
    private int currentFontSize;

    public SettingsView() {
    }

    /**
     * Builds the panel into the activity's window.
     */
    public void onCreate(Activity activity) {
        throw new UnsupportedOperationException("TODO(job 6)");
    }

    public void setOnSettingsViewEvents(SettingsViewEvents settingsViewEvents) {
        this.settingsViewEvents = settingsViewEvents;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * @param y on-screen position, in pixels, where the panel opens
     */
    public void show(int y) {
        throw new UnsupportedOperationException("TODO(job 6)");
    }

    public void hide() {
        throw new UnsupportedOperationException("TODO(job 6)");
    }

    /**
     * Reads the saved font size into getCurrentFontSize.
     */
    public void loadFontSize() {
        throw new UnsupportedOperationException("TODO(job 6)");
    }

    public int getCurrentFontSize() {
        return currentFontSize;
    }

    public void onDestroy() {
        throw new UnsupportedOperationException("TODO(job 6)");
    }
}
