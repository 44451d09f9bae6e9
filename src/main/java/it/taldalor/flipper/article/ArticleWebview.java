package it.taldalor.flipper.article;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.taldalor.flipper.models.Favorite;

/**
 * Shows an article in the article template page (a WebView) and drives the page through
 * ArticleBuilder's scripts; page events go to ArticleWebviewEvents.
 */
public class ArticleWebview {

    /**
     * Name under which the page reaches the app (window.Android).
     */
    private static final String JS_INTERFACE = "Android";

    private final WebView webView;
    private final Favorite favorite;
    private final String templateUrl;
    private ArticleWebviewEvents events;
    private int fontSize = SettingsView.DEFAULT_FONT_SIZE;
    private boolean articleLoaded;

    /**
     * Sets the WebView up, loads the template and, once it is loaded, the article.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public ArticleWebview(WebView webView, Favorite favorite, String templateUrl) {
        this.webView = webView;
        this.favorite = favorite;
        this.templateUrl = templateUrl;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new PageInterface(), JS_INTERFACE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (events != null)
                    events.startLoading();
            }

            /**
             * The article goes into the template once; the page reports completedLoading when it
             * has shown it.
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                if (articleLoaded)
                    return;
                articleLoaded = true;
                view.loadUrl(ArticleBuilder.getLoadArticle(ArticleWebview.this.favorite, fontSize));
            }
        });
        webView.loadUrl(templateUrl);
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
        this.fontSize = fontSize;
        webView.loadUrl(ArticleBuilder.getChangeFontSize(fontSize));
    }

    /**
     * Applies a font size change made in the settings panel.
     */
    public void setFontSize(int fontOffset) {
        setDefaultFontSize(fontSize + fontOffset);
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

    /**
     * What the page calls (window.Android). Calls come on a WebView thread and are passed to the
     * events on the UI thread.
     */
    private class PageInterface {

        @JavascriptInterface
        public void completedLoading() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (events != null)
                        events.completedLoading();
                }
            });
        }

        @JavascriptInterface
        public void fullscreen() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (events != null)
                        events.fullscreen();
                }
            });
        }

        /**
         * @param offsetY position in the page, in pixels, where the settings panel should open
         */
        @JavascriptInterface
        public void openSettings(final int offsetY) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (events != null)
                        events.openSettings(offsetY);
                }
            });
        }

        @JavascriptInterface
        public void saveFavorite() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (events != null)
                        events.saveFavorite(favorite);
                }
            });
        }

        @JavascriptInterface
        public void shareEmail() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (events != null)
                        events.shareEmail();
                }
            });
        }

        @JavascriptInterface
        public void delete() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (events != null)
                        events.delete();
                }
            });
        }
    }
}
