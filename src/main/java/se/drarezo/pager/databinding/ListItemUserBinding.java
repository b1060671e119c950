/*
 * Binds the list_item_user layout: a ConstraintLayout root with two TextViews, textView and
 * textView2, and a FontIconTextView, textViewIcon. inflate builds the tree and passes it to bind.
 * bind resolves the three children in that order and returns a binding holding all of them. If any
 * is absent, bind throws a NullPointerException naming the first one not found, so no binding
 * exists with a missing child.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;
import se.drarezo.ui.FontIconTextView;

public final class ListItemUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final FontIconTextView textViewIcon;

  private ListItemUserBinding(@NonNull ConstraintLayout rootView, @NonNull TextView textView,
      @NonNull TextView textView2, @NonNull FontIconTextView textViewIcon) {
    this.rootView = rootView;
    this.textView = textView;
    this.textView2 = textView2;
    this.textViewIcon = textViewIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value as the inflated ConstraintLayout and still lets
    // parent shape its layout params. addView attaches it on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemUserBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with the name of its ID.
    int id;
    String missingId;
    missingId: {
      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        missingId = "textView";
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        missingId = "textView2";
        break missingId;
      }

      id = R.id.textViewIcon;
      // The lookup is typed as FontIconTextView, so a view under textViewIcon of another class
      // fails with ClassCastException rather than the missing-view exception.
      FontIconTextView textViewIcon = rootView.findViewById(id);
      if (textViewIcon == null) {
        missingId = "textViewIcon";
        break missingId;
      }

      // A root other than ConstraintLayout fails this cast with ClassCastException.
      return new ListItemUserBinding((ConstraintLayout) rootView, textView, textView2,
          textViewIcon);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
