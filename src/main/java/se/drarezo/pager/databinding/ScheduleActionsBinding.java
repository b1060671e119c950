/*
 * Binds the schedule actions screen: a toolbar and two list views, one for actions and one for
 * reminders, inside a LinearLayout container. The inflate overloads create
 * R.layout.schedule_actions and delegate to bind. bind searches the four views in field order and
 * stops at the first absent one with a NullPointerException that names it. Only after all four are
 * found is the root cast to LinearLayout and the object built.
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

public final class ScheduleActionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A container separate from the root; the root itself is reached only through getRoot.
   */
  @NonNull
  public final LinearLayout linearLayoutActionsAndReminders;

  @NonNull
  public final ListView listViewActions;

  @NonNull
  public final ListView listViewReminders;

  @NonNull
  public final Toolbar toolbar;

  private ScheduleActionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayoutActionsAndReminders, @NonNull ListView listViewActions,
      @NonNull ListView listViewReminders, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.linearLayoutActionsAndReminders = linearLayoutActionsAndReminders;
    this.listViewActions = listViewActions;
    this.listViewReminders = listViewReminders;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.schedule_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleActionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first view that is missing.
    int id;
    String missingId;
    missingId: {
      // If this container is missing, none of the list or toolbar lookups run and the message
      // names linearLayoutActionsAndReminders.
      id = R.id.linearLayoutActionsAndReminders;
      missingId = "linearLayoutActionsAndReminders";
      LinearLayout linearLayoutActionsAndReminders = rootView.findViewById(id);
      if (linearLayoutActionsAndReminders == null) {
        break missingId;
      }

      id = R.id.listViewActions;
      missingId = "listViewActions";
      ListView listViewActions = rootView.findViewById(id);
      if (listViewActions == null) {
        break missingId;
      }

      id = R.id.listViewReminders;
      missingId = "listViewReminders";
      ListView listViewReminders = rootView.findViewById(id);
      if (listViewReminders == null) {
        break missingId;
      }

      // Uses the shared R.id.toolbar, as MainBinding and ScheduleBinding do; the lookup searches
      // only within this root's own tree.
      id = R.id.toolbar;
      missingId = "toolbar";
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all four views are found, so a wrong root type
      // surfaces as ClassCastException.
      return new ScheduleActionsBinding((LinearLayout) rootView, linearLayoutActionsAndReminders,
          listViewActions, listViewReminders, toolbar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
