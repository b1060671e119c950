/*
 * Binds the logout layout: a LinearLayout root, a LinearLayout field named LinearLayout1, cancel
 * and log-off Buttons, a TextView and an appcompat Toolbar. inflate builds the tree and calls
 * bind, which finds the five children by id and returns a binding only when all are present,
 * otherwise throwing with the missing view's name.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class ActivityLogoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout1;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonLogOff;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final Toolbar toolbar;

  private ActivityLogoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout1, @NonNull Button buttonCancel,
      @NonNull Button buttonLogOff, @NonNull TextView textView1, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.LinearLayout1 = LinearLayout1;
    this.buttonCancel = buttonCancel;
    this.buttonLogOff = buttonLogOff;
    this.textView1 = textView1;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLogoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters; it must be non-null if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_logout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLogoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so after a break it names the view that was missing and the
    // remaining views are not searched.
    missingId: {
      id = R.id.LinearLayout1;
      LinearLayout LinearLayout1 = rootView.findViewById(id);
      if (LinearLayout1 == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button buttonCancel = rootView.findViewById(id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonLogOff;
      Button buttonLogOff = rootView.findViewById(id);
      if (buttonLogOff == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = rootView.findViewById(id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached with all five views found; buttonCancel and buttonLogOff share a type, so swapping
      // their positions would compile and bind the wrong buttons.
      return new ActivityLogoutBinding((LinearLayout) rootView, LinearLayout1, buttonCancel,
          buttonLogOff, textView1, toolbar);
    }
    // Example: without buttonLogOff the message is "Missing required view with ID: buttonLogOff",
    // after LinearLayout1 and buttonCancel were found.
    String missingId = rootView.getResources().getResourceEntryName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
