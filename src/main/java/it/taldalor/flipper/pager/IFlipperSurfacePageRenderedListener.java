package it.taldalor.flipper.pager;

import android.graphics.Rect;

/**
 * The page images of a FlipperSurface are laid out.
 */
public interface IFlipperSurfacePageRenderedListener {

    /**
     * @param pageRects    copies of the rects of page 1 and page 2
     * @param realPosition 0-based index of the surface's first page
     */
    void onPageCompleted(Rect[] pageRects, int realPosition);
}
