package it.taldalor.edicola.utils

import android.content.Context
import android.view.View

import it.taldalor.edicola.models.view.SideNavItem

/** Builds the header and footer views and the menu entries of the side navigation menu. */
interface SideNavViewsFactory {
    fun createHeaderView(context: Context): View?

    fun createFooterView(context: Context): View?

    fun createMenuItems(): List<SideNavItem>
}
