/*
 * Shows a fixed list of ViewIssue items as grid cells, each with a title, a description, a cover
 * image and an optional checkbox. Covers come from a local file when the issue has a coverPath,
 * and otherwise from the static files server through Glide. Taps on the cover and on the checkbox
 * go to two separate listeners. The adapter does not record selections itself, so whoever handles
 * a selection must pass the new map to setDataSelected, which rebinds every row to show it.
 */
package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.GlideApp
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.utils.Utils
import java.io.File
import java.util.Locale

class IssuesGridAdapter(context: Context, data: List<ViewIssue>, showItemsSelectable: Boolean) : RecyclerView.Adapter<IssuesGridAdapter.ViewHolder>() {
    private val mData: List<ViewIssue> = data
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mIssueClickedListener: IssueClickListener? = null
    private var mIssueSelectedListener: IssueSelectedListener? = null
    /**
     * This is fixed at construction, so showing or hiding the checkboxes needs a new adapter.
     */
    private val mShowItemsSelectable: Boolean = showItemsSelectable
    /**
     * Keys are the issue's toString(), which is what onBindViewHolder looks up, so the caller must
     * build keys the same way; an empty map leaves every box unchecked.
     */
    private var mDataSelected: Map<String, ViewIssue> = emptyMap()

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.grid_issues_item, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the views in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val issue = mData[position]
        holder.title.text = Utils.formatIssue(issue.issue, "EEEE", Locale.ITALIAN)
        holder.subTitle.text = issue.issueDescription
        // Visibility and checked state are set on every bind because holders are recycled;
        // otherwise a reused cell would keep the previous issue's checkbox.
        holder.checkbox.visibility = if(mShowItemsSelectable) { View.VISIBLE } else { View.GONE }
        holder.checkbox.isChecked = mDataSelected.containsKey(issue.toString())
        // The remote address is the settings' static files base followed by the issue's
        // coverHigh2x path, with no separator added.
        val cover = DSApplication.settings.urlStaticFiles + issue.coverHigh2x
        val coverPath = issue.coverPath
        val coverWidth = issue.coverWidth
        val coverHeight = issue.coverHeight
        // without a local cover the remote one is loaded
        if(coverPath == "") {
            // The request carries the app id as its User-Agent header.
            val glideUrl = GlideUrl(cover, LazyHeaders.Builder().addHeader("User-Agent", DSApplication.settings.appId).build())
            GlideApp.with(holder.imgCover.context)
                .asBitmap()
                .load(glideUrl)
                .placeholder(R.drawable.img_cover_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .into(holder.imgCover)
            // Only the remote branch resizes the view from the stored cover width and height; the
            // local branch leaves the view's size as it is.
            Utils.resizeHeightImageView(holder.imgCover, coverWidth, coverHeight)
        } else {
            val imageFile: File = File(coverPath)
            GlideApp.with(holder.imgCover.context)
                .load(imageFile)
                .into(holder.imgCover)
        }
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }

    fun getItem(i: Int): ViewIssue {
        return mData[i]
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.item_title)
        var subTitle: TextView = itemView.findViewById(R.id.item_subtitle)
        var imgCover: ImageView = itemView.findViewById(R.id.item_cover)
        var checkbox: CheckBox = itemView.findViewById(R.id.checkbox)

        init {
            // A tap on the cover and a tap on the checkbox go to separate listeners. Each reads
            // the adapter position when clicked, and none is taken before the rows are laid out
            // again after setDataSelected.
            imgCover.setOnClickListener { view ->
                if (mIssueClickedListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mIssueClickedListener!!.onIssueClick(view, adapterPosition, getItem(adapterPosition))
                }
            }
            checkbox.setOnClickListener { view ->
                if (mIssueSelectedListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mIssueSelectedListener!!.onIssueSelected(view, adapterPosition, getItem(adapterPosition))
                }
            }
        }
    }

    // allows clicks events to be caught
    fun setClickListener(issueClickListener: IssueClickListener?) {
        mIssueClickedListener = issueClickListener
    }

    // allows clicks events to be caught
    fun setSelectionListener(issueSelectedListener: IssueSelectedListener?) {
        mIssueSelectedListener = issueSelectedListener
    }

    interface IssueSelectedListener {
        fun onIssueSelected(view: View?, position: Int, issue: ViewIssue?)
    }

    fun setDataSelected(dataSelected: Map<String, ViewIssue>) {
        mDataSelected = dataSelected
        // The checkbox's own toggle is not stored here, so without this call a later rebind would
        // restore the state from the old map.
        notifyDataSetChanged()
    }
}
