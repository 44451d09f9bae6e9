package it.taldalor.edicola.common;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;

/**
 * Entry point for typed Glide requests, in the place of the class Glide's annotation processor
 * would generate (no processor runs in this build).
 *
 * <p>The generated class casts {@code Glide.with(context)}; that only works when Glide finds a
 * generated app module that makes its request managers {@link GlideRequests}. Without one, this
 * class keeps its own {@link RequestManagerRetriever} whose factory builds {@link GlideRequests},
 * bound to the same Glide instance and to the same lifecycles as {@code Glide.with} would use.
 */
public final class GlideApp {
  private static volatile RequestManagerRetriever retriever;

  private GlideApp() {
  }

  /** Request manager for the lifecycle of {@code context} (activity, fragment activity or application). */
  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    return (GlideRequests) retriever().get(context);
  }

  private static RequestManagerRetriever retriever() {
    RequestManagerRetriever result = retriever;
    if (result == null) {
      synchronized (GlideApp.class) {
        result = retriever;
        if (result == null) {
          result = new RequestManagerRetriever(GlideRequests::new);
          retriever = result;
        }
      }
    }
    return result;
  }
}
