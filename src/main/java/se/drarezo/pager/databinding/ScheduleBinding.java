/*
 * Pairs the schedule layout's visits list with its toolbar. inflate builds R.layout.schedule,
 * optionally adds it to a parent, and calls bind. bind needs both views and a LinearLayout root,
 * and otherwise throws.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class ScheduleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listViewVisits;

  @NonNull
  public final Toolbar toolbar;

  private ScheduleBinding(@NonNull LinearLayout rootView, @NonNull ListView listViewVisits,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.listViewVisits = listViewVisits;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view afterwards keeps one path for both attach choices;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.schedule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first view that is missing.
    int id;
    String missingId;
    // If listViewVisits is missing, the toolbar lookup is skipped and the message names
    // listViewVisits.
    missingId: {
      id = R.id.listViewVisits;
      missingId = "listViewVisits";
      ListView listViewVisits = rootView.findViewById(id);
      if (listViewVisits == null) {
        break missingId;
      }

      id = R.id.toolbar;
      missingId = "toolbar";
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast comes last, after both views are found.
      return new ScheduleBinding((LinearLayout) rootView, listViewVisits, toolbar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
