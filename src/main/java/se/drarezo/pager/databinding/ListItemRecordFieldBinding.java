/*
 * Binds the list_item_record_field layout: a LinearLayout root with a TextView for a field name
 * and one for its value. inflate creates the tree and bind wraps it, and bind can also be given a
 * tree inflated elsewhere. Both children must be found for a binding to exist, and the first
 * missing one produces a NullPointerException naming it.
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

public final class ListItemRecordFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewFieldName;

  @NonNull
  public final TextView textViewFieldValue;

  private ListItemRecordFieldBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textViewFieldName, @NonNull TextView textViewFieldValue) {
    this.rootView = rootView;
    this.textViewFieldName = textViewFieldName;
    this.textViewFieldValue = textViewFieldValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemRecordFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemRecordFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root parent-derived layout params while the
    // call still returns the root itself. addView attaches it only when requested and throws if
    // parent is null.
    View root = inflater.inflate(R.layout.list_item_record_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemRecordFieldBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with the name of its ID.
    int id;
    String missingId;
    missingId: {
      // textViewFieldName is checked first, so when both text views are absent the message names
      // textViewFieldName and the value view is never searched.
      id = R.id.textViewFieldName;
      TextView textViewFieldName = rootView.findViewById(id);
      if (textViewFieldName == null) {
        missingId = "textViewFieldName";
        break missingId;
      }

      id = R.id.textViewFieldValue;
      TextView textViewFieldValue = rootView.findViewById(id);
      if (textViewFieldValue == null) {
        missingId = "textViewFieldValue";
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ListItemRecordFieldBinding((LinearLayout) rootView, textViewFieldName,
          textViewFieldValue);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
