package it.taldalor.edicola.utils

import android.content.Context
import android.view.View

import it.taldalor.edicola.ui.views.SideNavFooter
import it.taldalor.edicola.ui.views.SideNavHeader

/** Side menu header (login and subscription block) and footer (contact us) of this app. */
class CustomSideNavViewsFactory : SideNavViewsFactory {
    override fun createHeaderView(context: Context): View = SideNavHeader(context)

    override fun createFooterView(context: Context): View = SideNavFooter(context)
}
