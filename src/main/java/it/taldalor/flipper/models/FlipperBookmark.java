package it.taldalor.flipper.models;

/**
 * Bookmark checks used by the flipper.
 */
public final class FlipperBookmark {

    private FlipperBookmark() {
    }

    /**
     * @param realPosition 0-based page index
     * @return true when the page at realPosition is bookmarked; false for a null bookmark
     */
    public static boolean pageIsBookmark(Bookmark bookmark, int realPosition) {
        return bookmark != null && bookmark.getPages().contains(realPosition);
    }
}
