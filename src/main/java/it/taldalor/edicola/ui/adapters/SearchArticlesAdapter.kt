/*
 * Shows found articles as rows of title and description with HTML markup stripped. A tapped row is
 * reported to the listener with its position and article. setFavorites swaps in a whole new list
 * and redraws all rows.
 */
package it.taldalor.edicola.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.taldalor.edicola.R
import it.taldalor.edicola.models.store.FavoriteArticle

import org.jsoup.Jsoup

class SearchArticlesAdapter(context: Context?, data: List<FavoriteArticle>) :
    RecyclerView.Adapter<SearchArticlesAdapter.ViewHolder>() {
    /**
     * The list is replaced wholesale by setFavorites. Clicks read it at tap time, so a tap reports
     * the article from the current list.
     */
    private var mData: List<FavoriteArticle> = data
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mFavoriteClickListener: FavoriteClickListener? = null

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var title: TextView = itemView.findViewById(R.id.favorite_title)
        var description: TextView = itemView.findViewById(R.id.favorite_description)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // A tap before the rows are laid out again after setFavorites has no position.
            if (mFavoriteClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                mFavoriteClickListener!!.onFavoriteClick(view, adapterPosition, mData[adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
        ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.search_articles_item,
            parent,
            false
        )

        return ViewHolder(view)
    }

    // total number of rows
    override fun getItemCount() = mData.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val favorite: FavoriteArticle = mData[position]

        // Jsoup parses each field as HTML and text() keeps only its text, so tags are dropped and
        // entities show as plain characters. The title comes from subheading and the description
        // from headline.
        holder.title.text = Jsoup.parse(favorite.subheading).text()
        holder.description.text = Jsoup.parse(favorite.headline).text()
    }

    fun setFavorites(favoriteArticles: List<FavoriteArticle>) {
        mData = favoriteArticles
        // No diff is computed, so every row is rebound.
        notifyDataSetChanged()
    }

    fun setOnFavoriteClickListener(favoriteClickedListener: FavoriteClickListener?) {
        mFavoriteClickListener = favoriteClickedListener
    }
}
