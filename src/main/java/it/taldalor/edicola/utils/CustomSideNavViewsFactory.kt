package it.taldalor.edicola.utils

import android.content.Context
import android.view.View

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.models.view.SideNavItem
import it.taldalor.edicola.ui.views.SideNavFooter
import it.taldalor.edicola.ui.views.SideNavHeader

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/** Side menu header (login and subscription block) and footer (contact us) of this app. */
class CustomSideNavViewsFactory : SideNavViewsFactory {
    override fun createHeaderView(context: Context): View = SideNavHeader(context)

    override fun createFooterView(context: Context): View = SideNavFooter(context)

    /**
     * The entries of the service var [CustomSettings.CONFIG_VAR_SIDE_NAV_MENU], a JSON array: an entry
     * with "children" is a header (title, icon, display_mode) whose children are items; any other is an
     * item (title, action: the link or deep link a tap sends). None when not configured or invalid.
     */
    override fun createMenuItems(): List<SideNavItem> {
        val json = DSApplication.settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_SIDE_NAV_MENU)
        if (json == "") return emptyList()
        return try {
            objects(JSONArray(json)).map { entry ->
                val children = entry.optJSONArray("children")
                if (children == null) item(entry)
                else SideNavItem.Header(entry.optString("title"), entry.optString("icon"), entry.optInt("display_mode"), objects(children).map { item(it) })
            }
        } catch (e: JSONException) {
            Timber.e(e, "Invalid side menu configuration")
            emptyList()
        }
    }

    private fun objects(array: JSONArray): List<JSONObject> = (0 until array.length()).map { array.getJSONObject(it) }

    private fun item(entry: JSONObject) = SideNavItem.ListItem(entry.optString("title"), entry.optString("action"))
}
