/*
 * Wraps the call_ended layout, a LinearLayout root holding a back button, a dial image button and
 * two text views, and exposes each child as a field. inflate always inflates without attaching. If
 * attachToParent is set, it adds the root to the parent itself, then calls bind. bind finds every
 * child by id in order and throws a NullPointerException that names the first one it cannot find.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class CallEndedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonCallEndedBack;

  @NonNull
  public final ImageButton buttonDial;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textViewDialNumber;

  private CallEndedBinding(@NonNull LinearLayout rootView, @NonNull Button buttonCallEndedBack,
      @NonNull ImageButton buttonDial, @NonNull TextView textView1,
      @NonNull TextView textViewDialNumber) {
    this.rootView = rootView;
    this.buttonCallEndedBack = buttonCallEndedBack;
    this.buttonDial = buttonDial;
    this.textView1 = textView1;
    this.textViewDialNumber = textViewDialNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallEndedBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a binding whose root has no parent yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallEndedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the root its layout parameters. A true attachToParent with a null
    // parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.call_ended, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallEndedBinding bind(@NonNull View rootView) {
    // missingId holds the name of the view looked up last, reported if it is absent
    String missingId;
    // missingId is updated before each lookup, so when a break leaves the block it names the view
    // that failed. The throw after the block runs only on that path, because success returns from
    // inside.
    missingId: {
      missingId = "buttonCallEndedBack";
      Button buttonCallEndedBack = rootView.findViewById(R.id.buttonCallEndedBack);
      if (buttonCallEndedBack == null) {
        break missingId;
      }

      missingId = "buttonDial";
      ImageButton buttonDial = rootView.findViewById(R.id.buttonDial);
      if (buttonDial == null) {
        break missingId;
      }

      missingId = "textView1";
      TextView textView1 = rootView.findViewById(R.id.textView1);
      if (textView1 == null) {
        break missingId;
      }

      missingId = "textViewDialNumber";
      TextView textViewDialNumber = rootView.findViewById(R.id.textViewDialNumber);
      if (textViewDialNumber == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new CallEndedBinding((LinearLayout) rootView, buttonCallEndedBack, buttonDial, textView1,
          textViewDialNumber);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
