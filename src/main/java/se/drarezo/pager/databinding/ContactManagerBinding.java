/*
 * Inflates or wraps the contact_manager layout and exposes its LinearLayout root plus an
 * add-contact Button, a contact ListView and a show-invisible CheckBox as final fields. Both
 * inflate overloads end in bind, which looks up each required child by ID. It calls the private
 * constructor only when all three are found. A missing view makes bind throw a
 * NullPointerException that names it, so callers get either a fully populated binding or an
 * exception, never a partial one.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class ContactManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addContactButton;

  @NonNull
  public final ListView contactList;

  @NonNull
  public final CheckBox showInvisible;

  private ContactManagerBinding(@NonNull LinearLayout rootView, @NonNull Button addContactButton,
      @NonNull ListView contactList, @NonNull CheckBox showInvisible) {
    this.rootView = rootView;
    this.addContactButton = addContactButton;
    this.contactList = contactList;
    this.showInvisible = showInvisible;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false still lets the parent supply layout params for the
    // root, and the call returns the inflated root rather than the parent; attaching happens
    // separately below. When attachToParent is true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.contact_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactManagerBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with the name of its ID.
    int id;
    String missingId;
    // Lookups run in a fixed order and the first miss wins: if both contactList and showInvisible
    // are absent, the message reads "Missing required view with ID: contactList".
    missingId: {
      id = R.id.addContactButton;
      Button addContactButton = rootView.findViewById(id);
      if (addContactButton == null) {
        missingId = "addContactButton";
        break missingId;
      }

      id = R.id.contactList;
      ListView contactList = rootView.findViewById(id);
      if (contactList == null) {
        missingId = "contactList";
        break missingId;
      }

      id = R.id.showInvisible;
      CheckBox showInvisible = rootView.findViewById(id);
      if (showInvisible == null) {
        missingId = "showInvisible";
        break missingId;
      }

      // The root cast throws ClassCastException if the view handed to bind is not a LinearLayout.
      return new ContactManagerBinding((LinearLayout) rootView, addContactButton, contactList,
          showInvisible);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
