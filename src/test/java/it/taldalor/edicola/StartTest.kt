/*
 * Starts the app from its launcher activity through AppRunner against the backend replacement, and
 * checks which activity follows the splash screen in three cases: onboarding already seen, first
 * run, and a backend that only comes up after the alert is shown. JUnit builds a new class
 * instance for each test, so each test gets its own runner, and the runner's init clears the
 * shared singletons. Each test stops the backend it started in a finally block.
 */
package it.taldalor.edicola

import android.content.DialogInterface
import android.widget.Button
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.OnBoardingActivity
import it.taldalor.edicola.ui.activities.SplashpageActivity
import it.taldalor.edicola.utils.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start from the launcher, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val runner = AppRunner()

    @Test
    fun startLoadsServicesAndIssuesThenOpensTheMainScreen() {
        PreferencesManager.setOnBoardingTutorialShown(runner.app, true)
        val backend = AppRunner.startBackend()
        try {
            assertTrue(runner.launch() is SplashpageActivity)
            assertTrue(runner.follow() is MainActivity)
            assertEquals("10000", DSApplication.settings.configVarsManager.getServiceVar("timeout_procedure"))
            val newsstand = (runner.app as DSApplication).appComponent.provideHydraRepository().newsstand
            // The newsstand fills in after MainActivity has started, so the looper runs until it
            // has a value before its groups are counted.
            assertTrue(runner.idleUntil { newsstand.value != null })
            assertEquals(listOf(2, 1), newsstand.value!!.map { it.size })
        } finally {
            backend.stop()
        }
    }

    @Test
    fun firstRunShowsTheOnboardingImagesBeforeTheMainScreen() {
        val backend = AppRunner.startBackend()
        try {
            runner.launch()
            val onboarding = runner.follow()
            assertTrue(onboarding is OnBoardingActivity)
            // Four taps take the onboarding through its images, and the next activity the app asks
            // for is then the main screen.
            repeat(4) { onboarding!!.findViewById<Button>(R.id.onboarding_next).performClick() }
            assertTrue(runner.follow() is MainActivity)
        } finally {
            backend.stop()
        }
    }

    @Test
    fun backendDownShowsAnAlertWhoseRetryStartsOnceItIsUp() {
        PreferencesManager.setOnBoardingTutorialShown(runner.app, true)
        runner.launch()
        // No backend is listening yet, so the splash screen shows an alert instead of starting an
        // activity; follow(1) then checks that nothing is started within one second.
        assertTrue(runner.idleUntil { runner.dialog() != null })
        assertNull(runner.follow(1))
        val backend = AppRunner.startBackend()
        try {
            (runner.dialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertTrue(runner.follow() is MainActivity)
        } finally {
            backend.stop()
        }
    }
}
