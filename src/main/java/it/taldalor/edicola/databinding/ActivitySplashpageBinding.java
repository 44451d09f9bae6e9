/*
 * Wraps the inflated activity_splashpage layout, which has a FrameLayout root and a progress bar.
 * The inflate overloads inflate the layout and pass its root to bind. bind finds the progress bar
 * by id below the root and, when it is absent, throws a NullPointerException that names the id.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

/** View binding of layout/activity_splashpage.xml (hand-written in the shape the view-binding generator gives). */
public final class ActivitySplashpageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar splashProgressBar;

  private ActivitySplashpageBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar splashProgressBar) {
    this.rootView = rootView;
    this.splashProgressBar = splashProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashpageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashpageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false here makes inflate return the layout root rather than the parent; a given
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_splashpage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashpageBinding bind(@NonNull View rootView) {
    // Looks up every bound view; the first one missing is reported by its resource name.
    int id;
    // Leaving this block by break skips the return, so the code after it runs with id still
    // holding the id that was not found.
    missingId: {
      id = R.id.splash_progress_bar;
      ProgressBar splashProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (splashProgressBar == null) {
        break missingId;
      }

      return new ActivitySplashpageBinding((FrameLayout) rootView, splashProgressBar);
    }
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
