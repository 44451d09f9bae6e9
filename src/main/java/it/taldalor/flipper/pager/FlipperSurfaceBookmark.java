package it.taldalor.flipper.pager;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * Draws the bookmark ribbon on a surface whose page (or one of whose two pages) is bookmarked.
 */
public final class FlipperSurfaceBookmark {

    private static final Paint RIBBON_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        RIBBON_PAINT.setColor(Color.RED);
        RIBBON_PAINT.setStyle(Paint.Style.FILL);
    }

    private FlipperSurfaceBookmark() {
    }

    /**
     * Drawn in page coordinates (inside the surface's zoom transform): a ribbon hanging from the
     * top edge near the right corner of the pages, sized on the pages' width.
     */
    public static void draw(FlipperSurface surface, Canvas canvas) {
        Rect pages = surface.getPage_rect_total();
        if (!surface.isHasBookmark() || pages == null || pages.isEmpty())
            return;

        float width = Math.max(pages.width() / 30f, 8f);
        float height = width * 2.5f;
        float right = pages.right - width;
        float left = right - width;
        float top = pages.top;

        Path ribbon = new Path();
        ribbon.moveTo(left, top);
        ribbon.lineTo(right, top);
        ribbon.lineTo(right, top + height);
        ribbon.lineTo((left + right) / 2f, top + height - width / 2f);
        ribbon.lineTo(left, top + height);
        ribbon.close();
        canvas.drawPath(ribbon, RIBBON_PAINT);
    }
}
