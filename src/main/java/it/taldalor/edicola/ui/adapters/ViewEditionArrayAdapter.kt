package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import it.taldalor.edicola.models.view.ViewEdition

/**
 * Spinner adapter of a publication's editions: each row shows the edition's description (its code
 * when it has none) in the TextView [textViewResourceId] of [resource].
 */
class ViewEditionArrayAdapter(
    context: Context,
    resource: Int,
    private val textViewResourceId: Int,
    objects: List<ViewEdition>
) : ArrayAdapter<ViewEdition>(context, resource, textViewResourceId, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        setLabel(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        setLabel(super.getDropDownView(position, convertView, parent), position)

    private fun setLabel(view: View, position: Int): View {
        val edition = getItem(position)
        view.findViewById<TextView>(textViewResourceId)?.text = edition?.editionDescription ?: edition?.edition ?: ""
        return view
    }
}
