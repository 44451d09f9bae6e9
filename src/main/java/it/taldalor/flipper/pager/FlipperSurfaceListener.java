/*
 * Turns touch, tap, double-tap, scroll and pinch gestures on a FlipperSurface into changes to its
 * scale and X/Y offsets, and into open, pan and zoom callbacks. The constructor installs a raw
 * touch listener that reports a pan on finger release while zoomed; the detector callbacks
 * hit-test taps, toggle zoom on double tap, and move offsets through boundsGoto. State shared
 * between callbacks is the scaling flag (set from scale begin to scale end), the scale recorded at
 * finger down, and the scale recorded at pinch start. Animations run on new threads that step the
 * surface ten times with 20 ms sleeps and post invalidates.
 */
package it.taldalor.flipper.pager;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import it.taldalor.flipper.models.enrichments.Enrichment;
import it.taldalor.flipper.models.geometry.Geometry;

import java.util.Vector;

import timber.log.Timber;

public class FlipperSurfaceListener implements ScaleGestureDetector.OnScaleGestureListener,GestureDetector.OnDoubleTapListener,GestureDetector.OnGestureListener {

	private static final String TAG = "FlipperGestureListener";
	private FlipperSurface flipperSurface;
	/**
	 * True from onScaleBegin until onScaleEnd; the touch listener reads it to skip pan reporting
	 * during a pinch.
	 */
	private boolean scaling = false;
	/**
	 * Set on every scroll and cleared in this class only through setScrolling.
	 */
	private boolean scrolling = false;
	private static Paint gesture_paint_hollow_red;	
	private static Paint gesture_paint_black,gesture_paint_red,gesture_paint_text;
	/**
	 * Scale at pinch start; onScaleEnd compares the final scale with it to report zoom in or out.
	 * Reset to 1 when a double tap resets the surface.
	 */
	private float currentScale = 1f;
	
	/**
	 * Scale at the last ACTION_DOWN that found the surface above 1; it keeps its old value when a
	 * touch starts unzoomed.
	 */
	private float currentScaleZoomed = 0f;
	
