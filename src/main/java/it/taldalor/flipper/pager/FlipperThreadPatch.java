package it.taldalor.flipper.pager;

import android.graphics.Bitmap;
import android.graphics.Rect;

import it.taldalor.flipper.models.Page;
import it.taldalor.utility.PDFUtility;

import timber.log.Timber;

/**
 * Renders, from the page PDF(s), a sharp image of the part of each page that is visible at the
 * current scale, off the UI thread, and hands it to the surface on its UI thread as the patch
 * drawn over the low-resolution page. Starts on construction; an interrupted patch is dropped.
 */
public class FlipperThreadPatch extends Thread {

    private final FlipperSurface surface;

    public FlipperThreadPatch(FlipperSurface surface) {
        this.surface = surface;
        start();
    }

    @Override
    public void run() {
        // Copied at once (the UI thread updates the surface's rects while drawing), so both pages
        // are rendered for the same view state.
        Rect[] visible = surface.getVisibleRects();
        Rect visible1 = copy(visible[0]);
        Rect visible2 = copy(visible[1]);
        Rect pageRect1 = copy(surface.getPage_rect1());
        Rect pageRect2 = copy(surface.getPage_rect2());
        float scale = surface.getScale();

        if (visible1 != null && pageRect1 != null) {
            final Rect target = visible1;
            final Bitmap patch = render(surface.getPage1(), surface.getPathPDF1(), pageRect1, target, scale);
            if (patch != null) {
                if (isInterrupted()) {
                    patch.recycle();
                    return;
                }
                surface.post(new Runnable() {
                    @Override
                    public void run() {
                        surface.setPatch_bitmap1(patch, target);
                        surface.invalidate();
                    }
                });
            }
        }

        if (isInterrupted())
            return;

        if (!surface.isSinglePage() && visible2 != null && pageRect2 != null) {
            final Rect target = visible2;
            final Bitmap patch = render(surface.getPage2(), surface.getPathPDF2(), pageRect2, target, scale);
            if (patch != null) {
                if (isInterrupted()) {
                    patch.recycle();
                    return;
                }
                surface.post(new Runnable() {
                    @Override
                    public void run() {
                        surface.setPatch_bitmap2(patch, target);
                        surface.invalidate();
                    }
                });
            }
        }
    }

    private static Rect copy(Rect rect) {
        return rect != null ? new Rect(rect) : null;
    }

    /**
     * pageRect and visible are in the surface's page coordinates; PDFUtility wants the page size
     * and the patch relative to the page's top-left corner.
     */
    private Bitmap render(Page page, String pdfPath, Rect pageRect, Rect visible, float scale) {
        Rect img = new Rect(0, 0, pageRect.width(), pageRect.height());
        Rect patch = new Rect(visible);
        patch.offset(-pageRect.left, -pageRect.top);
        try {
            return PDFUtility.getPatch(page, pdfPath, img, patch, scale);
        } catch (OutOfMemoryError outOfMemoryError) {
            Timber.e(outOfMemoryError, "Patch render failed");
            return null;
        }
    }
}
