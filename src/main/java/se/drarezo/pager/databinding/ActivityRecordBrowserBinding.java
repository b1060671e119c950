/*
 * Gives typed, null-checked access to the views of the activity_record_browser layout. The inflate
 * methods build the view tree and pass its root to bind, which looks up the record field list and
 * the toolbar by id and keeps them with the root in an immutable holder. bind can also be called
 * on a tree inflated elsewhere. A missing view stops construction with a NullPointerException that
 * names the id.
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

public final class ActivityRecordBrowserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listViewRecordFields;

  @NonNull
  public final Toolbar toolbar;

  private ActivityRecordBrowserBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listViewRecordFields, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.listViewRecordFields = listViewRecordFields;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecordBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_record_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecordBrowserBinding bind(@NonNull View rootView) {
    // A missing view leaves the block and is reported by the name of its id.
    int id;
    missingId: {
      id = R.id.listViewRecordFields;
      ListView listViewRecordFields = rootView.findViewById(id);
      if (listViewRecordFields == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root class throws
      // ClassCastException.
      return new ActivityRecordBrowserBinding((LinearLayout) rootView, listViewRecordFields,
          toolbar);
    }
    // For example, if the list is found but the toolbar is not, id still holds R.id.toolbar, so
    // the message ends with the entry name toolbar.
    String missingId = rootView.getResources().getResourceEntryName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
