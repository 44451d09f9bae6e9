package it.taldalor.edicola.utils

/** Told when the user logs in or out. */
interface OnUserLoginStatusChanged {
    fun handleLoginStatusChanged(logged: Boolean)
}
