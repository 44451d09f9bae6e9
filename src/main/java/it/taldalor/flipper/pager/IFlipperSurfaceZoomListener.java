package it.taldalor.flipper.pager;

import android.graphics.Rect;

/**
 * Zoom on a FlipperSurface.
 */
public interface IFlipperSurfaceZoomListener {

    /**
     * A double tap zoomed in from scale 1.
     */
    void onOpenZoom();

    /**
     * A pinch ended.
     *
     * @param visibleRects visible part of page 1 and page 2 (see FlipperSurface.getVisibleRects)
     * @param zoomIn       true when the scale grew during the pinch
     */
    void onZoomEnd(Rect[] visibleRects, boolean zoomIn);
}
