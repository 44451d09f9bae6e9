/*
 * Shows one page or a two-page spread of a Timone issue inside a RelativeLayout, with page-edge
 * margin strips, high-resolution patches, bookmark and enrichment overlays, and pinch-zoom and
 * pan. checkImageBitmap starts a FlipperThreadBitmap, and starts it again when a render-completed
 * broadcast arrives for either page. Once the page bitmaps are set and the layout size is known,
 * resizeImages fits them with getRect and maps geometries and enrichments onto the fitted rects.
 * onDraw applies the shared scale and offsets, records the part of each page on screen, and draws
 * the layers. When a gesture ends, renderPatch restarts a FlipperThreadPatch, and bitmaps passed
 * to setPatch_bitmap1/2 fade in through the static patch paint.
 */
package it.taldalor.flipper.pager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import it.taldalor.flipper.R;
import it.taldalor.flipper.download.ProgressDownload;
import it.taldalor.flipper.models.ArticleRaw;
import it.taldalor.flipper.models.Bookmark;
import it.taldalor.flipper.models.Favorite;
import it.taldalor.flipper.models.FlipperBookmark;
import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;
import it.taldalor.flipper.models.enrichments.Enrichment;
import it.taldalor.flipper.models.geometry.Geometry;
import it.taldalor.flipper.models.geometry.GeometryElement;
import it.taldalor.utility.SQLiteTimoneHelper;

import java.util.LinkedList;
import java.util.Vector;

import timber.log.Timber;

public class FlipperSurface extends RelativeLayout {

    /**
     * With the limit at 0, renderPatch starts a patch thread for every positive scale, including
     * the unzoomed MIN_ZOOM of 1.
     */
    public static final float RENDER_LIMIT = 0.0f;
    public static final float MAX_ZOOM = 5.0f;
    public static final float MIN_ZOOM = 1.0f;
    private static final String TAG = "FlipperSurface";
    protected static final boolean DEBUG = false;
    /**
     * Static, so one Paint and its alpha are shared by every surface: hide or fadeIn on any
     * instance changes how the patches of all instances draw.
     */
    private static Paint patch_paint;
    private static Paint debug_points;
    private static Paint debug_patch;
    /**
     * Decoded lazily by their getters, shared by all instances, and recycled only by
     * destroyImages.
     */
    private static Bitmap pageMarginLeft;
    private static Bitmap pageMarginRight;
    private static Paint bitmap_paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    static {
        debug_points = new Paint();
        debug_points.setColor(Color.BLUE);
        debug_patch = new Paint();
        debug_patch.setColor(Color.GREEN);
        debug_patch.setAlpha(50);
    }

