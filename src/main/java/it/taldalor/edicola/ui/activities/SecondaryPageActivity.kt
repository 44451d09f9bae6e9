package it.taldalor.edicola.ui.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * A secondary web page (the page that plays audio is opened again from the audio notification).
 */
class SecondaryPageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TODO("job 17")
    }
}
