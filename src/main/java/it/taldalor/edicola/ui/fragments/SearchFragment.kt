/*
 * Searches the articles of the downloaded issues for a term and opens a result on tap. A search
 * starts only from the keyboard's search action. The view model's results feed the adapter, which
 * starts with an empty list, and they toggle the empty-state view. A tapped result is opened with
 * whatever term the view model holds at that moment.
 */
package it.taldalor.edicola.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.taldalor.edicola.R
import it.taldalor.edicola.models.mappers.toFavorite
import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.edicola.ui.activities.ArticleActivity
import it.taldalor.edicola.ui.adapters.FavoriteClickListener
import it.taldalor.edicola.ui.adapters.SearchArticlesAdapter
import it.taldalor.edicola.viewmodels.SearchViewModel

/**
 * A term searched in the articles of the downloaded issues; a tap on a result opens the article
 * with the term tracked.
 */
class SearchFragment : Fragment() {

    companion object {
        /** Origin of the articles opened from here, for the stats. */
        const val FROM = "ricerca"
    }

    private val mViewModel: SearchViewModel by viewModels()
    private lateinit var mAdapter: SearchArticlesAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter starts empty, so the list is attached before any results arrive.
        mAdapter = SearchArticlesAdapter(requireContext(), emptyList())
        mAdapter.setOnFavoriteClickListener(object : FavoriteClickListener {
            override fun onFavoriteClick(view: View?, position: Int, article: FavoriteArticle) {
                // Like an article opened from the reader: whether it is a favourite is checked
                // by the article screen.
                startActivity(ArticleActivity.openArticleIntent(requireContext(), article.toFavorite(inArchive = false),
                    FROM, searchString = mViewModel.term, trackRef = null))
            }
        })
        view.findViewById<RecyclerView>(R.id.search_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
        }

        val field = view.findViewById<EditText>(R.id.search_field)
        field.setOnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            // The text is passed exactly as typed; nothing is trimmed here.
            mViewModel.search(field.text.toString())
            (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(field.windowToken, 0)
            // Returning true consumes the search action.
            true
        }

        val empty = view.findViewById<View>(R.id.search_empty)
        mViewModel.results.observe(viewLifecycleOwner) { results ->
            mAdapter.setFavorites(results)
            // Visible only when the results list has no entries.
            empty.visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}
