package it.taldalor.edicola.utils

import android.content.Context
import android.view.View

/** Builds the header and footer views of the side navigation menu. */
interface SideNavViewsFactory {
    fun createHeaderView(context: Context): View?

    fun createFooterView(context: Context): View?
}
