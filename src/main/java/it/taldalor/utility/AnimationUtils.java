/*
 * Static helpers that fade a view's opacity or slide it by animating its bottom margin, plus
 * dp/pixel conversion and a lookup of the theme's action bar height. Each animation method builds
 * an Animation, starts it on the view at once and returns it, so callers can still attach
 * listeners or cancel it. The margin animations cast the view's layout params to
 * RelativeLayout.LayoutParams, so the view must sit inside a RelativeLayout. The listener variant
 * of hideBottom reuses the timed one and only adds the end callback.
 */
package it.taldalor.utility;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class AnimationUtils extends android.view.animation.AnimationUtils {

    /**
     * Callback that the listener variant of hideBottom calls when its slide animation ends.
     */
    public interface AnimationUtilsEvents {
        void animationCompleted();
    }

    public static void rippleFeedback(View v) {
    }

    public static Animation fadeOut(View v) {
        return fadeOut(v, 250);
    }

    public static Animation fadeIn(View v) {
        return fadeIn(v, 250);
    }

    /**
     * Goes from opaque to fully transparent. Fill-after keeps the last frame drawn, so the view
     * stays invisible on screen while its visibility flag is left unchanged.
     */
    public static Animation fadeOut(View v, int time) {
        Animation a = new AlphaAnimation(1.0f, 0.0f);
        a.setInterpolator(new DecelerateInterpolator());
        a.setDuration(time);
        a.setFillAfter(true);
        v.startAnimation(a);

        return a;
    }

    public static Animation fadeIn(View v, int time) {
        // Starts from 30% opacity rather than zero, so the first frame shows the view partly faded
        // in.
        Animation a = new AlphaAnimation(0.3f, 1.0f);
        a.setInterpolator(new DecelerateInterpolator());
        a.setDuration(time);
        a.setFillAfter(true);
        v.startAnimation(a);

        return a;
    }

    public static Animation hideBottom(final View view, final double oldMargin) {
        return hideBottom(view, oldMargin, 250);
    }

    /**
     * Each frame sets the bottom margin to -oldMargin × progress, so the view moves down by
     * oldMargin. For example, with oldMargin 200 the margin is -100 halfway and -200 at the end.
     * The layout params are rewritten on every frame, so the layout is redone as it runs, unlike
     * the alpha fades.
     */
    public static Animation hideBottom(final View view, final double oldMargin, final long time) {
        Animation an = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
                p.bottomMargin = (int) (-oldMargin * (double) interpolatedTime);
                view.setLayoutParams(p);
            }
        };
        an.setDuration(time);
        view.startAnimation(an);

        return an;
    }

    /**
     * With a null event this behaves like the two-argument version. Otherwise
     * event.animationCompleted runs when the slide ends.
     */
    public static Animation hideBottom(final View view, final double oldMargin, final AnimationUtilsEvents event) {
        Animation an = hideBottom(view, oldMargin);

        if (event != null)
            an.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    event.animationCompleted();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        return an;
    }

    /**
     * Mirror of hideBottom over a fixed 250 ms: the margin goes from -oldMargin to 0. With
     * oldMargin 200 it is -200, then -100 halfway, then 0.
     */
    public static Animation showBottom(final View view, final double oldMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();

        Animation an = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
                p.bottomMargin = (int) (-oldMargin + ((double) interpolatedTime * oldMargin));
                view.setLayoutParams(p);
            }
        };
        an.setDuration(250);
        view.startAnimation(an);

        return an;
    }

    public static Animation showBottom(final View view, final double oldMargin, final int endMarginBottom) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();

        Animation an = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Same slide, shifted so that it ends at endMarginBottom. With endMarginBottom 16
                // and oldMargin 200 the margin runs from -184 to 16.
                p.bottomMargin = (int) ((double) endMarginBottom - oldMargin + ((double) interpolatedTime * oldMargin));
                view.setLayoutParams(p);
            }
        };
        an.setDuration(250);
        view.startAnimation(an);

        return an;
    }

    /**
     * Uses the system display metrics, not a context's. densityDpi/160 is the scale, so 300 px at
     * 480 dpi gives 100 dp. The result is rounded to a whole number even though it is returned as
     * a float.
     */
    public static float convertPixelsToDp(float px){
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return Math.round(dp);
    }

    public static float convertDpToPixel(float dp){
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }

    /**
     * Returns 0 when the theme does not resolve actionBarSize. Otherwise the resolved dimension is
     * converted to whole pixels with the context's display metrics.
     */
    public static int getActionBarHeight(Context context) {
        int height = 0;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            height = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
        }

        return height;
    }
}
