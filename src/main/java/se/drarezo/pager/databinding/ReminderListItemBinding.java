/*
 * Holds the two text views of one reminder row, the action name and the due time, under a
 * LinearLayout root. It can inflate R.layout.reminder_list_item and optionally add it to a parent,
 * or bind an existing row view. Both paths run the same lookups in bind.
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

public final class ReminderListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewActionName;

  @NonNull
  public final TextView textViewDueTime;

  private ReminderListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textViewActionName, @NonNull TextView textViewDueTime) {
    this.rootView = rootView;
    this.textViewActionName = textViewActionName;
    this.textViewDueTime = textViewDueTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReminderListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReminderListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with false gives the row the parent's layout params without adding
    // it; attachToParent true then adds it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.reminder_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReminderListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first view that is missing.
    int id;
    String missingId;
    // textViewActionName is checked before textViewDueTime, so a row missing both reports Missing
    // required view with ID: textViewActionName.
    missingId: {
      id = R.id.textViewActionName;
      missingId = "textViewActionName";
      TextView textViewActionName = rootView.findViewById(id);
      if (textViewActionName == null) {
        break missingId;
      }

      id = R.id.textViewDueTime;
      missingId = "textViewDueTime";
      TextView textViewDueTime = rootView.findViewById(id);
      if (textViewDueTime == null) {
        break missingId;
      }

      // The cast requires the row's root to be a LinearLayout.
      return new ReminderListItemBinding((LinearLayout) rootView, textViewActionName,
          textViewDueTime);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
