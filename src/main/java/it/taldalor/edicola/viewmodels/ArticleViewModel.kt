/*
 * Keeps three LiveData flags for the article toolbar: the screen sets the text-size and
 * text-to-speech flags directly, and the favourite flag is read from or toggled in
 * FavoriteArticlesRepository.
 */
package it.taldalor.edicola.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.edicola.repositories.FavoriteArticlesRepository
import javax.inject.Inject

/**
 * State of the article toolbar buttons.
 */
class ArticleViewModel : ViewModel() {

    /**
     * Injected into the field, so it must be set before checkIsFavorite or toggleFavoriteButton
     * runs, or the lateinit access throws.
     */
    @Inject
    lateinit var favoriteArticlesRepository: FavoriteArticlesRepository

    private val _textSizeButtonSelected = MutableLiveData<Boolean>()
    val textSizeButtonSelected: LiveData<Boolean> = _textSizeButtonSelected

    private val _textToSpeechButtonSelected = MutableLiveData<Boolean>()
    val textToSpeechButtonSelected: LiveData<Boolean> = _textToSpeechButtonSelected

    /**
     * Holds no value until checkIsFavorite or toggleFavoriteButton first sets it.
     */
    private val _favoriteButtonSelected = MutableLiveData<Boolean>()
    val favoriteButtonSelected: LiveData<Boolean> = _favoriteButtonSelected

    fun setTextSizeButtonStatus(selected: Boolean) {
        _textSizeButtonSelected.value = selected
    }

    fun setTextToSpeechButtonStatus(selected: Boolean) {
        _textToSpeechButtonSelected.value = selected
    }

    fun checkIsFavorite(article: FavoriteArticle) {
        _favoriteButtonSelected.value = favoriteArticlesRepository.isFavorite(article)
    }

    /**
     * Saves the article among the favourites, or removes it when it is there already.
     */
    fun toggleFavoriteButton(article: FavoriteArticle) {
        // Example: for an article already saved, isFavorite gives true, so selected is false, the
        // article is removed and the button shows unselected.
        val selected = !favoriteArticlesRepository.isFavorite(article)
        if (selected) favoriteArticlesRepository.add(article) else favoriteArticlesRepository.remove(article)
        _favoriteButtonSelected.value = selected
    }
}
