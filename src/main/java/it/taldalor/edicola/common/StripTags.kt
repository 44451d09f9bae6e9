package it.taldalor.edicola.common

private val TAG_REGEX = Regex("<[^>]*>")

/**
 * The text with every HTML tag removed, e.g. "<b>Roma</b> oggi" gives "Roma oggi". Entities are
 * left as they are.
 */
fun String.stripTags(): String = replace(TAG_REGEX, "")
