/*
 * Shows a fixed list of InfoRow items as label and value pairs, one row per item, with no click
 * handling.
 */
package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.taldalor.edicola.R
import it.taldalor.edicola.models.local.InfoRow

class InfoRowsAdapter(context: Context, data: List<InfoRow>) : RecyclerView.Adapter<InfoRowsAdapter.ViewHolder>() {
    private var mData: List<InfoRow>

    init {
        mData = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row is inflated from the parent's context, and attachToRoot is false because the
        // RecyclerView adds the view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.info_row_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each bind overwrites both text views, so a recycled row never keeps the previous item's
        // text.
        val infoRow = mData[position]
        holder.label.text = infoRow.label
        holder.text.text = infoRow.value
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var label: TextView = itemView.findViewById(R.id.info_label)
        var text: TextView = itemView.findViewById(R.id.info_text)
    }
}
