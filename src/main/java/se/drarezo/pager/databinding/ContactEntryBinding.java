/*
 * Wraps the contact_entry layout, a LinearLayout root with a single text view. inflate inflates
 * without attaching, adds the root to the parent when asked, and then calls bind, which finds the
 * text view by id or throws a NullPointerException naming it.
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

public final class ContactEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contactEntryText;

  private ContactEntryBinding(@NonNull LinearLayout rootView, @NonNull TextView contactEntryText) {
    this.rootView = rootView;
    this.contactEntryText = contactEntryText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. Attaching happens below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.contact_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactEntryBinding bind(@NonNull View rootView) {
    // missingId holds the name of the view looked up last, reported if it is absent
    String missingId;
    // There is only one lookup, so the throw after the block always names contactEntryText.
    missingId: {
      missingId = "contactEntryText";
      TextView contactEntryText = rootView.findViewById(R.id.contactEntryText);
      if (contactEntryText == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new ContactEntryBinding((LinearLayout) rootView, contactEntryText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
