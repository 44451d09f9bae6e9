package it.taldalor.edicola.utils

/** Told when the user's consent changes. */
interface OnConsentsChangedListener {
    fun handleConsents(status: Boolean)
}
