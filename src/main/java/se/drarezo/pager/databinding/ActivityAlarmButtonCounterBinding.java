/*
 * Binds the alarm-button counter layout: inflate builds the view tree under a LinearLayout root
 * and bind looks up an ImageView, a LinearLayout and two TextViews by id, exposing them as final
 * fields. bind either returns a binding with all four fields non-null or throws, so holders of a
 * binding need no null checks on these views.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class ActivityAlarmButtonCounterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageAlarmButton;

  @NonNull
  public final LinearLayout linearLayoutAlarmButton;

  @NonNull
  public final TextView textViewAboveAnimation;

  @NonNull
  public final TextView textViewBelowAnimation;

  private ActivityAlarmButtonCounterBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageAlarmButton, @NonNull LinearLayout linearLayoutAlarmButton,
      @NonNull TextView textViewAboveAnimation, @NonNull TextView textViewBelowAnimation) {
    this.rootView = rootView;
    this.imageAlarmButton = imageAlarmButton;
    this.linearLayoutAlarmButton = linearLayoutAlarmButton;
    this.textViewAboveAnimation = textViewAboveAnimation;
    this.textViewBelowAnimation = textViewBelowAnimation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmButtonCounterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmButtonCounterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while not attaching still gives the root layout parameters from it;
    // attachToParent true requires a non-null parent for the addView that follows.
    View root = inflater.inflate(R.layout.activity_alarm_button_counter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmButtonCounterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id first, so a break out of this block leaves id naming the first view not
    // found, and the lookups after it are skipped.
    missingId: {
      id = R.id.imageAlarmButton;
      ImageView imageAlarmButton = rootView.findViewById(id);
      if (imageAlarmButton == null) {
        break missingId;
      }

      id = R.id.linearLayoutAlarmButton;
      LinearLayout linearLayoutAlarmButton = rootView.findViewById(id);
      if (linearLayoutAlarmButton == null) {
        break missingId;
      }

      id = R.id.textViewAboveAnimation;
      TextView textViewAboveAnimation = rootView.findViewById(id);
      if (textViewAboveAnimation == null) {
        break missingId;
      }

      id = R.id.textViewBelowAnimation;
      TextView textViewBelowAnimation = rootView.findViewById(id);
      if (textViewBelowAnimation == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; the cast assumes the layout's top element is a
      // LinearLayout.
      return new ActivityAlarmButtonCounterBinding((LinearLayout) rootView, imageAlarmButton,
          linearLayoutAlarmButton, textViewAboveAnimation, textViewBelowAnimation);
    }
    // getResourceEntryName turns the int id back into its name, so a missing
    // R.id.textViewBelowAnimation gives "Missing required view with ID: textViewBelowAnimation".
    String missingId = rootView.getResources().getResourceEntryName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
