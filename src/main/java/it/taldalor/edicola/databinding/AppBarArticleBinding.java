/*
 * Wraps the inflated app_bar_article layout: a LinearLayout root and its five image buttons for
 * back, bookmark, share, text size and text to speech. The inflate overloads create the views and
 * hand the root to bind. bind looks each button up by id in a fixed order and builds the binding
 * only when all five are found. The first absent id ends the search and is named in the exception.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

/** View binding of layout/app_bar_article.xml (hand-written in the shape the view-binding generator gives). */
public final class AppBarArticleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnBookmark;

  @NonNull
  public final ImageButton btnShare;

  @NonNull
  public final ImageButton btnTextSize;

  @NonNull
  public final ImageButton btnTextToSpeech;

  private AppBarArticleBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack, @NonNull ImageButton btnBookmark, @NonNull ImageButton btnShare, @NonNull ImageButton btnTextSize, @NonNull ImageButton btnTextToSpeech) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnBookmark = btnBookmark;
    this.btnShare = btnShare;
    this.btnTextSize = btnTextSize;
    this.btnTextToSpeech = btnTextToSpeech;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarArticleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarArticleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With false as the last argument, inflate returns the inflated root, which bind requires. The
    // root is added to the parent only on request, and parent must then not be null.
    View root = inflater.inflate(R.layout.app_bar_article, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarArticleBinding bind(@NonNull View rootView) {
    // Looks up every bound view; the first one missing is reported by its resource name.
    int id;
    // Each failed lookup breaks out here with id left at that lookup's id. For example, a layout
    // lacking btn_share stops after btn_back and btn_bookmark were found, and the message names
    // btn_share.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_bookmark;
      ImageButton btnBookmark = ViewBindings.findChildViewById(rootView, id);
      if (btnBookmark == null) {
        break missingId;
      }

      id = R.id.btn_share;
      ImageButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.btn_text_size;
      ImageButton btnTextSize = ViewBindings.findChildViewById(rootView, id);
      if (btnTextSize == null) {
        break missingId;
      }

      id = R.id.btn_text_to_speech;
      ImageButton btnTextToSpeech = ViewBindings.findChildViewById(rootView, id);
      if (btnTextToSpeech == null) {
        break missingId;
      }

      // The cast requires the root of the bound view to be a LinearLayout.
      return new AppBarArticleBinding((LinearLayout) rootView, btnBack, btnBookmark, btnShare, btnTextSize, btnTextToSpeech);
    }
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
