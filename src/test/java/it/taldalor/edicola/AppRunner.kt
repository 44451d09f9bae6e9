package it.taldalor.edicola

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import backend.BackendServer
import it.taldalor.edicola.db.ConfigurationDB
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URI

/**
 * Runs the app as Android would: the launcher activity of the manifest, then each activity that is
 * started, against the backend replacement of stubs/ (at the service URL of the app's settings).
 */
class AppRunner {
    val app = RuntimeEnvironment.getApplication()
    val started = mutableListOf<Activity>()

    init {
        // A new process for each test: process-wide singletons would keep the first test's application.
        for (type in listOf(ViewModelProvider.AndroidViewModelFactory::class.java, ConfigurationDB::class.java)) {
            type.declaredFields.first { it.name == "sInstance" || it.name == "instance" }.apply { isAccessible = true }.set(null, null)
        }
        // nor the issue a reader of an earlier test opened
        DSApplication.timoneFromIssueReaderActivity = null
    }

    /** Runs the main looper (and gives background work time) until [done], for at most [seconds]. */
    fun idleUntil(seconds: Int = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): Activity = start(intent)

    /** Starts the next activity the app asked for, once it does; null if it asks for none in time. */
    fun follow(seconds: Int = 10): Activity? {
        var next: Intent? = null
        idleUntil(seconds) { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next?.let { start(it) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        started += activity
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** The dialog on top, if one shows. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The texts a person sees: those of the dialog on top, else of the activity. */
    fun texts(activity: Activity): List<String> =
        texts((dialog()?.window ?: activity.window).decorView).filter { it.isNotBlank() }

    /** The texts of [view] and its children that show. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Saves what the screen shows as a PNG. */
    fun screenshot(activity: Activity, file: File) {
        val root = (dialog()?.window ?: activity.window).decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        /** The backend replacement, on the port of the service URL in the app's settings. */
        fun startBackend(data: File = File("stubs/backend/data")): BackendServer =
            BackendServer.start(URI(DSApplication.settings.hydraServiceUrl).port, data)
    }
}
