package it.taldalor.edicola.ui.interfaces

import it.taldalor.edicola.models.view.ProfileButton

/** Click on a button of the profile dialog. */
interface ProfileButtonClickInterface {
    fun onProfileButtonClicked(button: ProfileButton)
}
