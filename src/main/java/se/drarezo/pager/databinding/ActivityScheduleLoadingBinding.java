/*
 * Provides checked access to the eight views of the activity_schedule_loading layout. These are
 * two buttons, the downloading message layout and its text, the button bar, a progress bar, the
 * parts spinner and the part error text. inflate produces the tree and hands it to bind, which
 * resolves each id in declaration order and stops at the first one absent. Only when all are
 * present does bind build the immutable holder, whose fields callers read directly.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class ActivityScheduleLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final LinearLayout downloadingMessageLayout;

  @NonNull
  public final TextView downloadingMessageTextView;

  @NonNull
  public final LinearLayout linearLayoutButtonBar;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final Spinner spinnerParts;

  @NonNull
  public final TextView textViewPartError;

  /**
   * Private and reached only from bind, so every field is guaranteed non-null; none is reassigned
   * after this.
   */
  private ActivityScheduleLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonCancel, @NonNull Button buttonOk,
      @NonNull LinearLayout downloadingMessageLayout,
      @NonNull TextView downloadingMessageTextView, @NonNull LinearLayout linearLayoutButtonBar,
      @NonNull ProgressBar progressBar1, @NonNull Spinner spinnerParts,
      @NonNull TextView textViewPartError) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.downloadingMessageLayout = downloadingMessageLayout;
    this.downloadingMessageTextView = downloadingMessageTextView;
    this.linearLayoutButtonBar = linearLayoutButtonBar;
    this.progressBar1 = progressBar1;
    this.spinnerParts = spinnerParts;
    this.textViewPartError = textViewPartError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScheduleLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment; the root's layout parameters are then not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScheduleLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is fixed to false so the inflater never attaches the root. Attachment is
    // done explicitly below and requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_schedule_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScheduleLoadingBinding bind(@NonNull View rootView) {
    // A missing view leaves the block and is reported by the name of its id.
    int id;
    missingId: {
      id = R.id.buttonCancel;
      Button buttonCancel = rootView.findViewById(id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      Button buttonOk = rootView.findViewById(id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.downloadingMessageLayout;
      LinearLayout downloadingMessageLayout = rootView.findViewById(id);
      if (downloadingMessageLayout == null) {
        break missingId;
      }

      id = R.id.downloadingMessageTextView;
      // findViewById searches the whole subtree, so this text view is found even if it sits inside
      // downloadingMessageLayout. The variable type makes the lookup throw ClassCastException if
      // the view is not a TextView.
      TextView downloadingMessageTextView = rootView.findViewById(id);
      if (downloadingMessageTextView == null) {
        break missingId;
      }

      id = R.id.linearLayoutButtonBar;
      LinearLayout linearLayoutButtonBar = rootView.findViewById(id);
      if (linearLayoutButtonBar == null) {
        break missingId;
      }

      id = R.id.progressBar1;
      ProgressBar progressBar1 = rootView.findViewById(id);
      if (progressBar1 == null) {
        break missingId;
      }

      id = R.id.spinnerParts;
      Spinner spinnerParts = rootView.findViewById(id);
      if (spinnerParts == null) {
        break missingId;
      }

      id = R.id.textViewPartError;
      TextView textViewPartError = rootView.findViewById(id);
      if (textViewPartError == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ActivityScheduleLoadingBinding((LinearLayout) rootView, buttonCancel, buttonOk,
          downloadingMessageLayout, downloadingMessageTextView, linearLayoutButtonBar, progressBar1,
          spinnerParts, textViewPartError);
    }
    // Example: if the first six views are found and spinnerParts is not, id holds
    // R.id.spinnerParts. The exception message then ends with spinnerParts, and no later lookups
    // run.
    String missingId = rootView.getResources().getResourceEntryName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
