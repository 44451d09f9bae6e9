/*
 * Shows the application's onboarding images one at a time; each tap on next moves on, and after
 * the last image it opens the main screen and closes itself.
 */
package it.taldalor.edicola.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R

/**
 * The first-run tutorial: the application's onboarding images one at a time, then the main screen.
 */
class OnBoardingActivity : AppCompatActivity() {

    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        // Zero resource ids are dropped, so they never take a slot.
        val images = (application as DSApplication).onBoardingImagesIds().filter { it != 0 }
        val image: ImageView = findViewById(R.id.onboarding_image)
        // With no images nothing is shown, and the first tap goes straight to MainActivity because
        // page 1 is not below 0.
        if (images.isNotEmpty()) image.setImageResource(images[page])
        findViewById<View>(R.id.onboarding_next).setOnClickListener {
            page++
            if (page < images.size) {
                image.setImageResource(images[page])
            } else {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
    }
}
