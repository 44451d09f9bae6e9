package it.taldalor.flipper.article;

import android.webkit.WebView;

import it.taldalor.flipper.models.Favorite;

/**
 * Shows an article in the article template page (a WebView) and drives the page through
 * ArticleBuilder's scripts; page events go to ArticleWebviewEvents.
 */
public class ArticleWebview {

    private final WebView webView;
    private final Favorite favorite;
    private final String templateUrl;
    private ArticleWebviewEvents events;

    /**
     * Sets the WebView up, loads the template and, once it is loaded, the article.
     */
    public ArticleWebview(WebView webView, Favorite favorite, String templateUrl) {
        this.webView = webView;
        this.favorite = favorite;
        this.templateUrl = templateUrl;
        throw new UnsupportedOperationException("TODO(job 6)");
    }

    public void setEvents(ArticleWebviewEvents events) {
        this.events = events;
    }

    public void setSpeaking(boolean isSpeaking) {
        webView.loadUrl(ArticleBuilder.setSpeaking(isSpeaking));
    }

    public void setEmail(boolean isEmail) {
        webView.loadUrl(ArticleBuilder.setEmail(isEmail));
    }

    /**
     * Shows the article's favourite state (Favorite.isInArchive) in the page.
     */
    public void setFavorite() {
        webView.loadUrl(ArticleBuilder.setFavorite(favorite));
    }

    public void setSettings(boolean isSettings) {
        webView.loadUrl(ArticleBuilder.setSettings(isSettings));
    }

    /**
     * Applies the font size saved in the settings once the page is loaded.
     */
    public void setDefaultFontSize(int fontSize) {
        throw new UnsupportedOperationException("TODO(job 6)");
    }

    /**
     * Applies a font size change made in the settings panel.
     */
    public void setFontSize(int fontOffset) {
        throw new UnsupportedOperationException("TODO(job 6)");
    }

    public int getCurrentScrollY() {
        return webView.getScrollY();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onDestroy() {
        webView.destroy();
    }
}
