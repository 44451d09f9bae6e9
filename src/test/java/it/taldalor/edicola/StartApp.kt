package it.taldalor.edicola

import android.view.View
import it.taldalor.edicola.ui.activities.OnBoardingActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): runs the app from its launcher activity against the backend
 * replacement, following each activity it starts, and prints every screen reached with its
 * texts, saving a screenshot of it in target/screens. Left out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val backend = AppRunner.startBackend()
        try {
            val runner = AppRunner()
            var activity = runner.launch()
            while (true) {
                runner.idleUntil(2) { false }
                val name = activity.javaClass.simpleName
                println("== screen ${runner.started.size}: $name")
                runner.texts(activity).forEach { println("   $it") }
                runner.screenshot(activity, File("target/screens/${runner.started.size}-$name.png"))
                // the onboarding waits for a person's taps on its button, one per image
                while (activity is OnBoardingActivity && !activity.isFinishing) {
                    activity.findViewById<View>(R.id.onboarding_next).performClick()
                }
                activity = runner.follow() ?: break
            }
        } finally {
            backend.stop()
        }
    }
}
