package it.taldalor.flipper.article;

import it.taldalor.flipper.models.Favorite;

/**
 * Events of the article page shown by ArticleWebview: its loading, and the buttons of the page
 * (settings, full screen, favourite, e-mail, trash), whose states ArticleBuilder's scripts set.
 */
public interface ArticleWebviewEvents {

    void startLoading();

    void completedLoading();

    void fullscreen();

    /**
     * @param offsetY position in the page where the settings panel should open
     */
    void openSettings(int offsetY);

    void saveFavorite(Favorite favorite);

    void shareEmail();

    void delete();
}
