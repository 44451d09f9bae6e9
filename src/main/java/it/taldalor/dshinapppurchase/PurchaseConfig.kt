package it.taldalor.dshinapppurchase

import it.taldalor.dshinapppurchase.interfaces.IEntitlementHandler

/** Process-wide settings of the purchase module, set by the app at start. */
object PurchaseConfig {
    var entitlementHandler: IEntitlementHandler? = null

    /** Whether PurchaseActivity shows its outcome in a dialog before returning it. */
    var showEntitlementDialog: Boolean = true
}
