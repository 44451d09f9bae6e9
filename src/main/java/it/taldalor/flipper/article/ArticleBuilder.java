/*
 * Builds "javascript:" strings that call functions on a page-side dsh object, and logs each string
 * through Timber before returning it. Booleans and ints are concatenated as bare literals; for
 * example, getChangeFontSize(14) gives "javascript:dsh.changeFontSize(14);". getLoadArticle is the
 * only builder that passes structured data, by inserting the JSON that createArticleObject
 * produces from a Favorite.
 */
package it.taldalor.flipper.article;

import it.taldalor.flipper.models.Favorite;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ArticleBuilder {
    private static final String TAG = "ArticleBuilder";


    public static String getLoadArticle(Favorite mFavorite, int fontSize) {
        // The JSON text is a valid JavaScript object literal, so it can be inserted as the first
        // argument; the second argument is always an empty string literal, followed by the font
        // size.
        String result = "javascript:dsh.setArticolo(" + createArticleObject(mFavorite).toString() + ", '', " + fontSize + ");";
        Timber.d("getLoadArticle " + result);
        return result;
    }

    public static String getChangeFontSize(int fontSize) {
        String result = "javascript:dsh.changeFontSize(" + fontSize + ");";
        Timber.d("getChangeFontSize " + result);
        return result;
    }

    public static String setFavorite(Favorite mFavorite) {
        // Sends the archive state; a Favorite whose isInArchive is true yields
        // "javascript:dsh.setFavourite(true);".
        String result = "javascript:dsh.setFavourite(" + mFavorite.isInArchive() + ");";
        Timber.d("setFavorite " + result);
        return result;
    }

    public static String setSettings(boolean setSettings) {
        String result = "javascript:dsh.setSettings(" + setSettings + ");";
        Timber.d("setSpeaking" + result);
        return result;
    }

    public static String setSpeaking(boolean isSpeaking) {
        String result = "javascript:dsh.setAudio(" + isSpeaking + ");";
        Timber.d("setSpeaking" + result);
        return result;
    }


    /**
     * Maps the Favorite's getters onto fixed keys; for example, the issue description goes under
     * "issue_date". With org.json, a null value removes the key, so the resulting object may have
     * fewer keys.
     */
    public static JSONObject createArticleObject(Favorite mFavorite) {
        JSONObject object = null;
        try {
            // The object is assigned before any put, so a JSONException still returns a partly
            // filled object rather than null.
            object = new JSONObject();
            object.put("issue_date", mFavorite.getIssue_description());
            object.put("subhead", mFavorite.getSubhead());
            object.put("subheading", mFavorite.getSubheading());
            object.put("headline", mFavorite.getHeadline());
            object.put("section", mFavorite.getSection());
            object.put("signature", mFavorite.getSignature());
            object.put("text", mFavorite.getText());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static String hideFavouriteButton() {
        String result = "javascript:dsh.hideFavouriteButton();";
        Timber.d("hideFavouriteButton " + result);
        return result;
    }

    public static String showTrashButton() {
        String result = "javascript:dsh.showTrashButton();";
        Timber.d("showTrashButton " + result);
        return result;
    }

    public static String setFullScreen(boolean isFullScreen) {
        String result = "javascript:dsh.setFullscreen(" + isFullScreen + ");";
        Timber.d("setFullscreen " + result);
        return result;
    }

    public static String setEmail(boolean isEmail) {
        String result = "javascript:dsh.setMail(" + isEmail + ");";
        Timber.d("setMail " + result);
        return result;
    }

    public static String setTrash(boolean isTrashed) {
        String result = "javascript:dsh.setTrash(" + isTrashed + ");";
        Timber.d("setTrash " + result);
        return result;
    }
}
