/*
 * Parses an HTML string into styled text, choosing the Html.fromHtml overload by platform version.
 */
package it.taldalor.edicola.common

import android.os.Build
import android.text.Html
import android.text.Spanned

fun convertToHtml(stringToConvert: String): Spanned {
    // The overload that takes a flag exists from API 24. Older devices use the single-argument
    // form.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(
            stringToConvert, Html.FROM_HTML_MODE_COMPACT
        )
    } else {
        Html.fromHtml(stringToConvert)
    }
}
