package it.taldalor.flipper.pager;

import android.graphics.Rect;

/**
 * Pan on a zoomed FlipperSurface.
 */
public interface IFlipperSurfacePanListener {

    /**
     * @param visibleRects visible part of page 1 and page 2 (see FlipperSurface.getVisibleRects)
     */
    void onPan(Rect[] visibleRects);
}
