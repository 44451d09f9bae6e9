package it.taldalor.dshinapppurchase.interfaces

/** Outcome of CheckPurchases, on the main thread. */
interface ICheckPurchasesListener {
    /** Every owned purchase was validated (or there was none). */
    fun onCheckCompleted()
    fun onCheckFailed()
}
