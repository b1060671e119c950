/*
 * Gives typed access to the separator list-item layout, whose root is a lone TextView with no
 * children to look up; both inflate overloads funnel into bind, which can also wrap a view
 * inflated elsewhere.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class ActionViewSeparatorListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ActionViewSeparatorListItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionViewSeparatorListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionViewSeparatorListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached lets a non-null parent supply layout parameters while the inflated view
    // itself, not the parent, is what reaches bind.
    View root = inflater.inflate(R.layout.action_view_separator_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionViewSeparatorListItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView fails here with ClassCastException.
    return new ActionViewSeparatorListItemBinding((TextView) rootView);
  }
}
