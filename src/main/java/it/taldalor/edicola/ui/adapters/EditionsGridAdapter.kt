package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.taldalor.edicola.R
import it.taldalor.edicola.models.remote.Edition

/**
 * Same item layout as the compact grid, but rows keep the layout's own background.
 */
class EditionsGridAdapter(context: Context, data: List<Edition>) : RecyclerView.Adapter<EditionsGridAdapter.ViewHolder>() {
    private val mData: List<Edition> = data
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mClickListener: ItemClickListener? = null

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.grid_editions_item, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the TextView in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the title is bound. The click position is read at tap time, not here.
        holder.title.text = mData[position].edition_description
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Index must lie in 0 until getItemCount(), as for List.get.
     */
    fun getItem(i: Int): Edition {
        return mData[i]
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var title: TextView = itemView.findViewById(R.id.item_title)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Nothing is called while no listener is set. The position is the one current at the
            // time of the click.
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
