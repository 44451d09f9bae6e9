/*
 * Feeds a RecyclerView side menu from a flat list of SideNavItem values, where each open Header
 * row is followed by its children, plus one trailing separator row past the end of the list.
 * updateMenuItems appends items and, after the next layout pass, derives one row height from the
 * screen space below the list. onBindViewHolder applies that height to every header and list row.
 * updateMenuHeaderOnClick splices a header's children in or out right after it, while the header's
 * own click handler calls the callback and then animates its arrow and colors. Both holders read
 * menuItemsList to choose separator lines from their neighbours, with separate rules for normal
 * and larger screens.
 */
package it.taldalor.edicola.ui.adapters

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import it.taldalor.edicola.R
import it.taldalor.edicola.common.GlideApp
import it.taldalor.edicola.models.view.SideNavItem
import it.taldalor.utils.Utils
import timber.log.Timber

/**
 * onItemClick receives the adapter position read at tap time and the tapped item, either a Header
 * or a ListItem.
 */
class SideNavAdapter(private val onItemClick: (pos:Int, item: SideNavItem) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backs positions 0 until size; an open header's children sit directly after it, which
     * updateMenuHeaderOnClick and the separator rules rely on.
     */
    private var menuItemsList= ArrayList<SideNavItem>()
    /**
     * Pixel height given to header and list rows; it stays 0 until the block posted by
     * updateMenuItems has run.
     */
    private var mHeaderItemHeight = 0

    /**
     * Passing null keeps the list and only recomputes the row height; new items are appended after
     * those already present. The measurement is posted so it runs once the RecyclerView is laid
     * out and its screen position is known.
     */
    fun updateMenuItems(recyclerView: RecyclerView,setMenuItems: List<SideNavItem>?=null){
        if(setMenuItems!=null)
            menuItemsList.addAll(setMenuItems)
        recyclerView.post{
            val location = IntArray(2)
            recyclerView.getLocationOnScreen(location)
            val rect = Rect()
            recyclerView.getWindowVisibleDisplayFrame(rect)
            // Space from the list's top edge down to the bottom of the visible window frame.
            val rVisible = rect.height()-location[1]
            // Example: frame height 1920, list top at 200, so rVisible is 1720; with 4 headers 430
            // is clamped to 180, with 12 headers the result is 143, and with no headers the
            // divisor becomes 1.
            mHeaderItemHeight = (rVisible/menuItemsList.filterIsInstance<SideNavItem.Header>().size.coerceAtLeast(1))
                    .coerceIn(140..180) //h min 140 max 180
            Timber.i("rVisible: %s itemHeight: %s",rect.height(),mHeaderItemHeight )
            // Full refresh so that every bound row picks up the new height.
            notifyDataSetChanged()
        }
    }

    /**
     * pos must be the header's current adapter position. Closing assumes the children occupy pos+1
     * through pos+count, because only that range is announced as removed; opening inserts them at
     * exactly that spot.
     */
    fun updateMenuHeaderOnClick(pos:Int,item: SideNavItem.Header){
        if(item.isOpen){ //chiudo
            //devo rimuovere dalla lista dei menu presenti i suoi figli
            item.isOpen=false
            // removeAll drops every element equal to a child, wherever it sits in the list.
            menuItemsList.removeAll(item.children.toSet())
            notifyItemRangeRemoved(pos+1,item.children.count())
        }else{
            item.isOpen=true
            menuItemsList.addAll(pos+1,item.children)
            notifyItemRangeInserted(pos+1,item.children.count())
        }
    }

    /**
     * View types returned by getItemViewType; TYPE_TOP is the one used for headers.
     */
    companion object {
        const val TYPE_TOP=0
        const val TYPE_ITEM= 1
        const val TYPE_BOTTOM_SEPARATOR = 2
    }

    /**
     * An unknown view type fails at once with a RuntimeException.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            TYPE_TOP -> {
                val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.side_nav_top, viewGroup, false)
                SideNavHeaderVH(view)
            }
            TYPE_ITEM -> {
                val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.side_nav_item, viewGroup, false)
                SideNavListItemVH(view)
            }
            TYPE_BOTTOM_SEPARATOR ->{
                val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.separator, viewGroup, false)
                BottomSeparator(view)
            }
            else -> throw RuntimeException("there is no type that matches the type $viewType")
        }

    }

    /**
     * The extra row past the list is the trailing separator.
     */
    override fun getItemCount(): Int {
        return menuItemsList.size+1
    }

    /**
     * The height is set in a post so it lands after the current layout pass. List rows and headers
     * both get mHeaderItemHeight, and the separator row binds nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Equal to the separator row's position, so that row leaves both items null and only the
        // size check guards the list read.
        val pos = menuItemsList.size //per non andare oltre!
        var sideNavItem:SideNavItem.ListItem? = null
        var sideNavHeader:SideNavItem.Header?=null

        if (position<pos) {
            val sn = menuItemsList[position]
            if (sn is SideNavItem.ListItem) {
                sideNavItem = sn
            } else if (sn is SideNavItem.Header)
                sideNavHeader = sn
        }
        when (holder) {
            is SideNavListItemVH -> sideNavItem?.let { it->
                holder.setData(it, position)
                holder.itemView.post {
                    holder.itemView.layoutParams.height = mHeaderItemHeight
                    holder.itemView.requestLayout() // Inform RecyclerView about the change
                }
            }
            is SideNavHeaderVH -> sideNavHeader?.let { it ->
                holder.setData(it, position)
                holder.itemView.post {
                    holder.itemView.layoutParams.height = mHeaderItemHeight
                    holder.itemView.requestLayout() // Inform RecyclerView about the change
                }
            }
        }
    }

    /**
     * Example with 5 items: position 5 gives the separator, a ListItem gives TYPE_ITEM, and any
     * other item gives TYPE_TOP.
     */
    override fun getItemViewType(position: Int): Int {
        return if(position>=menuItemsList.size) TYPE_BOTTOM_SEPARATOR else if(menuItemsList[position] is SideNavItem.ListItem) TYPE_ITEM else TYPE_TOP
    }

    /**
     * Wraps the trailing separator layout; it carries no data.
     */
    internal inner class BottomSeparator(separator: View): RecyclerView.ViewHolder(separator)

    internal inner class SideNavHeaderVH(view:View) : RecyclerView.ViewHolder(view) {
        var navIcon: ImageView = view.findViewById(R.id.side_nav_top_icon)
        private var navText: TextView = view.findViewById(R.id.side_nav_top_title)
        // the layout's typeface and title margin, which each bind starts from
        private val navTextTypeface = navText.typeface
        private val navTextMarginStart = (navText.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
        // the icon load of the last bind, cancelled when the holder is bound again
        private var navIconTarget: CustomTarget<Bitmap>? = null
        private var navArrowIcon: ImageView = view.findViewById(R.id.side_nav_arrow_icon)
        private var openCloseIcon: ImageView = view.findViewById(R.id.side_nav_open_close_icon)
        private var topSeparator: View = view.findViewById(R.id.top_separator)
        var bottomSeparator: View= view.findViewById(R.id.bottom_separator)

        /**
         * Sets font and color from display_mode, picks top and bottom lines from the neighbouring
         * rows, loads the icon, shifts the title when there is no icon, and installs the tap
         * handler. Every view is written on each bind because holders are recycled.
         */
        fun setData(sideNavItem: SideNavItem.Header, position: Int) {

            // display_mode 1 swaps in the other font and item color; any other value goes back to
            // the layout's typeface.
            if(sideNavItem.display_mode==1) {
                navText.typeface = ResourcesCompat.getFont(itemView.context, R.font.font_other)
                navText.setTextColor(ContextCompat.getColor(itemView.context,R.color.sideNavItemTxt))
            }else{
                navText.typeface = navTextTypeface
                navText.setTextColor(ContextCompat.getColor(itemView.context,R.color.sideNavTopTitle))
            }
            // Branch taken when Utils.isNormalScreen is false, marked in the code as tablet.
            if(!Utils.isNormalScreen(itemView.context)){
                    //TABLET
                    if(position!=0){
                        // The top line is bold only under a header that has children; it is light
                        // under a header with none and under a list row.
                        val prevItem = menuItemsList[position-1]
                        if(prevItem is SideNavItem.Header){
                            topSeparator.background = if(prevItem.totChildren>0) ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_bold)
                            else ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_light)

                        }else
                            topSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_light)
                    }else{
                        topSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_bold)
                    }
                    topSeparator.visibility=VISIBLE

                    // Only the last row in the list draws a bottom line in this branch.
                    if(position==menuItemsList.size-1){
                        bottomSeparator.visibility=VISIBLE
                        bottomSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_bold)
                    }else
                        bottomSeparator.visibility=GONE
            }
            else{ //telefono
                // In the other branch only the first row shows a top line.
                if(position== 0){
                    topSeparator.visibility=VISIBLE
                    topSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_bold)
                }else{
                    topSeparator.visibility=GONE
                }
              if(position==menuItemsList.size-1){
                  bottomSeparator.visibility=VISIBLE
                  bottomSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_bold)
                }else{
                  // position+1 is always inside the list here, since the last position was handled
                  // above.
                  val nextItem = menuItemsList[position+1]
                  if(nextItem is SideNavItem.Header){
                      bottomSeparator.visibility=VISIBLE
                      // Light only when both this header and the next have a display_mode other
                      // than 0; a following list row, meaning this header is open, hides the line.
                      if(sideNavItem.display_mode!= 0 && nextItem.display_mode!= 0)
                          bottomSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_light)
                      else
                          bottomSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_bold)
                  }
                  else
                      bottomSeparator.visibility=GONE

                }
            }
            // Set on every bind, so it closes over the item bound most recently.
            itemView.setOnClickListener {
                // adapterPosition is read at click time because inserting or removing children
                // shifts positions after binding; a tap before the rows are laid out again has none.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClick(adapterPosition,sideNavItem)
                if(sideNavItem.totChildren>0) {
                    // isOpen is read after onItemClick returns, so the rotation and colors follow
                    // whatever state the callback left. Each tap turns the icon a further 180
                    // degrees.
                    val angle = if (sideNavItem.isOpen) -180f else 180f

                    openCloseIcon.animate().rotationBy(angle).setDuration(500).start()
                    //ANIMO COLORE TESTO E ICONA

                    val finalColor = if(sideNavItem.isOpen) R.color.sideNavTopTitleOpen else R.color.sideNavTopTitle //HO ANCORA I FIGLI
                    // Opening hides the bottom line right away; closing only brings it back when
                    // the color animation ends.
                    if(sideNavItem.isOpen)   //se nascondo i figli
                        bottomSeparator.visibility=GONE

                    val initialTextColor =navText.currentTextColor
                    val finalTextColor = ContextCompat.getColor(itemView.context , finalColor)
                    // Fades from the title's current color to the target over 500 ms, tinting the
                    // open/close icon with the same value on each frame.
                    val colorAnimatorBtnText: ValueAnimator = ValueAnimator.ofObject(ArgbEvaluator(), initialTextColor, finalTextColor)
                    colorAnimatorBtnText.addUpdateListener { animator -> navText.setTextColor(animator.animatedValue as Int)
                    ImageViewCompat.setImageTintList(openCloseIcon, ColorStateList.valueOf(animator.animatedValue as Int))
                    }

                    colorAnimatorBtnText.addListener(
                        object : AnimatorListenerAdapter() {
                            // The state is checked again at the end, so a header that is open by
                            // then keeps its line hidden. On normal screens display_mode 0 gives a
                            // light line, and any other value gives a bold one.
                            override fun onAnimationEnd(animation: Animator) {
                                if(!sideNavItem.isOpen) {
                                    bottomSeparator.visibility = VISIBLE

                                    //SIPOSSONO DISPLAY DIFFERENTI!!
                                    if(!Utils.isNormalScreen(itemView.context))
                                        bottomSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_bold)
                                    else {
                                        Timber.i("ept %s",sideNavItem.totChildren)

                                        if (sideNavItem.display_mode == 0)
                                            bottomSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_light)
                                        else
                                            bottomSeparator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_bold)
                                    }
                                }
                            }
                        })
                    colorAnimatorBtnText.setDuration(500).start()
                }
            }
            navText.text=sideNavItem.title
            val urlPattern = Regex("^http(?:s)?://") // pattern for url
            // the earlier load is cancelled and its icon cleared
            GlideApp.with(navIcon.context).clear(navIconTarget)
            if(sideNavItem.icon=="" || urlPattern.find(sideNavItem.icon)==null) { //no icona
                navIcon.visibility=GONE
            }else{
                navIcon.visibility=VISIBLE
                //get favicon from url
                navIconTarget = GlideApp
                    .with(navIcon.context)
                    .asBitmap()
                    .load(sideNavItem.icon)
                    .into(object : CustomTarget<Bitmap>() {
                        // The bitmap is set only when loading succeeds; on failure the view stays
                        // empty.
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            navIcon.setImageBitmap(resource)
                        }

                        // Glide calls this when the load is cleared, including by the clear call
                        // at the next bind, so a recycled row does not keep an earlier bitmap.
                        override fun onLoadCleared(placeholder: Drawable?) {
                            navIcon.setImageDrawable(placeholder)
                        }
                    })
            }

            //Gestisco larghezza testo se icona è presente o nò
            val layoutParams = navText.layoutParams as? ViewGroup.MarginLayoutParams
            // With no icon the title is shifted 18 units further from the layout's start margin.
            layoutParams?.let {
                // Starts from the margin captured at construction, so repeated binds never add 18
                // more than once. Example: a start margin of 10 becomes 28 without an icon and
                // stays 10 with one.
                it.setMargins(
                    if (navIcon.visibility== GONE) navTextMarginStart + 18 else navTextMarginStart, // Increase margin if icon is gone
                    it.topMargin,
                    it.rightMargin,
                    it.bottomMargin
                )
                navText.layoutParams = it
            }
            // The arrow is always hidden, and the open/close icon shows only for headers with
            // children.
            navArrowIcon.visibility = GONE
            openCloseIcon.visibility = if(sideNavItem.totChildren >0) VISIBLE else GONE
        }
    }

    /**
     * Binds a child row; its separators depend on its position in menuItemsList and on the next
     * row.
     */
    internal inner class SideNavListItemVH(val view:View): RecyclerView.ViewHolder(view) {
        private var navText: TextView = view.findViewById(R.id.tv_nav_text)
        private var topSeparator: View = view.findViewById(R.id.top_separator)
        private var bottomSeparator: View= view.findViewById(R.id.bottom_separator)
        // the layout's margins of the bottom line, which a light line gets back
        private val bottomSeparatorMargins = (bottomSeparator.layoutParams as ViewGroup.MarginLayoutParams).let { Rect(it.leftMargin, it.topMargin, it.rightMargin, it.bottomMargin) }

        private var grid: View = view.findViewById(R.id.cl_grid)

        /**
         * A hidden separator keeps its background and margins. Only the bottom line has its
         * margins changed: a bold line runs edge to edge, and a light line gets the layout margins
         * back, because a recycled holder may still carry zeroed ones.
         */
        private fun setSeparator(separator: View, visible:Boolean, bold:Boolean=true){
            if(visible){
                separator.visibility = VISIBLE

                if(bold) { //sottolineo bene
                    if (separator == bottomSeparator) {
                        val mParams: ViewGroup.MarginLayoutParams = separator.layoutParams as ViewGroup.MarginLayoutParams
                        val left = 0
                        val top = 0
                        val right = 0
                        val bottom = 0
                        mParams.setMargins(left, top, right, bottom)
                        separator.layoutParams = mParams
                    }
                    separator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_bold)
                }
                else {
                    if (separator == bottomSeparator) {
                        val mParams: ViewGroup.MarginLayoutParams = separator.layoutParams as ViewGroup.MarginLayoutParams
                        mParams.setMargins(bottomSeparatorMargins.left, bottomSeparatorMargins.top, bottomSeparatorMargins.right, bottomSeparatorMargins.bottom)
                        separator.layoutParams = mParams
                    }
                    separator.background = ContextCompat.getDrawable(itemView.context, R.color.side_nav_item_sep_light)
                }
            }else{
                separator.visibility = GONE
            }

        }
        /**
         * The click reports adapterPosition read at tap time, so it follows positions shifted by
         * inserted or removed rows.
         */
        fun setData(sideNavItem: SideNavItem.ListItem,position:Int) {
            itemView.setOnClickListener{
                onItemClick(adapterPosition,sideNavItem)
            }
            navText.text=sideNavItem.itemName

            //Gestione separatori
            val context = view.context
            // Rows get no separators on screens that Utils.isNormalScreen rejects.
            if(!Utils.isNormalScreen(context)){ //TABLET
                setSeparator(topSeparator,false)
                setSeparator(bottomSeparator,false)
            }else{
                // Zeroes the grid's margins on every bind in this branch.
                val mParams: ViewGroup.MarginLayoutParams = grid.layoutParams as ViewGroup.MarginLayoutParams
                val left = 0
                val top = 0
                val right = 0
                val bottom = 0
                mParams.setMargins(left, top, right, bottom)
                grid.layoutParams = mParams
                if(position==0) {
                    setSeparator(topSeparator, true,true)
                }else{
                    setSeparator(topSeparator,false)
                }
                // The bottom line is bold at the end of the list or before a header with
                // display_mode 0. It is light between sibling rows and before any other header.
                if(position==menuItemsList.size-1){
                    setSeparator(bottomSeparator,true,true)
                }
                else{
                    val nextItem = menuItemsList[position+1]
                    if(nextItem is SideNavItem.Header) {
                        if(nextItem.display_mode==0)
                            setSeparator(bottomSeparator,true,true)
                        else
                            setSeparator(bottomSeparator,true,false)
                    }else
                        setSeparator(bottomSeparator,true,false)
                }
            }
        }


    }
}