    /**
     * When true only page1 is shown; otherwise page1 and page2 form a spread that starts at
     * realPosition.
     */
    private boolean singlePage;
    /**
     * 0-based index passed to timone.getPage; geometries and enrichments are looked up with
     * realPosition + 1, and its parity decides which side gets the margin strip.
     */
    private int realPosition;
    private int position;
    private Page page1;
    private Page page2;
    private Bitmap page_bitmap1;
    private Bitmap page_bitmap2;
    private Bitmap patch_bitmap1;
    private Bitmap patch_bitmap2;
    private Rect surface_rect;
    private Rect page_rect1;
    private Rect page_rect2;
    private Rect page_rect_total;
    private Rect patch_rect1;
    private Rect patch_rect2;
    /**
     * Filled in onDraw after scale and translate, so it holds the visible area in unscaled layout
     * coordinates, the same space as page_rect1/2.
     */
    private Rect canvas_clipbounds = new Rect();
    private Rect visible_rect1 = new Rect();
    private Rect visible_rect2 = new Rect();
    /**
     * Set by resizeImages once the page rects exist; onDraw draws pages and overlays only while it
     * is true.
     */
    private boolean loadingCompleted;
    /**
     * Applied after scaling about page_rect_total's center, so the offsets are in unscaled layout
     * pixels.
     */
    private float offSetX = 0;
    private float offSetY = 0;
    private float scale = MIN_ZOOM;
    private Timone timone;
    private boolean animate;
    private LinkedList<Geometry> geometries1 = null;
    private LinkedList<Geometry> geometries2 = null;
    private Vector<Enrichment> enrichmentsPage1;
    private Vector<Enrichment> enrichmentsPage2;
    private boolean hasBookmark;
    /**
     * Each render-completed broadcast for one of this surface's pages queues checkImageBitmap on
     * the view; that starts a new bitmap thread only if none is held or the last one ended in
     * error.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.e("Received SEND BOARDCAST Page: " + intent.getStringExtra("page"));
            post(new Runnable() {
                @Override
                public void run() {
                    checkImageBitmap();
                }
            });
        }
    };
    private Runnable hide = new Runnable() {
        @Override
        public void run() {
            getPatchPaint().setAlpha(0);
        }
    };
    private Rect margin_left_rect;
    private Rect margin_right_rect;
    /**
     * Raises the shared patch alpha by 10 every 5 ms; from 0 it climbs 0, 10, … 240, and since 240
     * + 20 exceeds 255 the next step jumps to 255 and stops rescheduling.
     */
    private Runnable fadeIn = new Runnable() {
        @Override
        public void run() {
            if (getPatchPaint().getAlpha() + 20 > 255) {
                getPatchPaint().setAlpha(255);
                handler.removeCallbacks(this);
            } else {
                getPatchPaint().setAlpha(getPatchPaint().getAlpha() + 10);
                handler.postDelayed(this, 5);
            }
            invalidate();
        }
    };
    /**
     * Created on the constructing thread; hide, fadeIn and delayed renders all run there in the
     * order they were posted.
     */
    private Handler handler = new Handler();
    /**
     * One listener serves both the scale and the gesture detector and holds the scaling/scrolling
     * flags that onTouchEvent reads and clears.
     */
    private FlipperSurfaceListener flipperGestureListener = new FlipperSurfaceListener(this);
    private ScaleGestureDetector detector;
    private GestureDetector doubleTapDetector;
    private FlipperThreadBitmap flipperThreadBitmap;
    private FlipperThreadPatch flipperThreadPatch;
    /**
     * Reused for every onPageCompleted call; its entries are fresh copies, so changes a listener
     * makes to them do not move page_rect1/2.
     */
    private Rect[] page_rects = new Rect[2];
    private IFlipperSurfaceClickListener surfaceClickListener;
    private IFlipperSurfaceZoomListener surfaceZoomListener;
    private IFlipperSurfacePanListener surfacePanListener;
    private IFlipperSurfacePageRenderedListener surfacePageRenderedListener;

    public FlipperSurface(Context context, Timone timone, int position, int realposition, boolean singlepage, IFlipperSurfaceClickListener surfaceClickListener) {
        super(context);
        // Quick scale is disabled, so a double-tap-and-drag does not zoom; double taps reach only
        // the GestureDetector.
        detector = new ScaleGestureDetector(context, flipperGestureListener);
        doubleTapDetector = new GestureDetector(context, flipperGestureListener);
        detector.setQuickScaleEnabled(false);
        this.timone = timone;

        realPosition = realposition;
        singlePage = singlepage;
        this.position = position;
        this.surfaceClickListener = surfaceClickListener;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        // The pages are resolved first because the broadcast action names are built from their
        // pgnum.
        page1 = timone.getPage(realPosition);
        if (!isSinglePage()) {
            page2 = timone.getPage(realPosition + 1);
        }

        IntentFilter filter = new IntentFilter();
        // The action is ACTION_RENDER_COMPLETED plus "_" plus the page number, so only completions
        // for this surface's pages reach the receiver.
        filter.addAction(ProgressDownload.ACTION_RENDER_COMPLETED + "_" + page1.getPgnum());

        if (!isSinglePage()) {
            filter.addAction(ProgressDownload.ACTION_RENDER_COMPLETED + "_" + page2.getPgnum());
        }
        context.registerReceiver(broadcastReceiver, filter);

        setBackgroundColor(Color.TRANSPARENT);

        checkImageBitmap();

        // Geometries and enrichments use 1-based page numbers, so the page at index realPosition
        // is number realPosition + 1.
        geometries1 = timone.getGeometries(realPosition + 1);
        if (!isSinglePage())
            geometries2 = timone.getGeometries(realPosition + 2);

        enrichmentsPage1 = timone.getPageEnrichments(realPosition + 1);
        if (!isSinglePage())
            enrichmentsPage2 = timone.getPageEnrichments(realPosition + 2);

    }

