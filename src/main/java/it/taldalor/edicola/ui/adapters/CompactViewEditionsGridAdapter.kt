/*
 * Shows a fixed list of CompactViewEdition items as grid cells, each titled with its edition
 * description and given a background picked from its position. Each ViewHolder registers itself as
 * its row's click listener. A tap goes to the ItemClickListener set through setClickListener, if
 * any, along with the row's adapter position, and the listener can then fetch the item with
 * getItem. The list given to the constructor is kept as is, and no method replaces it.
 */
package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import it.taldalor.edicola.R
import it.taldalor.edicola.models.view.CompactViewEdition

class CompactViewEditionsGridAdapter(context: Context, data: List<CompactViewEdition>) : RecyclerView.Adapter<CompactViewEditionsGridAdapter.ViewHolder>() {
    private val mData: List<CompactViewEdition> = data
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mClickListener: ItemClickListener? = null

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.grid_editions_item, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the TextView in each row and picks the background by position
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = mData[position].editionDescription
        // The first two positions get their own drawables; after that parity decides, so position
        // 4 (4 % 2 == 0) takes the odd drawable and position 5 the even one.
        holder.itemView.background = ContextCompat.getDrawable(holder.itemView.context,
            if(position == 0) { R.drawable.bg_editions_grid_item_first_odd }
            else if(position == 1) { R.drawable.bg_editions_grid_item_first_even }
            else if(position % 2 == 0) { R.drawable.bg_editions_grid_item_odd }
            else { R.drawable.bg_editions_grid_item_even })
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }

    fun getItem(i: Int): CompactViewEdition {
        return mData[i]
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var title: TextView = itemView.findViewById(R.id.item_title)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // The listener is read at click time, so a listener set after the rows were created
            // still gets the taps.
            if (mClickListener != null) mClickListener!!.onItemClick(view, getAdapterPosition())
        }
    }

    // allows clicks events to be caught
    fun setClickListener(itemClickListener: ItemClickListener?) {
        mClickListener = itemClickListener
    }

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
