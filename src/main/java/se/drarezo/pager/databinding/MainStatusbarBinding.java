/*
 * Collects the four views of the status bar layout into one object: two image views, a linear
 * layout area and a MyViewFlipper. inflate creates the tree from R.layout.main_statusbar and calls
 * bind. bind checks each view in a fixed order and throws on the first one that is absent.
 * MainBinding reaches this class by calling bind on its included statusbar view.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;
import se.drarezo.utils.android.MyViewFlipper;

public final class MainStatusbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView BatteryImageView;

  @NonNull
  public final LinearLayout StatusBarArea;

  @NonNull
  public final ImageView StatusImageView;

  /**
   * Declared as MyViewFlipper, so the view with this ID must be of that type, or the assignment
   * from findViewById fails with ClassCastException.
   */
  @NonNull
  public final MyViewFlipper StatusViewFlipper;

  private MainStatusbarBinding(@NonNull LinearLayout rootView, @NonNull ImageView BatteryImageView,
      @NonNull LinearLayout StatusBarArea, @NonNull ImageView StatusImageView,
      @NonNull MyViewFlipper StatusViewFlipper) {
    this.rootView = rootView;
    this.BatteryImageView = BatteryImageView;
    this.StatusBarArea = StatusBarArea;
    this.StatusImageView = StatusImageView;
    this.StatusViewFlipper = StatusViewFlipper;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainStatusbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainStatusbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and leaves attaching to the flag; with attachToParent true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.main_statusbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainStatusbarBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first view that is missing.
    int id;
    String missingId;
    // Lookups run in the order BatteryImageView, StatusBarArea, StatusImageView,
    // StatusViewFlipper. If the first two exist and StatusImageView does not, the message ends
    // with StatusImageView and the flipper is never searched.
    missingId: {
      id = R.id.BatteryImageView;
      missingId = "BatteryImageView";
      ImageView BatteryImageView = rootView.findViewById(id);
      if (BatteryImageView == null) {
        break missingId;
      }

      id = R.id.StatusBarArea;
      missingId = "StatusBarArea";
      LinearLayout StatusBarArea = rootView.findViewById(id);
      if (StatusBarArea == null) {
        break missingId;
      }

      id = R.id.StatusImageView;
      missingId = "StatusImageView";
      ImageView StatusImageView = rootView.findViewById(id);
      if (StatusImageView == null) {
        break missingId;
      }

      id = R.id.StatusViewFlipper;
      missingId = "StatusViewFlipper";
      MyViewFlipper StatusViewFlipper = rootView.findViewById(id);
      if (StatusViewFlipper == null) {
        break missingId;
      }

      // The root must be a LinearLayout, and the cast happens only once every child has been
      // found.
      return new MainStatusbarBinding((LinearLayout) rootView, BatteryImageView, StatusBarArea,
          StatusImageView, StatusViewFlipper);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
