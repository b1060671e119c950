/*
 * Binds the time tracking panel layout to its image view and its ongoing-activities view. The tree
 * comes either from a fresh inflation of R.layout.main_timetrackingpanel or from an existing view
 * passed to bind, as MainBinding does for its included panel. bind throws NullPointerException
 * naming the first view it cannot find.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class MainTimetrackingpanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView1;

  /**
   * Typed only as View, so callers must cast it themselves to use anything more specific.
   */
  @NonNull
  public final View textViewOngoingActivities;

  private MainTimetrackingpanelBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageView1, @NonNull View textViewOngoingActivities) {
    this.rootView = rootView;
    this.imageView1 = imageView1;
    this.textViewOngoingActivities = textViewOngoingActivities;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainTimetrackingpanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainTimetrackingpanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching, if requested, happens in the next
    // step and then needs a non-null parent.
    View root = inflater.inflate(R.layout.main_timetrackingpanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainTimetrackingpanelBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first view that is missing.
    int id;
    String missingId;
    missingId: {
      id = R.id.imageView1;
      missingId = "imageView1";
      ImageView imageView1 = rootView.findViewById(id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.textViewOngoingActivities;
      missingId = "textViewOngoingActivities";
      View textViewOngoingActivities = rootView.findViewById(id);
      if (textViewOngoingActivities == null) {
        break missingId;
      }

      // Reached only when both lookups found a view; a root that is not a LinearLayout fails here
      // with ClassCastException.
      return new MainTimetrackingpanelBinding((LinearLayout) rootView, imageView1,
          textViewOngoingActivities);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