    /**
     * Returns to the unzoomed, unpanned state and drops both patches; they are recycled, so their
     * rects are nulled as well, which keeps onDraw from drawing recycled bitmaps.
     */
    public void resetSurface() {
        handler.post(hide);
        offSetX = 0;
        offSetY = 0;
        scale = MIN_ZOOM;
        if (flipperThreadPatch != null)
            flipperThreadPatch.interrupt();

        if (patch_bitmap1 != null) {
            patch_bitmap1.recycle();
            patch_bitmap1 = null;
        }

        if (patch_bitmap2 != null) {
            patch_bitmap2.recycle();
            patch_bitmap2 = null;
        }

        patch_rect1 = null;
        patch_rect2 = null;
        // Clears every queued runnable on this handler, including pending fadeIn steps and
        // renderDelayed calls.
        handler.removeCallbacksAndMessages(null);
        postInvalidate();
    }

    public Bitmap getPageMarginLeft() {
        // Decoded again after destroyImages has recycled and nulled the cached bitmap.
        if (pageMarginLeft == null)
            pageMarginLeft = BitmapFactory.decodeResource(getResources(), R.drawable.background_page_sx);
        return pageMarginLeft;
    }

    public Bitmap getPageMarginRight() {
        if (pageMarginRight == null)
            pageMarginRight = BitmapFactory.decodeResource(getResources(), R.drawable.background_page_dx);
        return pageMarginRight;
    }

