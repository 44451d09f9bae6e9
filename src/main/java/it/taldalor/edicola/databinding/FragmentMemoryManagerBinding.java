/*
 * Wraps the inflated fragment_memory_manager layout: a LinearLayout root holding two buttons, a
 * size text, two spinners, two row layouts and a switch. inflate creates the view tree from the
 * layout and passes its root to bind. bind resolves the eight views by id and fails on the first
 * missing one. Callers read and wire the public fields after binding; the binding holds no other
 * state.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

/** View binding of layout/fragment_memory_manager.xml (hand-written in the shape the view-binding generator gives). */
public final class FragmentMemoryManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button deleteAllButton;

  @NonNull
  public final TextView memoryManagerSize;

  @NonNull
  public final Button openDownloadedIssuesButton;

  @NonNull
  public final Spinner rowNewspaperSpinner;

  @NonNull
  public final LinearLayout rowNewspapers;

  @NonNull
  public final LinearLayout rowSupplements;

  @NonNull
  public final Spinner rowSupplementsSpinner;

  @NonNull
  public final Switch switchAutoDeleteEnabled;

  /**
   * Private, so instances come only from bind, and every field is non-null once a binding exists.
   */
  private FragmentMemoryManagerBinding(@NonNull LinearLayout rootView, @NonNull Button deleteAllButton, @NonNull TextView memoryManagerSize, @NonNull Button openDownloadedIssuesButton, @NonNull Spinner rowNewspaperSpinner, @NonNull LinearLayout rowNewspapers, @NonNull LinearLayout rowSupplements, @NonNull Spinner rowSupplementsSpinner, @NonNull Switch switchAutoDeleteEnabled) {
    this.rootView = rootView;
    this.deleteAllButton = deleteAllButton;
    this.memoryManagerSize = memoryManagerSize;
    this.openDownloadedIssuesButton = openDownloadedIssuesButton;
    this.rowNewspaperSpinner = rowNewspaperSpinner;
    this.rowNewspapers = rowNewspapers;
    this.rowSupplements = rowSupplements;
    this.rowSupplementsSpinner = rowSupplementsSpinner;
    this.switchAutoDeleteEnabled = switchAutoDeleteEnabled;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached to one.
   */
  @NonNull
  public static FragmentMemoryManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMemoryManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false makes inflate return the inflated root, not the parent, and bind needs that
    // root. When attachToParent is true the root is added next, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_memory_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMemoryManagerBinding bind(@NonNull View rootView) {
    // Looks up every bound view; the first one missing is reported by its resource name.
    int id;
    // Lookups run in field order, and on the first null, break leaves the block with id at that
    // view's id. For example, if row_supplements is absent, the five earlier views were found, id
    // is R.id.row_supplements and the exception names it.
    missingId: {
      id = R.id.delete_all_button;
      Button deleteAllButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAllButton == null) {
        break missingId;
      }

      id = R.id.memory_manager_size;
      TextView memoryManagerSize = ViewBindings.findChildViewById(rootView, id);
      if (memoryManagerSize == null) {
        break missingId;
      }

      id = R.id.open_downloaded_issues_button;
      Button openDownloadedIssuesButton = ViewBindings.findChildViewById(rootView, id);
      if (openDownloadedIssuesButton == null) {
        break missingId;
      }

      id = R.id.row_newspaper_spinner;
      Spinner rowNewspaperSpinner = ViewBindings.findChildViewById(rootView, id);
      if (rowNewspaperSpinner == null) {
        break missingId;
      }

      id = R.id.row_newspapers;
      LinearLayout rowNewspapers = ViewBindings.findChildViewById(rootView, id);
      if (rowNewspapers == null) {
        break missingId;
      }

      id = R.id.row_supplements;
      LinearLayout rowSupplements = ViewBindings.findChildViewById(rootView, id);
      if (rowSupplements == null) {
        break missingId;
      }

      id = R.id.row_supplements_spinner;
      Spinner rowSupplementsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (rowSupplementsSpinner == null) {
        break missingId;
      }

      id = R.id.switch_auto_delete_enabled;
      Switch switchAutoDeleteEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoDeleteEnabled == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast needs the root to be a
      // LinearLayout.
      return new FragmentMemoryManagerBinding((LinearLayout) rootView, deleteAllButton, memoryManagerSize, openDownloadedIssuesButton, rowNewspaperSpinner, rowNewspapers, rowSupplements, rowSupplementsSpinner, switchAutoDeleteEnabled);
    }
    // getResourceName turns the numeric id back into its full package:type/entry name for the
    // message.
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
