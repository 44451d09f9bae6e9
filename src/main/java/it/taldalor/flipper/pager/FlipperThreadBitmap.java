package it.taldalor.flipper.pager;

import android.graphics.Bitmap;

import timber.log.Timber;

/**
 * Decodes the low-resolution image(s) of a surface's page(s) off the UI thread, then hands them to
 * the surface on its UI thread and lays them out. Starts on construction.
 * <p>
 * It ends "with error" when an image is not there yet (not rendered) or could not be decoded; the
 * surface then starts a new one on the next render-completed broadcast.
 */
public class FlipperThreadBitmap extends Thread {

    private final FlipperSurface surface;
    private volatile boolean errorCompleted = false;

    public FlipperThreadBitmap(FlipperSurface surface) {
        this.surface = surface;
        start();
    }

    public boolean isErrorCompleted() {
        return errorCompleted;
    }

    @Override
    public void run() {
        Bitmap bitmap1;
        Bitmap bitmap2 = null;
        try {
            // getBitmap decodes only when the surface has no bitmap yet, and returns null otherwise.
            bitmap1 = surface.getBitmap(surface.getPage1(), surface.getPage_bitmap1());
            if (!surface.isSinglePage())
                bitmap2 = surface.getBitmap(surface.getPage2(), surface.getPage_bitmap2());
        } catch (OutOfMemoryError outOfMemoryError) {
            Timber.e(outOfMemoryError, "Page bitmap decode failed");
            errorCompleted = true;
            return;
        }

        if (isInterrupted()) {
            recycle(bitmap1);
            recycle(bitmap2);
            return;
        }

        boolean missing1 = bitmap1 == null && surface.getPage_bitmap1() == null;
        boolean missing2 = !surface.isSinglePage() && bitmap2 == null && surface.getPage_bitmap2() == null;

        final Bitmap loaded1 = bitmap1;
        final Bitmap loaded2 = bitmap2;
        if (loaded1 != null || loaded2 != null) {
            surface.post(new Runnable() {
                @Override
                public void run() {
                    if (loaded1 != null)
                        surface.setPage_bitmap1(loaded1);
                    if (loaded2 != null)
                        surface.setPage_bitmap2(loaded2);
                    surface.resizeImages();
                    surface.invalidate();
                }
            });
        }

        if (missing1 || missing2)
            errorCompleted = true;
    }

    private static void recycle(Bitmap bitmap) {
        if (bitmap != null)
            bitmap.recycle();
    }
}
