package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

/** View binding of layout/activity_article.xml (hand-written in the shape the view-binding generator gives). */
public final class ActivityArticleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarArticleBinding appBarArticle;

  @NonNull
  public final View background;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final WebView webview;

  private ActivityArticleBinding(@NonNull LinearLayout rootView, @NonNull AppBarArticleBinding appBarArticle, @NonNull View background, @NonNull ProgressBar progressBar, @NonNull WebView webview) {
    this.rootView = rootView;
    this.appBarArticle = appBarArticle;
    this.background = background;
    this.progressBar = progressBar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityArticleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityArticleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_article, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityArticleBinding bind(@NonNull View rootView) {
    // Looks up every bound view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.app_bar_article;
      View appBarArticle = ViewBindings.findChildViewById(rootView, id);
      if (appBarArticle == null) {
        break missingId;
      }
      AppBarArticleBinding binding_appBarArticle = AppBarArticleBinding.bind(appBarArticle);

      id = R.id.background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      return new ActivityArticleBinding((LinearLayout) rootView, binding_appBarArticle, background, progressBar, webview);
    }
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
