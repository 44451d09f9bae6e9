/*
 * Shows one row per group of editions in a horizontal list. Each row has a cover and, when the
 * group has more than one edition, a spinner to pick which edition's cover to show. A row's pick
 * is kept in memory by row index and also saved through PreferencesManager as the edition code, so
 * the pick can be found again after the adapter is rebuilt. Binding picks the saved edition, fills
 * the spinner and calls updateItem. The spinner listener calls updateItem again on each new pick
 * to swap the cover, labels and tap handler.
 */
package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.GlideApp
import it.taldalor.edicola.models.view.ViewEdition
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.utils.PreferencesManager

import timber.log.Timber

class NewsstandSliderAdapter(
    context: Context?,
    data: List<List<ViewEdition>>
) :
    RecyclerView.Adapter<NewsstandSliderAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Each inner list is one row, and the row index is the key for both the in-memory pick and the
     * saved edition code.
     */
    private val mData: List<List<ViewEdition>>
    private var mClickListener: IssueClickListener? = null
    private var mContext: Context? = null
    /**
     * Maps a row index to an edition index within that row. It is filled only by
     * setSelectedEditionPosition, and an entry here wins over the saved preference.
     */
    private val mSelectedEditionsPositions = HashMap<Int, Int?>()

    init {
        mData = data
        mContext = context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // show at most about 3.4 covers at once
        val divider = if (mData.size > 3) 3.4 else mData.size.toDouble()
        // Worked example: a 1020 px parent with five rows gives 1020 / 3.4 = 300 px per item, and
        // with two rows it gives 510. The parent width is read when the holder is created, not on
        // each bind.
        val itemWidth = Math.round(parent.getWidth() / divider).toInt()
        val view: View = mInflater.inflate(R.layout.pager_newsstand_item, parent, false)
        val layoutParams: ViewGroup.LayoutParams = view.getLayoutParams()
        layoutParams.width = itemWidth
        view.setLayoutParams(layoutParams)
        // A fixed 50 px gap on each side is taken out of the item width set above, so a 300 px
        // item leaves 200 px for content.
        view.setPadding(50, 0, 50, 0)
        return ViewHolder(view)
    }

    /**
     * Returns the edition index to show for a row. It uses the in-memory pick if there is one,
     * else the index of the saved edition code, else 0. Example: if row 1 is saved with a code
     * that none of its editions has, indexOfFirst gives -1, which becomes 0.
     */
    private fun getSelectedEditionPosition(index: Int): Int {
        val selectedEditionsMap = mContext?.let { PreferencesManager.getSelectedEditionsMap(it) }
        val selectedEditionCode: String = selectedEditionsMap?.get(index) ?: ""

        var selectedPosition = 0
        // If the row index is beyond the data, the result stays 0 unless memory holds an entry for
        // it.
        if (mData.size > index) {
            selectedPosition =
                mData[index].indexOfFirst { element: ViewEdition -> element.edition == selectedEditionCode }
            if (selectedPosition < 0) {
                selectedPosition = 0
            }
        }

        return mSelectedEditionsPositions[index] ?: selectedPosition
    }

    /**
     * Precondition: index must be a row and position must be an edition within it, or the mData
     * lookups throw. Memory is updated first, so with no context the pick still holds for this
     * adapter but is not saved.
     */
    fun setSelectedEditionPosition(index: Int, position: Int) {
        mSelectedEditionsPositions[index] = position

        val newSelectedEditionsMap: MutableMap<Int, String?> =
            mContext?.let { PreferencesManager.getSelectedEditionsMap(it).toMutableMap() } ?: mutableMapOf()
        val editions = mData[index]
        val newSelectedEdition = editions[position]
        newSelectedEditionsMap[index] = newSelectedEdition.edition
        mContext?.let { PreferencesManager.setSelectedEditionsMap(it, newSelectedEditionsMap) }
    }

    /**
     * Shows one edition on a holder. Both callers here pass the edition's index within the row as
     * position, and that index is what onIssueClick receives.
     */
    fun updateItem(
        holder: ViewHolder,
        position: Int,
        issue: ViewIssue?,
        editionsSize: Int,
        editionDescription: String?
    ) {
        // A single edition shows its name as plain text. More than one edition shows the spinner
        // and its icon instead.
        holder.editionName.setVisibility(if (editionsSize == 1) View.VISIBLE else View.GONE)
        holder.editionName.setText(editionDescription ?: "")
        holder.editionsSelectorList.setVisibility(if (editionsSize > 1) View.VISIBLE else View.GONE)
        holder.editionsSelectorListIcon.setVisibility(if (editionsSize > 1) View.VISIBLE else View.GONE)

        if (issue != null) {
            // The listener is read at tap time, so setClickListener still takes effect when called
            // after binding.
            holder.imgCover.setOnClickListener { v ->
                if (mClickListener != null) {
                    mClickListener!!.onIssueClick(v, position, issue)
                }
            }

            // The URL is a plain concatenation of the static files base and the issue's cover
            // path.
            val coverUrl = DSApplication.settings.urlStaticFiles + issue.coverHigh2x
            Timber.i("URL COVER SLIDER %s", coverUrl)

            // Glide sends the app id as the User-Agent header with the cover request.
            val glideUrl: GlideUrl =
                GlideUrl(
                    coverUrl,
                    LazyHeaders.Builder()
                        .addHeader("User-Agent", DSApplication.settings.appId)
                        .build()
                )

            GlideApp.with(holder.imgCover.context)
                .asBitmap()
                .load(glideUrl)
                .placeholder(R.drawable.img_cover_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .into(holder.imgCover)
        } else {
            // With no issue the row keeps no earlier cover or tap: it shows the placeholder.
            holder.imgCover.setOnClickListener(null)
            GlideApp.with(holder.imgCover.context).clear(holder.imgCover)
            holder.imgCover.setImageResource(R.drawable.img_cover_placeholder)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Binding reads editions[selectedEditionPosition] directly, so each row needs at least one
        // edition.
        val editions = mData[position]

        val selectedEditionPosition = getSelectedEditionPosition(position)
        val edition = editions[selectedEditionPosition]
        val issues = edition.issues
        // Only the first issue of the chosen edition is shown. An edition with no issues leaves
        // the placeholder.
        val issue: ViewIssue? =
            if (issues.isEmpty()) {
                null
            } else {
                issues[0]
            }
        val editionsSize = editions.size

        // A new spinner adapter is made on every bind, so a recycled holder never lists the
        // editions of a previous row.
        val editionsAdapter =
            ViewEditionArrayAdapter(
                holder.editionsSelectorList.context,
                R.layout.view_spinner_item,
                android.R.id.text1,
                editions
            )
        holder.editionsSelectorList.setAdapter(editionsAdapter)

        // The saved pick is applied without animation before the listener below is attached.
        holder.editionsSelectorList.setSelection(selectedEditionPosition, false)

        // The listener captures this bind's row position and editions. Attaching it replaces the
        // listener from any earlier bind of the same holder.
        val editionSelectorOnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, selected: Int, id: Long) {
                // Saves the pick under the row index, then redraws the holder with the chosen
                // edition's first issue.
                setSelectedEditionPosition(position, selected)
                val selectedEdition = editions[selected]
                val selectedIssues = selectedEdition.issues
                val selectedIssue: ViewIssue? =
                    if (selectedIssues.isEmpty()) {
                        null
                    } else {
                        selectedIssues[0]
                    }
                updateItem(
                    holder,
                    selected,
                    selectedIssue,
                    editionsSize,
                    selectedEdition.editionDescription
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        holder.editionsSelectorList.setOnItemSelectedListener(editionSelectorOnItemSelectedListener)

        updateItem(
            holder,
            selectedEditionPosition,
            issue,
            editionsSize,
            edition.editionDescription
        )
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Returns the editions of row i, the same list used to bind that row.
     */
    fun getItem(i: Int): List<ViewEdition> {
        return mData[i]
    }

    fun setClickListener(issueClickListener: IssueClickListener?) {
        mClickListener = issueClickListener
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var issueName: TextView
        var imgCover: ImageView
        var editionName: TextView
        var progressBarCover: ProgressBar
        var editionsSelectorList: Spinner
        var editionsSelectorListIcon: ImageView

        init {
            imgCover = itemView.findViewById(R.id.pager_item_img_cover)
            progressBarCover = itemView.findViewById(R.id.progress_bar_cover)
            issueName = itemView.findViewById(R.id.pager_item_title)
            editionName = itemView.findViewById(R.id.pager_item_edition_name_txt)
            editionsSelectorList = itemView.findViewById(R.id.pager_item_editions_selector_list)
            editionsSelectorListIcon =
                itemView.findViewById(R.id.pager_item_editions_selector_list_icon)
        }
    }
}
