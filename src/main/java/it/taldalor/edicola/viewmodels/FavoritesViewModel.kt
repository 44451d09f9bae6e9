package it.taldalor.edicola.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.edicola.repositories.FavoriteArticlesRepository
import javax.inject.Inject

/**
 * The saved articles of the favourites screen.
 */
class FavoritesViewModel : ViewModel() {

    @Inject
    lateinit var favoriteArticlesRepository: FavoriteArticlesRepository

    private val _favorites = MutableLiveData<List<FavoriteArticle>>()
    val favorites: LiveData<List<FavoriteArticle>> = _favorites

    /** Reads the saved articles again, last saved first. */
    fun refreshFavorites() {
        _favorites.value = favoriteArticlesRepository.getAll()
    }
}
