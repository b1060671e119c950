/*
 * Binds the call screen layout, a ConstraintLayout holding a FontIconTextView, a second
 * ConstraintLayout, a SwipeButton and two TextViews. inflate creates the tree and defers to bind,
 * which resolves each child by id in a fixed order and either returns a binding whose fields are
 * all non-null or throws on the first absent one.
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
import se.drarezo.ui.SwipeButton;

public final class ActivityCallBinding implements ViewBinding {
  /**
   * Kept private; callers reach the root through getRoot, which returns it typed as
   * ConstraintLayout rather than View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FontIconTextView fontIconTextView2;

  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final SwipeButton swipeButtonDisconnect;

  @NonNull
  public final TextView textViewCallee;

  @NonNull
  public final TextView textViewStatus;

  private ActivityCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull FontIconTextView fontIconTextView2, @NonNull ConstraintLayout linearLayout,
      @NonNull SwipeButton swipeButtonDisconnect, @NonNull TextView textViewCallee,
      @NonNull TextView textViewStatus) {
    this.rootView = rootView;
    this.fontIconTextView2 = fontIconTextView2;
    this.linearLayout = linearLayout;
    this.swipeButtonDisconnect = swipeButtonDisconnect;
    this.textViewCallee = textViewCallee;
    this.textViewStatus = textViewStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here; when attachToParent is true it must be
    // non-null for the addView that follows.
    View root = inflater.inflate(R.layout.activity_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.fontIconTextView2;
      FontIconTextView fontIconTextView2 = rootView.findViewById(id);
      if (fontIconTextView2 == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      // The lookup is typed by the assignment target, so the view under this id must be a
      // ConstraintLayout or a ClassCastException follows.
      ConstraintLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.swipeButtonDisconnect;
      SwipeButton swipeButtonDisconnect = rootView.findViewById(id);
      if (swipeButtonDisconnect == null) {
        break missingId;
      }

      id = R.id.textViewCallee;
      TextView textViewCallee = rootView.findViewById(id);
      if (textViewCallee == null) {
        break missingId;
      }

      id = R.id.textViewStatus;
      TextView textViewStatus = rootView.findViewById(id);
      if (textViewStatus == null) {
        break missingId;
      }

      return new ActivityCallBinding((ConstraintLayout) rootView, fontIconTextView2, linearLayout,
          swipeButtonDisconnect, textViewCallee, textViewStatus);
    }
    // Example: if the layout lacks swipeButtonDisconnect, id still holds
    // R.id.swipeButtonDisconnect, the message reads "Missing required view with ID:
    // swipeButtonDisconnect", and textViewCallee and textViewStatus are never looked up.
    String missingId = rootView.getResources().getResourceEntryName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
