/*
 * Binds the alarmitem layout, whose ConstraintLayout root holds a guideline and five text views
 * named for top, bottom, left, right and icon. inflate creates the tree and passes the root to
 * bind, which finds each view by id in order and only then builds the holder. If any id is absent,
 * a NullPointerException names the first one missing.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class AlarmitemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView textViewBottom;

  @NonNull
  public final TextView textViewIcon;

  @NonNull
  public final TextView textViewLeft;

  @NonNull
  public final TextView textViewRight;

  @NonNull
  public final TextView textViewTop;

  /**
   * Private; instances exist only after bind has confirmed all six views, so no field is null.
   */
  private AlarmitemBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
      @NonNull TextView textViewBottom, @NonNull TextView textViewIcon,
      @NonNull TextView textViewLeft, @NonNull TextView textViewRight,
      @NonNull TextView textViewTop) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.textViewBottom = textViewBottom;
    this.textViewIcon = textViewIcon;
    this.textViewLeft = textViewLeft;
    this.textViewRight = textViewRight;
    this.textViewTop = textViewTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmitemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout parameters and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, but passing the parent still lets it create layout
    // parameters for the root. addView below attaches only when asked and requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.alarmitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmitemBinding bind(@NonNull View rootView) {
    // A missing view leaves the block and is reported by the name of its id.
    int id;
    missingId: {
      id = R.id.guideline;
      // A Guideline is a View, so findViewById finds it like the text views; the variable's type
      // makes any other class under this id throw ClassCastException.
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.textViewBottom;
      TextView textViewBottom = rootView.findViewById(id);
      if (textViewBottom == null) {
        break missingId;
      }

      id = R.id.textViewIcon;
      TextView textViewIcon = rootView.findViewById(id);
      if (textViewIcon == null) {
        break missingId;
      }

      id = R.id.textViewLeft;
      TextView textViewLeft = rootView.findViewById(id);
      if (textViewLeft == null) {
        break missingId;
      }

      id = R.id.textViewRight;
      TextView textViewRight = rootView.findViewById(id);
      if (textViewRight == null) {
        break missingId;
      }

      id = R.id.textViewTop;
      TextView textViewTop = rootView.findViewById(id);
      if (textViewTop == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new AlarmitemBinding((ConstraintLayout) rootView, guideline, textViewBottom,
          textViewIcon, textViewLeft, textViewRight, textViewTop);
    }
    // Example: if guideline, textViewBottom and textViewIcon are found but textViewLeft is not,
    // the message ends with textViewLeft.
    String missingId = rootView.getResources().getResourceEntryName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
