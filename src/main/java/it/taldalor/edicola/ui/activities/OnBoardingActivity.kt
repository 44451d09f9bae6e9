package it.taldalor.edicola.ui.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * The first-run tutorial: the application's onboarding images, then the main screen.
 */
class OnBoardingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TODO("job 2")
    }
}
