/*
 * Binds the list_item_globaloption layout: a LinearLayout root with two TextViews, iconView and
 * titleView. Both inflate overloads end in bind. bind resolves the two children and builds the
 * holder, or throws a NullPointerException naming the first one missing.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class ListItemGlobaloptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView iconView;

  @NonNull
  public final TextView titleView;

  private ListItemGlobaloptionBinding(@NonNull LinearLayout rootView, @NonNull TextView iconView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemGlobaloptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemGlobaloptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here, and attachToRoot false returns the inflated root.
    // addView attaches it when asked and requires a non-null parent.
    View root = inflater.inflate(R.layout.list_item_globaloption, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemGlobaloptionBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with the name of its ID.
    int id;
    String missingId;
    missingId: {
      // The resource ID is icon_view but the error message uses the field name, so a missing view
      // is reported as "Missing required view with ID: iconView". The same applies to title_view
      // and titleView below.
      id = R.id.icon_view;
      TextView iconView = rootView.findViewById(id);
      if (iconView == null) {
        missingId = "iconView";
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        missingId = "titleView";
        break missingId;
      }

      return new ListItemGlobaloptionBinding((LinearLayout) rootView, iconView, titleView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
