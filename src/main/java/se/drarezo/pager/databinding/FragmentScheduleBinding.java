/*
 * Binds the fragment_schedule layout, a FrameLayout root with one ListView, listViewVisits. The
 * inflate overloads and direct calls to bind all reach the same lookup. It either builds the
 * holder via the private constructor or throws a NullPointerException naming listViewVisits.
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

public final class FragmentScheduleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView listViewVisits;

  private FragmentScheduleBinding(@NonNull FrameLayout rootView,
      @NonNull ListView listViewVisits) {
    this.rootView = rootView;
    this.listViewVisits = listViewVisits;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the inflated root rather than parent. Attaching is
    // left to addView, which needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_schedule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScheduleBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with the name of its ID.
    int id;
    String missingId;
    missingId: {
      id = R.id.listViewVisits;
      ListView listViewVisits = rootView.findViewById(id);
      if (listViewVisits == null) {
        missingId = "listViewVisits";
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException.
      return new FragmentScheduleBinding((FrameLayout) rootView, listViewVisits);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
