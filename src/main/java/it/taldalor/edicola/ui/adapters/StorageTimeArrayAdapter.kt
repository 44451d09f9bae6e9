/*
 * Both the closed spinner and its drop-down rows are built by ArrayAdapter, then have their text
 * replaced, so the label comes from the plural resource rather than from the item's toString.
 */
package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import it.taldalor.edicola.R
import it.taldalor.edicola.utils.PreferencesManager

/**
 * Spinner adapter of the storage times of downloaded issues: each row shows the number of days
 * (e.g. "7 giorni") in the TextView [textViewResourceId] of [resource].
 */
class StorageTimeArrayAdapter(
    context: Context,
    resource: Int,
    private val textViewResourceId: Int,
    objects: Array<PreferencesManager.StorageTime>
) : ArrayAdapter<PreferencesManager.StorageTime>(context, resource, textViewResourceId, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        setLabel(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        setLabel(super.getDropDownView(position, convertView, parent), position)

    private fun setLabel(view: View, position: Int): View {
        // A position with no item keeps the text ArrayAdapter set.
        val storageTime = getItem(position) ?: return view
        // days is passed twice: once to choose the plural form and once to fill in the number, so
        // 1 and 7 can get different wordings.
        view.findViewById<TextView>(textViewResourceId)?.text =
            context.resources.getQuantityString(R.plurals.storage_time_days, storageTime.days, storageTime.days)
        return view
    }
}
