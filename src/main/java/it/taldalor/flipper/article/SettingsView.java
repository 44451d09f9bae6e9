package it.taldalor.flipper.article;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.taldalor.flipper.R;

/**
 * The article's text-size panel, shown over the article at a given height. The font size (in CSS
 * pixels of the article page) is kept in the preferences.
 */
public class SettingsView {

    public static final int DEFAULT_FONT_SIZE = 18;
    private static final int MIN_FONT_SIZE = 12;
    private static final int MAX_FONT_SIZE = 30;
    private static final int FONT_SIZE_STEP = 2;

    private static final String PREFERENCES = "article_settings";
    private static final String KEY_FONT_SIZE = "font_size";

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
    private int currentFontSize = DEFAULT_FONT_SIZE;
    private SharedPreferences preferences;
    private View view;

    public SettingsView() {
    }

    /**
     * Builds the panel into the activity's window.
     */
    public void onCreate(Activity activity) {
        preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        loadFontSize();

        ViewGroup content = activity.findViewById(android.R.id.content);
        view = LayoutInflater.from(activity).inflate(R.layout.article_settings_view, content, false);
        view.setVisibility(View.GONE);
        view.findViewById(R.id.settings_text_smaller).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFontSize(-FONT_SIZE_STEP);
            }
        });
        view.findViewById(R.id.settings_text_larger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFontSize(FONT_SIZE_STEP);
            }
        });
        view.findViewById(R.id.settings_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        content.addView(view);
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
        int[] parentOnScreen = new int[2];
        ((View) view.getParent()).getLocationOnScreen(parentOnScreen);
        view.setY(y - parentOnScreen[1]);
        view.setVisibility(View.VISIBLE);
        visible = true;
    }

    /**
     * Closes the panel, reporting close.
     */
    public void hide() {
        view.setVisibility(View.GONE);
        visible = false;
        if (settingsViewEvents != null)
            settingsViewEvents.close();
    }

    /**
     * Reads the saved font size into getCurrentFontSize.
     */
    public void loadFontSize() {
        currentFontSize = preferences.getInt(KEY_FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    public int getCurrentFontSize() {
        return currentFontSize;
    }

    public void onDestroy() {
        if (view != null && view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        view = null;
        settingsViewEvents = null;
    }

    /**
     * Moves the size by offset within its limits, keeps it and reports the change; at a limit
     * nothing changes.
     */
    private void changeFontSize(int offset) {
        int size = Math.max(MIN_FONT_SIZE, Math.min(MAX_FONT_SIZE, currentFontSize + offset));
        if (size == currentFontSize)
            return;
        currentFontSize = size;
        preferences.edit().putInt(KEY_FONT_SIZE, size).apply();
        if (settingsViewEvents != null)
            settingsViewEvents.textSizeChanged(offset);
    }
}
