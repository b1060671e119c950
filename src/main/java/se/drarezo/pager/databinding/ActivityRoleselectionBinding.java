/*
 * Binds the activity_roleselection layout, exposing its cancel and OK buttons, the roles list and
 * the toolbar as final fields. inflate builds the tree and delegates to bind, which resolves the
 * four ids in order. It constructs the holder only when all are found; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class ActivityRoleselectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final ListView rolesListView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityRoleselectionBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonCancel, @NonNull Button buttonOk, @NonNull ListView rolesListView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.rolesListView = rolesListView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRoleselectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRoleselectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; a requested attachment is done by addView, so passing
    // attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.activity_roleselection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRoleselectionBinding bind(@NonNull View rootView) {
    // A missing view leaves the block and is reported by the name of its id.
    int id;
    missingId: {
      id = R.id.buttonCancel;
      Button buttonCancel = rootView.findViewById(id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      Button buttonOk = rootView.findViewById(id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.rolesListView;
      ListView rolesListView = rootView.findViewById(id);
      if (rolesListView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Must be an androidx.appcompat Toolbar; a platform Toolbar under this id fails the
      // assignment with ClassCastException.
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityRoleselectionBinding((LinearLayout) rootView, buttonCancel, buttonOk,
          rolesListView, toolbar);
    }
    // For example, with both buttons present but no rolesListView, the message ends with
    // rolesListView and the toolbar is never looked up.
    String missingId = rootView.getResources().getResourceEntryName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
