package it.taldalor.flipper.models;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The bookmarked pages of the issue being read, as 0-based page indexes (the same index as
 * Timone.getPage and FlipperSurface.getRealPosition).
 */
public class Bookmark {

    private final Set<Integer> pages;

    public Bookmark(Collection<Integer> pages) {
        this.pages = pages != null ? new HashSet<>(pages) : new HashSet<Integer>();
    }

    public Set<Integer> getPages() {
        return Collections.unmodifiableSet(pages);
    }
}
