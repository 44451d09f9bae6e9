/*
 * Lists the saved articles and opens one on tap. The adapter is created once, with an empty list,
 * and the favorites observer pushes each new list into it and shows the empty-state view when the
 * list has no entries. onResume calls refreshFavorites, so the observer receives fresh data each
 * time the screen comes back.
 */
package it.taldalor.edicola.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.models.mappers.toFavorite
import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.edicola.ui.activities.ArticleActivity
import it.taldalor.edicola.ui.adapters.FavoriteClickListener
import it.taldalor.edicola.ui.adapters.FavoritesArticlesAdapter
import it.taldalor.edicola.viewmodels.FavoritesViewModel

/**
 * The saved articles; a tap opens the article. The list is read again each time the screen shows,
 * so an article removed from the favourites (in the article screen) is gone on return.
 */
class FavoritesFragment : Fragment() {

    companion object {
        /** Origin of the articles opened from here, for the stats. */
        const val FROM = "preferiti"
    }

    private val mViewModel: FavoritesViewModel by viewModels()
    private lateinit var mAdapter: FavoritesArticlesAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_favorites, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity().application as DSApplication).appComponent.inject(mViewModel)

        // The adapter starts empty so the list has an adapter before the first emission arrives.
        mAdapter = FavoritesArticlesAdapter(requireContext(), emptyList())
        mAdapter.setOnFavoriteClickListener(object : FavoriteClickListener {
            override fun onFavoriteClick(view: View?, position: Int, article: FavoriteArticle) {
                // The article is opened with inArchive = true, whereas search results are opened
                // with false.
                startActivity(ArticleActivity.openArticleIntent(requireContext(), article.toFavorite(inArchive = true), FROM, trackRef = null))
            }
        })
        view.findViewById<RecyclerView>(R.id.favorites_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
        }

        val empty = view.findViewById<View>(R.id.favorites_empty)
        mViewModel.favorites.observe(viewLifecycleOwner) { favorites ->
            mAdapter.setFavorites(favorites)
            // Visible only for an empty list; any entry hides it.
            empty.visibility = if (favorites.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume always runs after onViewCreated, so this call also performs the first load.
        mViewModel.refreshFavorites()
    }
}