	public FlipperSurfaceListener(FlipperSurface flipperSurface) {
		this.flipperSurface = flipperSurface;
		
		/* Listener di tocco per notificare il pan
		 */
		this.flipperSurface.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent e) {
				
				// Recording the scale at finger down lets ACTION_UP tell a drag from a pinch: down
				// at 2.5 and up at 2.5 reports onPan, while a pinch ending at 3.0 does not.
				if(e.getAction() == MotionEvent.ACTION_DOWN) {
					if(FlipperSurfaceListener.this.flipperSurface.getScale() > 1f) {
						currentScaleZoomed = FlipperSurfaceListener.this.flipperSurface.getScale();
					}	
				}
				
				if(e.getAction() == MotionEvent.ACTION_UP) {
					
					// Se è zoomato
					if( 
							/* Nessuna chiamata per zoom */
							(FlipperSurfaceListener.this.flipperSurface.getScale() == currentScaleZoomed) &&
							
							/* Scala maggiore di 1 */
							(FlipperSurfaceListener.this.flipperSurface.getScale() > 1f) &&	
							
							/* Non sta scalando */
							!FlipperSurfaceListener.this.scaling && 
							
							/* C'e' listener attivo */
							(FlipperSurfaceListener.this.flipperSurface.getFlipperSurfacePanListener() != null) 
					   ){
						
						/* Recupera i rettangoli effettivamente visibili */
						Rect[] rect = FlipperSurfaceListener.this.flipperSurface.getVisibleRects();
						
						/* Fa il pan sul rettangolo ora visibile */
						FlipperSurfaceListener.this.flipperSurface.getFlipperSurfacePanListener().onPan(rect);
					}
				
				}
				
				
				
				// Returning false leaves the event unconsumed, so the view still handles it
				// normally.
				return false;
			}
		});
	}
	
	
	static {
		// Paints are static, so every listener instance shares them.
		gesture_paint_hollow_red = new Paint();
		gesture_paint_hollow_red.setColor(Color.RED);
		gesture_paint_hollow_red.setStrokeWidth(10f);
		gesture_paint_hollow_red.setStyle(Paint.Style.STROKE);
		
		gesture_paint_red = new Paint();
		gesture_paint_red.setColor(Color.RED);
		gesture_paint_red.setStyle(Paint.Style.FILL_AND_STROKE);
		gesture_paint_red.setTextSize(50f);
		
		gesture_paint_black = new Paint();
		gesture_paint_black.setStrokeWidth(4f);
		gesture_paint_black.setColor(Color.BLACK);
		gesture_paint_black.setStyle(Paint.Style.STROKE);
		gesture_paint_black.setTextSize(50f);
		
		gesture_paint_text = new Paint();
		gesture_paint_text.setColor(Color.WHITE);
		gesture_paint_text.setStyle(Paint.Style.FILL);
		gesture_paint_text.setTextSize(50f);
	}


	//Tap
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Event coordinates are view pixels and are mapped to page coordinates first. Enrichments
		// are tested before geometries, and the first hit wins.
		Point real = getRealCoord(e.getX(), e.getY());
		Enrichment toOpen = checkEnrichment(real.x, real.y);
		if (toOpen != null) {
			this.flipperSurface.openEnrichment(toOpen);
			return true;
		}
		
		Geometry geometry = checkGeometrie(real.x, real.y);
		if (geometry != null) {
			this.flipperSurface.openGeometry(geometry);
			return true;
		}
		return false;
	}
	
	/**
	 * Page 1 is searched before page 2; a null list is skipped, and null is returned when no
	 * enrichment accepts the point.
	 */
	private Enrichment checkEnrichment(int x,int y) {
		if (this.flipperSurface.getEnrichmentsPage1() != null) {
			for (Enrichment enrichment :  this.flipperSurface.getEnrichmentsPage1()) {
				if (enrichment.checkClick(x, y)) return enrichment;
			}
		}
		if (this.flipperSurface.getEnrichmentsPage2() != null) {
			for (Enrichment enrichment :  this.flipperSurface.getEnrichmentsPage2()) {
				if (enrichment.checkClick(x, y)) return enrichment;
			}
		}

		return null;
	}

	/**
	 * Same search order and null handling as checkEnrichment, over the two geometry lists.
	 */
	private Geometry checkGeometrie(int x,int y) {
		if (this.flipperSurface.getGeometries1() != null) {
			for (Geometry geometrie :  this.flipperSurface.getGeometries1()) {
				if (geometrie.checkClick(x, y)) return geometrie;
			}
		}
		
		if (this.flipperSurface.getGeometries2() != null) {
			for (Geometry geometrie :  this.flipperSurface.getGeometries2()) {
				if (geometrie.checkClick(x, y)) return geometrie;
			}
		}
		return null;
	}
	

	//Punto reale preso divendolo per la scala
	private Point getRealCoord(float x, float y) {
		// Example: clip left 100, scale 2, tap at x 300 gives 100 + 300 / 2 = 250. The result is
		// truncated to int.
		Rect area = flipperSurface.getCanvas_clipbounds();
		x = area.left + (x / flipperSurface.getScale()); 
		y = area.top + (y / flipperSurface.getScale());
		
		return new Point((int)x,(int)y);
	}
	
	
	/* click di zoom */
	public boolean onDoubleTap(MotionEvent e) {
		// The exact test against 1f means a scale below 1 does nothing here. At 1 it animates to
		// 2.5 around the tapped point and notifies the zoom listener; above 1 it resets and
		// re-renders 250 ms later. Both paths return false.
		if(flipperSurface.getScale() == 1f) {
			animateAndScaleTo(getRealCoord(e.getX(), e.getY()), 2.5f);
			if(flipperSurface.getFlipperSurfaceZoomListener() != null) {
				flipperSurface.getFlipperSurfaceZoomListener().onOpenZoom();
			}
		}else if(flipperSurface.getScale() > 1f) {
			flipperSurface.resetSurface();
			currentScale = 1f;
			flipperSurface.postDelayed(new Runnable() {
				public void run() {
					flipperSurface.renderPatch();
				}
			}, 250);
		}
		return false;
	}

	/* Fa scrollare il canvas seguendo il mouse durante la premitura sul canavs */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		scrolling = true;
		
		// Dividing by scale converts finger pixels into page units, so a 100 px drag at scale 2
		// moves the offset by 50, against the direction of distanceX.
		float distanceXNL = distanceX/flipperSurface.getScale();
		float distanceYNL = distanceY/flipperSurface.getScale();
		
		boundsGoto(flipperSurface.getOffSetX() - distanceXNL, flipperSurface.getOffSetY() - distanceYNL,distanceXNL,distanceYNL);
		return true;
	}
	
	/* Lo fa camminare entro i bounds */
	private void boundsGoto(float gotoX, float gotoY,float offset_distanceX,float offset_distanceY) {
		// Each axis offset is written only when both of its edge flags hold. Expanded, the left
		// flag holds when canvas.left plus the distance is above 0 or the distance is positive.
		// Any exception is swallowed before the setters run, leaving offsets unchanged.
		try {

			Rect canvas_rect = flipperSurface.getCanvas_clipbounds();
			Rect page_rect = flipperSurface.getPage_rect_total();

			int destro_canvas = (int)(page_rect.left - canvas_rect.left - offset_distanceX);
			int sinistro_canvas = (int)(page_rect.right - canvas_rect.right  - offset_distanceX);
			int alto_canvas = (int)(page_rect.top - canvas_rect.top  - offset_distanceY);
			int basso_canvas = (int)(page_rect.bottom - canvas_rect.bottom - offset_distanceY);

			boolean limite_destro,limite_sinistro,limite_alto,limite_basso;
			limite_destro = destro_canvas - page_rect.left < 0 || offset_distanceX > 0 ? true : false;
			limite_sinistro = sinistro_canvas + page_rect.left > 0 || offset_distanceX < 0 ? true : false;

			limite_alto = alto_canvas - page_rect.top < 0 || offset_distanceY > 0 ? true : false;
			limite_basso = basso_canvas + page_rect.top > 0 || offset_distanceY < 0 ? true : false;

			if(limite_destro && limite_sinistro)  flipperSurface.setOffSetX(gotoX);
			if(limite_alto && limite_basso)  flipperSurface.setOffSetY(gotoY);

		}catch(Exception e) {

		} 
	}

	
	public void debugDrawScaled(Canvas canvas) {
		flipperSurface.postInvalidate();
	}
	
	public void debugDraw(Canvas canvas) {
		flipperSurface.postInvalidate();
	}
	
	private void drawText(Canvas canvas,String text,int x,int y) {
		canvas.drawText(text,x,y,gesture_paint_black);
		canvas.drawText(text,x,y,gesture_paint_text);
	}
	
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/* Scaling e scrolling */

	public boolean onScale(ScaleGestureDetector detector) {
	
		// The old scale is kept before setScale because the width ratio below needs both values.
		float scale = flipperSurface.getScale();
		/* Limita la scala tra 1 e 5 */
		float nuova_scala = Math.min(Math.max(flipperSurface.getScale() * detector.getScaleFactor(),FlipperSurface.MIN_ZOOM), FlipperSurface.MAX_ZOOM);	
	
		// The offset below follows the scale as set, so pinching on at a limit moves nothing.
		flipperSurface.setScale(nuova_scala);
		
		// The focus is mapped after setScale, so getRealCoord reads the scale at that point.
		Point rpoint = getRealCoord( detector.getFocusX(), detector.getFocusY());	
		Rect totale = flipperSurface.getPage_rect_total();

		// Distance of the focus from the page centre, shifted by the current offset.
		float data_x = rpoint.x + flipperSurface.getOffSetX() - totale.centerX();
		float data_y = rpoint.y + flipperSurface.getOffSetY() - totale.centerY();

		float attuale_w = (totale.width() * scale);
		float attuale_h = (totale.height() * scale);

		float nuovo_w =(totale.width() * nuova_scala);
		float nuovo_h = (totale.height() * nuova_scala);

		// This multiplies the distance by 1 minus the new-to-old size ratio. From scale 1 to 2
		// with data_x 100, the result is 100 - 100 / W * 2W = -100, so the offset moves by -100
		// before the bounds check.
		data_x = data_x - data_x / attuale_w * nuovo_w;
		data_y = data_y - data_y / attuale_h * nuovo_h;
		
		boundsGoto(flipperSurface.getOffSetX() + data_x, flipperSurface.getOffSetY() + data_y, data_x, data_y);
		
		flipperSurface.postInvalidate();
		return true;
	}

	/**
	 * Returning true keeps the detector delivering onScale for this gesture.
	 */
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		scaling = true;
		if(flipperSurface != null) {
			currentScale = flipperSurface.getScale();
		}
		return true;
	}

	/**
	 * The zoom listener receives the visible rects and whether the scale grew since onScaleBegin;
	 * the offsets are then pulled back inside the page. Exceptions are printed, not rethrown.
	 */
	public void onScaleEnd(ScaleGestureDetector detector) {
		scaling = false;
		try {
			
			

			if(flipperSurface != null && flipperSurface.getFlipperSurfaceZoomListener() != null){
				Rect[] visibleRect = flipperSurface.getVisibleRects();
				
				/* Zoom in */
				boolean zoomIn = flipperSurface.getScale() > currentScale ? true : false;
				flipperSurface.getFlipperSurfaceZoomListener().onZoomEnd(visibleRect,zoomIn);
			}
			
			returnToBounds();

		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same edge tests as boundsGoto with zero distance. Each failing edge snaps its axis
	 * to plus or minus half the hidden page size; the animation starts only if at least one edge
	 * failed.
	 */
	private void returnToBounds() {
		Rect canvas_rect = flipperSurface.getCanvas_clipbounds();
		Rect page_rect = flipperSurface.getPage_rect_total();

		int destro_canvas = page_rect.left - canvas_rect.left;
		int sinistro_canvas = page_rect.right - canvas_rect.right;
		int alto_canvas = page_rect.top - canvas_rect.top;
		int basso_canvas = page_rect.bottom - canvas_rect.bottom;

		boolean limite_destro,limite_sinistro,limite_alto,limite_basso;
		limite_destro = destro_canvas - page_rect.left < 0? true : false;
		limite_sinistro = sinistro_canvas + page_rect.left > 0? true : false;

		limite_alto = alto_canvas - page_rect.top < 0 ? true : false;
		limite_basso = basso_canvas + page_rect.top > 0 ? true : false;

		float offset_x = flipperSurface.getOffSetX();
		float offset_y = flipperSurface.getOffSetY();
		Rect page = flipperSurface.getPage_rect_total();
		
		// Example: page width 1000 at scale 2 gives (1000 - 500) / 2 = 250.
		float eccesso_x = ((page.width() - (page.width())/flipperSurface.getScale() ) / 2);
		float eccesso_y = ((page.height() - (page.height())/flipperSurface.getScale() )/ 2);

		if(!limite_destro) offset_x = eccesso_x;
		// If both horizontal edges fail, this later assignment wins and the offset becomes
		// -eccesso_x; the same holds for the bottom edge on Y.
		if(!limite_sinistro) offset_x = -eccesso_x;
		if(!limite_alto) offset_y = eccesso_y;
		if(!limite_basso) offset_y = -eccesso_y;
		
		Timber.e("AnimateTo: " + offset_x + " - " + offset_y);
		
		if(!limite_destro || !limite_basso || !limite_alto || !limite_sinistro){
			animateTo(offset_x, offset_y,true);
		}


	}

	/**
	 * Runs on a new thread: ten steps, each adding a tenth of the scale gap measured at the start
	 * and moving the offset a tenth of the way from p toward the page centre. From 1 to 2.5, each
	 * step adds 0.15, taking about 200 ms in total.
	 */
	private void animateAndScaleTo(final Point p, final float resulting_scale) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					float scala_attuale = flipperSurface.getScale();
					float delta_scala = (resulting_scale - scala_attuale) / 10;
					// Every call appends its target point, so this list grows with each double-tap
					// zoom.
					debug_points.add(p);
					Rect totale = flipperSurface.getPage_rect_total();

					float delta_x = (totale.centerX() - p.x ) / 10f;
					float delta_y =  (totale.centerY() - p.y ) / 10f;

					for(int i = 0 ; i < 10;i++){
						scala_attuale = flipperSurface.getScale();
						float scala_prossimo_passo = (scala_attuale + delta_scala);

						float offset_fixed_new_x = (delta_x + flipperSurface.getOffSetX());
						float offset_fixed_new_y = (delta_y + flipperSurface.getOffSetY());
						flipperSurface.setOffSetX(offset_fixed_new_x);
						flipperSurface.setOffSetY(offset_fixed_new_y);							
						flipperSurface.setScale(scala_prossimo_passo);
						
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
						}
					}

					// postInvalidate is valid from a non-UI thread, which is why it is used here.
					flipperSurface.postInvalidate();
					Timber.e("AnimateTo: Completata animazione  "+flipperSurface.getOffSetX() + ", " + flipperSurface.getOffSetY() + " SCALE: " + flipperSurface.getScale());
					flipperSurface.renderDelayed();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		t.start();
	}
	
	
	private void animateTo(final float x_finale,final float y_finale,final boolean renderOnComplete) {
		
		// The animate flag is raised before the thread starts and lowered only after the final
		// offsets are set.
		flipperSurface.setAnimate(true);		
		Thread t = new Thread() {
			@Override
			public void run() {
				float start_x = flipperSurface.getOffSetX();
				float start_y = flipperSurface.getOffSetY();

				// An axis whose start already equals its target is never written during the steps.
				boolean xSupp = (start_x != x_finale);
				boolean ySupp = (start_y != y_finale);

				float fattore  = (y_finale - start_y)/( x_finale - start_x);
				
				/* Considera il caso in cui sia indentico per un asse
				 * 
				 */
				float variazioneX = (x_finale  - start_x )/10f;
				float variazioneY = (y_finale - start_y)/10f;
				
				// When only Y changes, the steps run on Y instead of X.
				if((ySupp && !xSupp)){
					fattore = 0f;
				}

				// Steps 1 to 9 move partway, and the final position is set exactly afterwards.
				// Example: from (0,0) to (100,50), step 3 gives x 30 and y 15.
				for(int i = 1 ; i < 10;i++){
					// Step values are truncated to int, so intermediate positions land on whole
					// units.
					int x_attuale = (int) (start_x + (int)(i * variazioneX));//Applicazione delta su type di flottanti
					// On the line from the start to the target: y moves by the slope times x's move.
					int y_attuale = (int) (start_y + (x_attuale - start_x) * fattore);

					/* Per l'asse Y */
					if(ySupp && !xSupp){
						y_attuale = (int)(start_y + (int)(i * variazioneY));
						x_attuale = (int) (y_attuale * fattore);
					}


					if(xSupp){
						flipperSurface.setOffSetX(x_attuale);
					}
					if(ySupp) {
						flipperSurface.setOffSetY(y_attuale);
					}

					flipperSurface.postInvalidate();
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
					}
				}

				flipperSurface.setOffSetX(x_finale);
				flipperSurface.setOffSetY(y_finale);
				flipperSurface.postInvalidate();
				flipperSurface.setAnimate(false);

				if(renderOnComplete)
					flipperSurface.renderDelayed();
			}
		};
		t.start();
	}
	
	//debug
	private Vector<Point> debug_points = new Vector<Point>();
	private Vector<Rect> debug_rect = new Vector<Rect>();
	private Point debug_point = new Point();
	
	

	public boolean isScaling() {
		return scaling;
	}

	public boolean isScrolling() {
		return scrolling;
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}


	/**
	 * Lets outside code force or clear the flag that the touch listener checks before reporting a
	 * pan.
	 */
	public void setScaling(boolean scaling) {
		this.scaling = scaling;
	}

}
