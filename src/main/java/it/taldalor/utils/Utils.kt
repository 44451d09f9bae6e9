package it.taldalor.utils

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Environment
import android.widget.ImageView

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.Normalizer
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import timber.log.Timber

/** Generic helpers. */
object Utils {

    /** Issue dates as the backend writes them. */
    private val ISSUE_DATE_FORMATS = arrayOf("yyyyMMdd", "yyyy-MM-dd")

    /** Text of an asset file, or null when it can't be read (e.g. it does not exist). */
    fun getJsonFromAssets(context: Context, fileName: String): String? {
        return try {
            context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: IOException) {
            Timber.e(e, "Cannot read asset %s", fileName)
            null
        }
    }

    /**
     * Text of a file another app of the family shares (e.g. its device id). A relative [fileName]
     * is taken from the shared storage root.
     * @throws FileNotFoundException when the file is missing or can't be opened
     */
    @Suppress("DEPRECATION")
    @Throws(FileNotFoundException::class)
    fun getAppFileContent(context: Context, fileName: String): String {
        val file = File(fileName).let { if (it.isAbsolute) it else File(Environment.getExternalStorageDirectory(), fileName) }
        return try {
            file.inputStream().bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: FileNotFoundException) {
            throw e
        } catch (e: IOException) {
            throw FileNotFoundException("${file.path}: ${e.message}")
        }
    }

    /**
     * Value of a field of a package's BuildConfig class (e.g. "DEVICE_ID"), or null when the class
     * or the field does not exist.
     */
    fun getBuildConfigValue(packageName: String, field: String): Any? {
        return try {
            Class.forName("$packageName.BuildConfig").getField(field).get(null)
        } catch (e: ClassNotFoundException) {
            null
        } catch (e: NoSuchFieldException) {
            null
        } catch (e: IllegalAccessException) {
            null
        }
    }

    /**
     * Lower case without accents (e.g. "Città" → "citta"); with [onlyAlphanumeric] every character
     * other than a-z and 0-9 also becomes "_" (e.g. "Roma Nord!" → "roma_nord_").
     */
    fun normalizeStringWithOption(string: String, onlyAlphanumeric: Boolean): String {
        var result = Normalizer.normalize(string, Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "")
            .lowercase(Locale.ROOT)
        if (onlyAlphanumeric) {
            result = result.replace(Regex("[^a-z0-9]"), "_")
        }
        return result
    }

    /** Writes [bitmap] to [path] as a PNG file. */
    @Throws(IOException::class)
    fun saveImageToFile(path: String, bitmap: Bitmap) {
        FileOutputStream(path).use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
        }
    }

    /** True on phones: screens of size class normal or small (not large/xlarge tablets). */
    fun isNormalScreen(context: Context): Boolean {
        val size = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return size != Configuration.SCREENLAYOUT_SIZE_LARGE && size != Configuration.SCREENLAYOUT_SIZE_XLARGE
    }

    fun lockOrientationPortrait(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * An issue date ("yyyyMMdd" or "yyyy-MM-dd") written with [pattern] in [locale], e.g.
     * ("20240102", "EEEE", Locale.ITALIAN) → "martedì". A date that doesn't parse is returned as it is.
     */
    fun formatIssue(issue: String, pattern: String, locale: Locale): String {
        for (format in ISSUE_DATE_FORMATS) {
            if (issue.length != format.length) continue
            val parser = SimpleDateFormat(format, Locale.ROOT).apply { isLenient = false }
            try {
                val date = parser.parse(issue) ?: continue
                return SimpleDateFormat(pattern, locale).format(date)
            } catch (e: ParseException) {
                // try the next format
            }
        }
        return issue
    }

    /**
     * Sets the view's height from its width so that it keeps the [width]:[height] ratio of the
     * image (once the view has been measured). Nothing changes for a size of 0.
     */
    fun resizeHeightImageView(imageView: ImageView, width: Int, height: Int) {
        if (width <= 0 || height <= 0) return
        imageView.post {
            val viewWidth = imageView.width
            if (viewWidth > 0) {
                val layoutParams = imageView.layoutParams
                layoutParams.height = viewWidth * height / width
                imageView.layoutParams = layoutParams
            }
        }
    }
}
