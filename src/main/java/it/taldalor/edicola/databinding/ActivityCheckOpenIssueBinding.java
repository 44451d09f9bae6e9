/*
 * Wraps the inflated activity_check_open_issue layout, whose root is a FrameLayout and which
 * exposes no child views. Both inflate overloads end in bind, which only checks the root for null
 * and casts it.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import it.taldalor.edicola.R;

/** View binding of layout/activity_check_open_issue.xml (hand-written in the shape the view-binding generator gives). */
public final class ActivityCheckOpenIssueBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivityCheckOpenIssueBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCheckOpenIssueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCheckOpenIssueBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false here makes inflate return the layout's own root rather than the parent, and
    // bind needs that root; a given parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_check_open_issue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCheckOpenIssueBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root that is not a FrameLayout fails here with a ClassCastException.
    return new ActivityCheckOpenIssueBinding((FrameLayout) rootView);
  }
}
