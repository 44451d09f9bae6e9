package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import it.taldalor.edicola.R
import it.taldalor.edicola.models.store.FavoriteArticle
import org.jsoup.Jsoup

/**
 * Favorites list. It can be swapped later through setFavorites, which rebinds every row.
 */
class FavoritesArticlesAdapter(context: Context, data: List<FavoriteArticle>) : RecyclerView.Adapter<FavoritesArticlesAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mData: List<FavoriteArticle>
    private var mFavoriteClickListener: FavoriteClickListener? = null

    init {
        mData = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.favorites_articles_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val favoriteArticle = mData[position]
        // title falls back from the headline to the article text, stripped of markup
        if(favoriteArticle.headline != "") {
            holder.title.text = Jsoup.parse(favoriteArticle.headline).text()
        } else if(favoriteArticle.text != "") {
            holder.title.text = Jsoup.parse(favoriteArticle.text).text()
        } else {
            // Cleared explicitly so a recycled row doesn't keep the previous article's title.
            holder.title.text = ""
        }
        val descriptionFormat = holder.itemView.context.getString(R.string.favorite_description)
        // The string resource takes the issue description first and the edition description
        // second. The result is parsed as HTML, so markup in the resource renders.
        holder.description.text = HtmlCompat.fromHtml(String.format(descriptionFormat, favoriteArticle.issue_description, favoriteArticle.edition_description),HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun setFavorites(favoriteArticles: List<FavoriteArticle>) {
        mData = favoriteArticles
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var title: TextView = itemView.findViewById(R.id.favorite_title)
        var description: TextView = itemView.findViewById(R.id.favorite_description)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // mData is read at click time, so after setFavorites the article passed is the one now
            // at that position; a tap before the rows are laid out again has no position and is
            // not taken.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            mFavoriteClickListener?.onFavoriteClick(view, adapterPosition, mData[adapterPosition])
        }
    }

    // allows clicks events to be caught
    fun setOnFavoriteClickListener(favoriteClickedListener: FavoriteClickListener?) {
        mFavoriteClickListener = favoriteClickedListener
    }
}
