/*
 * Binds the fragment_alarm_list layout: a FrameLayout root and a single ListView,
 * ActiveAlarmsList, exposed as public final fields. Both inflate overloads funnel into bind, which
 * performs the only lookup and builds the holder through the private constructor. When that view
 * is absent, bind throws a NullPointerException reading "Missing required view with ID:
 * ActiveAlarmsList".
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class FragmentAlarmListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView ActiveAlarmsList;

  private FragmentAlarmListBinding(@NonNull FrameLayout rootView,
      @NonNull ListView ActiveAlarmsList) {
    this.rootView = rootView;
    this.ActiveAlarmsList = ActiveAlarmsList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlarmListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlarmListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the inflated FrameLayout, not the parent.
    // Attaching, if requested, is done by addView and requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_alarm_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlarmListBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with the name of its ID.
    int id;
    String missingId;
    missingId: {
      id = R.id.ActiveAlarmsList;
      ListView ActiveAlarmsList = rootView.findViewById(id);
      if (ActiveAlarmsList == null) {
        missingId = "ActiveAlarmsList";
        break missingId;
      }

      return new FragmentAlarmListBinding((FrameLayout) rootView, ActiveAlarmsList);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
