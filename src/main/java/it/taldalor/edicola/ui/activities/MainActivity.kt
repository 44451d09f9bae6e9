package it.taldalor.edicola.ui.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import it.taldalor.edicola.R

/**
 * The main tabbed screen (newsstand, archive, info page, side menu, deep links).
 */
class MainActivity : AppCompatActivity() {

    companion object {
        /** Set when the app comes back to the foreground: the current tab reloads on resume. */
        var mustReloadTab: Boolean = false
        /** Set when the app comes back to the foreground: the hidden login action runs on resume. */
        var callHiddenLoginOnResume: Boolean = false
    }

    /**
     * A rule on the buttons of the bottom bar, as the application gives them
     * (DSApplication.getBottomButtonsRules()).
     */
    class BottomButtonRule

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
