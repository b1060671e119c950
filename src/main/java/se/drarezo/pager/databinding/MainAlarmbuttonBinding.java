/*
 * Binds the main_alarmbutton layout: a LinearLayout root with one ImageButton, imageButtonAlarm.
 * Both inflate overloads route through bind, which finds that button and builds the holder. When
 * the button is absent, bind throws a NullPointerException reading "Missing required view with ID:
 * imageButtonAlarm".
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class MainAlarmbuttonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton imageButtonAlarm;

  private MainAlarmbuttonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton imageButtonAlarm) {
    this.rootView = rootView;
    this.imageButtonAlarm = imageButtonAlarm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainAlarmbuttonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainAlarmbuttonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the call returns the LinearLayout itself, not parent. The addView
    // below attaches it when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.main_alarmbutton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainAlarmbuttonBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with the name of its ID.
    int id;
    String missingId;
    missingId: {
      id = R.id.imageButtonAlarm;
      ImageButton imageButtonAlarm = rootView.findViewById(id);
      if (imageButtonAlarm == null) {
        missingId = "imageButtonAlarm";
        break missingId;
      }

      // The root cast requires a LinearLayout and throws ClassCastException otherwise.
      return new MainAlarmbuttonBinding((LinearLayout) rootView, imageButtonAlarm);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