    public boolean isSinglePage() {
        return singlePage;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // While animate is set the event is not consumed and returns false; exceptions from
            // the detectors are printed and also report the event as unhandled.
            if (!isAnimate()) {
                detector.onTouchEvent(event);
                doubleTapDetector.onTouchEvent(event);

                // On finger up after a pinch or scroll, both flags are cleared and a new patch
                // render starts for the resulting zoom and pan.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (flipperGestureListener.isScaling() || flipperGestureListener.isScrolling()) {
                        flipperGestureListener.setScaling(false);
                        flipperGestureListener.setScrolling(false);
                        renderPatch();
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void renderDelayed() {
        // Runs renderPatch 50 ms later on the surface handler; resetSurface cancels it if it has
        // not yet run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                renderPatch();
            }
        }, 50);
    }

    public void renderPatch() {
        if (scale > RENDER_LIMIT) {
            // At most one patch thread is referenced: any current one is interrupted and replaced
            // by a new one built with this surface.
            if (flipperThreadPatch != null) {
                flipperThreadPatch.interrupt();
                flipperThreadPatch = null;
            }
            flipperThreadPatch = new FlipperThreadPatch(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers paint in order: pages, margin strips, patches faded by the patch paint alpha,
        // then bookmark and enrichments on top.
        canvas.save();

        if (loadingCompleted) {
            // Scaling pivots on the center of the fitted pages, so zoom stays centered on the page
            // or spread before the pan offsets apply.
            canvas.scale(scale, scale, page_rect_total.centerX(), page_rect_total.centerY());
            canvas.translate(offSetX, offSetY);
            canvas.getClipBounds(canvas_clipbounds);
            // A missing or recycled page1 bitmap clears both page bitmaps and loadingCompleted and
            // asks checkImageBitmap for new ones; nothing more is drawn from the pages until
            // resizeImages sets loadingCompleted again.
            if (page_bitmap1 != null && !page_bitmap1.isRecycled()) {
                canvas.drawBitmap(page_bitmap1, null, page_rect1, getBitmap_paint());
                if (!singlePage && page_bitmap2 != null && !page_bitmap2.isRecycled())
                    canvas.drawBitmap(page_bitmap2, null, page_rect2, getBitmap_paint());
            } else {
                page_bitmap1 = null;
                page_bitmap2 = null;
                loadingCompleted = false;
                checkImageBitmap();
            }

            if (getPageMarginLeft() != null && margin_left_rect != null)
                canvas.drawBitmap(getPageMarginLeft(), null, margin_left_rect, getBitmap_paint());

            if (getPageMarginRight() != null && margin_right_rect != null)
                canvas.drawBitmap(getPageMarginRight(), null, margin_right_rect, getBitmap_paint());

            if (patch_bitmap1 != null && patch_rect1 != null)
                canvas.drawBitmap(patch_bitmap1, null, patch_rect1, getPatchPaint());

            if (patch_bitmap2 != null && patch_rect2 != null)
                canvas.drawBitmap(patch_bitmap2, null, patch_rect2, getPatchPaint());

            FlipperSurfaceBookmark.draw(this, canvas);
            FlipperSurfaceEnrichment.draw(this, canvas, debug_patch);
        }

        // Runs every frame, loaded or not. Example: clip (200,100,700,400) and page_rect1
        // (100,0,500,600) give visible_rect1 (200,100,500,400); no overlap replaces it with an
        // empty Rect, which getVisibleRects reports as null.
        if (visible_rect1 != null && canvas_clipbounds != null && page_rect1 != null)
            if (!visible_rect1.setIntersect(canvas_clipbounds, page_rect1)) visible_rect1 = new Rect();

        if (visible_rect2 != null && canvas_clipbounds != null && page_rect2 != null && !isSinglePage())
            if (!visible_rect2.setIntersect(canvas_clipbounds, page_rect2)) visible_rect2 = new Rect();

        // Drawn before restore, so in the scaled page space; debugDraw below runs after restore,
        // in screen space.
        flipperGestureListener.debugDrawScaled(canvas);

        super.onDraw(canvas);

        canvas.restore();

        flipperGestureListener.debugDraw(canvas);
    }

    public boolean isHasBookmark() {
        return hasBookmark;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public float getOffSetX() {
        return offSetX;
    }

    public float getOffSetY() {
        return offSetY;
    }

    public void setOffSetX(float offSetX) {
        this.offSetX = offSetX;
    }

    public void setOffSetY(float offSetY) {
        this.offSetY = offSetY;
    }

    public void updateBookmark(Bookmark bookmark) {
        // A spread counts as bookmarked if either of its two pages is.
        hasBookmark = FlipperBookmark.pageIsBookmark(bookmark, getRealPosition());
        if (!isSinglePage())
            hasBookmark = hasBookmark || FlipperBookmark.pageIsBookmark(bookmark, getRealPosition() + 1);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first changed layout records surface_rect and fits the pages; later size
        // changes keep the first fit.
        if (changed && surface_rect == null) {
            surface_rect = new Rect(l, t, r, b);
            resizeImages();
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Matches the registration in the constructor.
        getContext().unregisterReceiver(broadcastReceiver);
        super.onDetachedFromWindow();
    }

    public Timone getTimone() {
        return timone;
    }

    private void checkImageBitmap() {
        // A thread that reports an error completion is dropped so a new one can start; while a
        // thread is still held and not in error, calls do nothing.
        if (flipperThreadBitmap != null && flipperThreadBitmap.isErrorCompleted())
            flipperThreadBitmap = null;

        if (flipperThreadBitmap == null)
            flipperThreadBitmap = new FlipperThreadBitmap(this);

    }

    /**
     * Pages are fitted only when the needed bitmaps exist: page1 for a single page, both for a
     * spread. Geometries and enrichments are resized on every call, even before surface_rect is
     * known.
     */
    public void resizeImages() {
        if (surface_rect != null) {
            if (page_bitmap1 != null && isSinglePage()) {
                page_rect_total = page_rect1 = (Rect) getRect(page_bitmap1, null, surface_rect);
                loadingCompleted = true;

                if (surfacePageRenderedListener != null) {
                    page_rects[0] = new Rect(page_rect1);
                    page_rects[1] = new Rect(page_rect2);
                    surfacePageRenderedListener.onPageCompleted(page_rects, realPosition);
                }
            } else if (page_bitmap1 != null && page_bitmap2 != null && !isSinglePage()) {
                Rect[] rect = (Rect[]) getRect(page_bitmap1, page_bitmap2, surface_rect);
                page_rect_total = rect[0];
                page_rect1 = rect[1];
                page_rect2 = rect[2];
                loadingCompleted = true;
                if (surfacePageRenderedListener != null) {
                    page_rects[0] = new Rect(page_rect1);
                    page_rects[1] = new Rect(page_rect2);
                    surfacePageRenderedListener.onPageCompleted(page_rects, realPosition);
                }
            }

            // Margin strips are getFlipperMarginSize wide: on the left of page1 when realPosition
            // is odd; on the right of page1 when it is even, otherwise on the right of page2 when
            // realPosition + 1 is even.
            if (page_rect1 != null && drawMarginLeft())
                margin_left_rect = new Rect((int) (page_rect1.left - getFlipperMarginSize()), page_rect1.top, page_rect1.left, page_rect1.bottom);

            if (page_rect1 != null && drawMarginRight(realPosition))
                margin_right_rect = new Rect(page_rect1.right, page_rect1.top, (int) (page_rect1.right + getFlipperMarginSize()), page_rect1.bottom);
            else if (drawMarginRight(realPosition + 1) && page_rect2 != null)
                margin_right_rect = new Rect(page_rect2.right, page_rect2.top, (int) (page_rect2.right + getFlipperMarginSize()), page_rect2.bottom);

        }

        resizeGeometries();
        FlipperSurfaceEnrichment.resizeEnrichment(this);
    }

    public Vector<Enrichment> getEnrichmentsPage2() {
        return enrichmentsPage2;
    }

    public Vector<Enrichment> getEnrichmentsPage1() {
        return enrichmentsPage1;
    }

    /**
     * Geometry coordinates are fractions of the page size. Example: x 0.25 on a page1 rect 400
     * wide with left 100 gives real_x 0.25 × 400 + 100 = 200.
     */
    private void resizeGeometries() {
        if (page_rect_total != null) {
            if (geometries1 != null && page_rect1 != null) {
                for (Geometry geometry : geometries1) {

                    geometry.setReal_height((int) (geometry.getHeight() * page_rect1.height()));
                    geometry.setReal_width((int) (geometry.getWidth() * page_rect1.width()));
                    // Page1 is offset by page_rect_total's corner, which getRect places at the
                    // same left and top as page_rect1.
                    geometry.setReal_x((int) (geometry.getX() * page_rect1.width()) + page_rect_total.left);
                    geometry.setReal_y((int) (geometry.getY() * page_rect1.height()) + page_rect_total.top);
                }
            }

            if (geometries2 != null && page_rect2 != null && page_rect1 != null) {
                for (Geometry geometry : geometries2) {
                    geometry.setReal_height((int) (geometry.getHeight() * page_rect2.height()));
                    geometry.setReal_width((int) (geometry.getWidth() * page_rect2.width()));
                    geometry.setReal_x((int) (geometry.getX() * page_rect2.width()) + page_rect2.left);
                    geometry.setReal_y((int) (geometry.getY() * page_rect2.height()) + page_rect2.top);
                }
            }
        }

    }

    private boolean drawMarginLeft() {
        // An odd realPosition puts the margin strip on the page's left edge; drawMarginRight is
        // true for even values.
        return realPosition % 2 == 1;
    }

    private boolean drawMarginRight(int position) {
        return position % 2 == 0;
    }

    // Fits the bitmap(s) into the surface; returns a Rect for one page, or {total, left, right} for two.
    private Object getRect(Bitmap bitmap1, Bitmap bitmap2, Rect surface_rect) {

        // Example for a spread with a 20 px margin, a 1000×600 surface and two 400×600 bitmaps:
        // frame is 960×600 and the combined bitmap is 800×600.
        double margin_total_width = isSinglePage() ? getFlipperMarginSize() : getFlipperMarginSize() * 2;
        double margin_left_width = realPosition % 2 == 1 ? getFlipperMarginSize() : 0;

        double frame_width = surface_rect.width() - margin_total_width;
        double frame_height = surface_rect.height();

        double height1 = (double) bitmap1.getHeight();
        double width_total_bitmap = (double) bitmap1.getWidth();

        if (bitmap2 != null)
            width_total_bitmap += (double) bitmap2.getWidth();

        // Fit to width first: 960 / 800 × 600 = 720 is taller than 600, so it refits to height,
        // giving 800×600.
        double new_height = frame_width / width_total_bitmap * height1;

        double new_width = frame_width;

        if (new_height > frame_height) {
            new_width = frame_height / height1 * width_total_bitmap;
            new_height = frame_height;
        }

        double top = (frame_height - new_height) / 2;

        // Centering leaves (960 − 800) / 2 = 80, plus the 20 px left margin when realPosition is
        // odd, so left is 100.
        double left = ((frame_width - new_width) / 2) + margin_left_width;

        Rect rect_total;

        // For a single page in portrait, even pages sit flush left with the strip after them, and
        // odd pages are pushed right, ending at the frame edge plus the margin.
        if (singlePage && getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

            left = drawMarginRight(realPosition) ? 0 : left;
            if (drawMarginLeft())
                left = frame_width - new_width + getFlipperMarginSize();

        }

        String pgnum = page1.getPgnum();

        Timber.d("PAGE: " + pgnum + " SURFACE - WIDTH: " + (int) frame_width + " HEIGHT: " + (int) frame_height + " NEW - WIDTH: " + (int) new_width + " HEIGHT: " + (int) new_height + " OLD - WIDTH: " + (int) width_total_bitmap + " HEIGHT: " + (int) height1);

        int int_left = (int) left;
        int int_top = (int) top;
        rect_total = new Rect(int_left, int_top, (int) new_width + int_left, (int) new_height + int_top);

        if (bitmap2 != null) {
            // The total width is split in half whatever the bitmaps' own widths; with 800 the page
            // rects are (100,0,500,600) and (500,0,900,600).
            int divider = (int) (rect_total.width() / 2.0);
            Rect rect1 = new Rect(int_left, int_top, int_left + divider, rect_total.height() + int_top);
            Rect rect2 = new Rect(int_left + divider, int_top, int_left + divider * 2, rect_total.height() + int_top);

            return new Rect[]{rect_total, rect1, rect2};
        }

        return rect_total;
    }

    /**
     * Decodes the page's low-resolution image file only when no bitmap is passed in; otherwise it
     * returns null. On OutOfMemoryError it requests a redraw and throws a new OutOfMemoryError.
     */
    public Bitmap getBitmap(Page p, Bitmap page_bitmap) throws OutOfMemoryError {
        Bitmap temp = null;
        String path = null;
        if (page_bitmap == null && p != null) {
            path = p.getPathLow(timone.getPathFolderVersion(getContext()));
            Timber.e("PATH TEMP: " + path + " PAGE: " + p.getPgnum());
            try {
                temp = BitmapFactory.decodeFile(path);
            } catch (OutOfMemoryError outOfMemoryError) {
                postInvalidate();
                throw new OutOfMemoryError();
            }
        }

        Timber.e("PAGE BITMAP: " + page_bitmap + " PATH: " + path + " PAGE: " + p.getPgnum());
        return temp;
    }

    public int getPosition() {
        return position;
    }

    public int getRealPosition() {
        return realPosition;
    }

    public Rect getPage_rect_total() {
        return page_rect_total;
    }

    public Rect getVisible_rect1() {
        return visible_rect1;
    }

    public Rect getVisible_rect2() {
        return visible_rect2;
    }

    /**
     * An entry is null when that page has no visible area in the last drawn frame; for a single
     * page visible_rect2 is never updated.
     */
    public Rect[] getVisibleRects() {
        Rect r1 = getVisible_rect1();
        Rect r2 = getVisible_rect2();
        Rect[] array = new Rect[2];
        if (r1.width() != 0 && r1.height() != 0)
            array[0] = r1;
        if (r2.width() != 0 && r2.height() != 0)
            array[1] = r2;
        return array;
    }

    public Rect getPage_rect1() {
        return page_rect1;
    }

    public Rect getPage_rect2() {
        return page_rect2;
    }

    public Page getPage1() {
        return page1;
    }

    public Page getPage2() {
        return page2;
    }

    public String getPathPDF1(){
        return page1.getPathPDF(timone.getPathFolderVersion(getContext()));
    }

    public String getPathPDF2(){
        return page2.getPathPDF(timone.getPathFolderVersion(getContext()));
    }

    public void setPatch_bitmap1(Bitmap patch_bitmap1) {
        this.patch_bitmap1 = patch_bitmap1;
    }

    public void setPatch_bitmap2(Bitmap patch_bitmap2) {
        this.patch_bitmap2 = patch_bitmap2;
    }

    /**
     * When no page-1 patch is held, the alpha is hidden and fadeIn restarts; hide is posted before
     * fadeIn, so the fade starts from 0. A null bitmap keeps the current patch and rect.
     */
    public void setPatch_bitmap1(Bitmap patch_bitmap1, Rect rect) {
        if (this.patch_bitmap1 == null) {
            hidePatch();
            handler.removeCallbacks(fadeIn);
            handler.post(fadeIn);
        }

        if (patch_bitmap1 != null) {
            this.patch_bitmap1 = patch_bitmap1;
            this.patch_rect1 = rect;
        }
    }

    /**
     * No fade is started here; patch 2 follows whatever alpha patch 1's fade has set, since the
     * paint is shared.
     */
    public void setPatch_bitmap2(Bitmap patch_bitmap2, Rect rect) {
        if (patch_bitmap2 != null) {
            this.patch_bitmap2 = patch_bitmap2;
            this.patch_rect2 = rect;
        }
    }

    public void hidePatch() {
        handler.post(hide);
    }

    public Rect getCanvas_clipbounds() {
        return canvas_clipbounds;
    }

    public boolean isAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public LinkedList<Geometry> getGeometries2() {
        return geometries2;
    }

    public LinkedList<Geometry> getGeometries1() {
        return geometries1;
    }

    /**
     * The enrichment's page is a 1-based number in a string. If parsing or getItem fails, the
     * listener is still called, with page or message left null.
     */
    public void openEnrichment(Enrichment enrinchment) {
        if (enrinchment != null && surfaceClickListener != null) {
            String message = null;
            Page page = null;
            try {
                page = timone.getPage(Integer.parseInt(enrinchment.getPage()) - 1);
                message = enrinchment.getItem(0).getUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            surfaceClickListener.onEnrichmentClicked(enrinchment, message, page);
        }
    }

    /**
     * Jump geometries are ignored. Others are cast to GeometryElement, their article is loaded
     * from SQLite by id, wrapped in a Favorite and passed on with the 0-based page.
     */
    public void openGeometry(Geometry geometry) {
        if (!geometry.isJump() && surfaceClickListener != null) {
            String id = String.valueOf(((GeometryElement) geometry).getArticleId());
            Page page = timone.getPage(geometry.getPage() - 1);

            ArticleRaw articleRaw = SQLiteTimoneHelper.loadArticle(timone.getPathSQLite(getContext()), Integer.parseInt(id));
            Favorite favorite = Favorite.parseFavorite(getContext(), timone, page, articleRaw);

            surfaceClickListener.onArticleClicked(favorite, timone, page);
        }
    }

    /**
     * Created lazily with alpha 0, so patches stay invisible until fadeIn raises the alpha.
     */
    public static Paint getPatchPaint() {
        if (patch_paint == null) {
            patch_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            patch_paint.setAlpha(0);
        }
        return patch_paint;
    }

    public static Paint getBitmap_paint() {
        if (bitmap_paint == null) {
            bitmap_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        }
        return bitmap_paint;
    }

    public Bitmap getPage_bitmap2() {
        return page_bitmap2;
    }

    public Bitmap getPage_bitmap1() {
        return page_bitmap1;
    }

    public void setPage_bitmap1(Bitmap page_bitmap1) {
        this.page_bitmap1 = page_bitmap1;
    }

    public void setPage_bitmap2(Bitmap page_bitmap2) {
        this.page_bitmap2 = page_bitmap2;
    }

    public Bitmap getPatch_bitmap2() {
        return patch_bitmap2;
    }

    public Bitmap getPatch_bitmap1() {
        return patch_bitmap1;
    }

    /**
     * Only stops the two threads; the receiver is unregistered on detach, and bitmaps are not
     * recycled here.
     */
    public void destroy() {
        if (flipperThreadBitmap != null) {
            flipperThreadBitmap.interrupt();
            flipperThreadBitmap = null;
        }

        if (flipperThreadPatch != null) {
            flipperThreadPatch.interrupt();
            flipperThreadPatch = null;
        }
    }

    /**
     * Static, so it affects every surface; the margin getters decode the images again on their
     * next call.
     */
    public static void destroyImages() {
        if (pageMarginLeft != null) {
            pageMarginLeft.recycle();
            pageMarginLeft = null;
        }

        if (pageMarginRight != null) {
            pageMarginRight.recycle();
            pageMarginRight = null;
        }
    }

    private float getFlipperMarginSize() {
        // Read from resources on each call, already converted to pixels by getDimension.
        return getContext().getResources().getDimension(R.dimen.image_left_margin_width);
    }

    public void setFlipperSurfaceClickListener(IFlipperSurfaceClickListener surfaceClickistener) {
        this.surfaceClickListener = surfaceClickistener;
    }

    public IFlipperSurfaceClickListener getFlipperSurfaceClickListener() {
        return surfaceClickListener;
    }

    public void setFlipperSurfaceZoomListener(IFlipperSurfaceZoomListener surfaceZoomListener) {
        this.surfaceZoomListener = surfaceZoomListener;
    }

    public IFlipperSurfaceZoomListener getFlipperSurfaceZoomListener() {
        return surfaceZoomListener;
    }

    public void setFlipperSurfacePanListener(IFlipperSurfacePanListener surfacePanListener) {
        this.surfacePanListener = surfacePanListener;
    }

    public IFlipperSurfacePanListener getFlipperSurfacePanListener() {
        return surfacePanListener;
    }

    public IFlipperSurfacePageRenderedListener getFlipperSurfacePageRenderedListener() {
        return surfacePageRenderedListener;
    }

    public void setFlipperSurfacePageRenderedListener(IFlipperSurfacePageRenderedListener surfacePageRenderedListener) {
        this.surfacePageRenderedListener = surfacePageRenderedListener;
    }
}
