package it.taldalor.edicola.models.view

/**
 * A button of the profile dialog. loginCondition: -1 shown only when logged out, 1 only when
 * logged in, any other value always; subscriptionCondition: the same with "has a subscription".
 * action is what a tap does (a link or deep link).
 */
data class ProfileButton(
    val label: String?,
    val action: String?,
    val loginCondition: Int,
    val subscriptionCondition: Int
)
