/*
 * Binds the activity_sectag layout, whose root is a CoordinatorLayout holding a FrameLayout
 * content container and a toolbar. inflate builds the tree and passes the root to bind. bind
 * resolves both ids and constructs the holder, or throws a NullPointerException naming the first
 * id it could not find.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class ActivitySectagBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final Toolbar toolbar;

  private ActivitySectagBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout contentLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySectagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySectagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached even when attachToParent is true; addView below then attaches it and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_sectag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySectagBinding bind(@NonNull View rootView) {
    // A missing view leaves the block and is reported by the name of its id.
    int id;
    missingId: {
      id = R.id.contentLayout;
      FrameLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a CoordinatorLayout; a different root class throws
      // ClassCastException.
      return new ActivitySectagBinding((CoordinatorLayout) rootView, contentLayout, toolbar);
    }
    // If contentLayout is missing, the toolbar is never looked up and the message names
    // contentLayout.
    String missingId = rootView.getResources().getResourceEntryName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
