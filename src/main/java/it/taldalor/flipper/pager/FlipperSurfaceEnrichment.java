package it.taldalor.flipper.pager;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import it.taldalor.flipper.models.enrichments.Enrichment;

import java.util.Vector;

/**
 * Lays out and draws the enrichment areas of a surface's page(s).
 */
public final class FlipperSurfaceEnrichment {

    private FlipperSurfaceEnrichment() {
    }

    /**
     * Marks each laid-out enrichment area with the given paint, in page coordinates.
     */
    public static void draw(FlipperSurface surface, Canvas canvas, Paint paint) {
        drawAll(surface.getEnrichmentsPage1(), canvas, paint);
        if (!surface.isSinglePage())
            drawAll(surface.getEnrichmentsPage2(), canvas, paint);
    }

    /**
     * Turns each enrichment's page fractions into page coordinates, as FlipperSurface does for
     * geometries: page 1 areas relative to page_rect1, page 2 areas relative to page_rect2.
     */
    public static void resizeEnrichment(FlipperSurface surface) {
        resizeAll(surface.getEnrichmentsPage1(), surface.getPage_rect1());
        if (!surface.isSinglePage())
            resizeAll(surface.getEnrichmentsPage2(), surface.getPage_rect2());
    }

    private static void resizeAll(Vector<Enrichment> enrichments, Rect pageRect) {
        if (enrichments == null || pageRect == null)
            return;
        for (Enrichment enrichment : enrichments) {
            enrichment.setReal_width((int) (enrichment.getWidth() * pageRect.width()));
            enrichment.setReal_height((int) (enrichment.getHeight() * pageRect.height()));
            enrichment.setReal_x((int) (enrichment.getX() * pageRect.width()) + pageRect.left);
            enrichment.setReal_y((int) (enrichment.getY() * pageRect.height()) + pageRect.top);
        }
    }

    private static void drawAll(Vector<Enrichment> enrichments, Canvas canvas, Paint paint) {
        if (enrichments == null)
            return;
        for (Enrichment enrichment : enrichments) {
            if (enrichment.getReal_width() > 0 && enrichment.getReal_height() > 0) {
                canvas.drawRect(enrichment.getReal_x(), enrichment.getReal_y(),
                        enrichment.getReal_x() + enrichment.getReal_width(),
                        enrichment.getReal_y() + enrichment.getReal_height(), paint);
            }
        }
    }
}
