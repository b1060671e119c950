/*
 * Wraps the contact_adder layout, a ScrollView root holding name and phone fields and a save
 * button, and exposes each child as a field. inflate inflates without attaching, adds the root to
 * the parent only when attachToParent is true, and then calls bind. bind finds the three children
 * by id in order and returns the binding, or throws a NullPointerException that names the first
 * missing one.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class ContactAdderBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText contactNameEditText;

  @NonNull
  public final EditText contactPhoneEditText;

  @NonNull
  public final Button contactSaveButton;

  private ContactAdderBinding(@NonNull ScrollView rootView, @NonNull EditText contactNameEditText,
      @NonNull EditText contactPhoneEditText, @NonNull Button contactSaveButton) {
    this.rootView = rootView;
    this.contactNameEditText = contactNameEditText;
    this.contactPhoneEditText = contactPhoneEditText;
    this.contactSaveButton = contactSaveButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactAdderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactAdderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. A null parent combined with attachToParent
    // true makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.contact_adder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactAdderBinding bind(@NonNull View rootView) {
    // missingId holds the name of the view looked up last, reported if it is absent
    String missingId;
    // Before each lookup, missingId is set to that view's name, so a break reports the view that
    // failed. The throw runs only after a break, because success returns from within the block.
    missingId: {
      missingId = "contactNameEditText";
      EditText contactNameEditText = rootView.findViewById(R.id.contactNameEditText);
      if (contactNameEditText == null) {
        break missingId;
      }

      missingId = "contactPhoneEditText";
      EditText contactPhoneEditText = rootView.findViewById(R.id.contactPhoneEditText);
      if (contactPhoneEditText == null) {
        break missingId;
      }

      missingId = "contactSaveButton";
      Button contactSaveButton = rootView.findViewById(R.id.contactSaveButton);
      if (contactSaveButton == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView.
      return new ContactAdderBinding((ScrollView) rootView, contactNameEditText, contactPhoneEditText,
          contactSaveButton);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
