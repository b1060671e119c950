/*
 * Wraps the views of the activity_registration layout in one object whose twelve public fields are
 * each checked to be present before it is built. inflate creates the tree, optionally adds it to a
 * parent, and delegates to bind. bind fetches every view by id from the root in a fixed order and
 * passes them all to the private constructor. If any id is absent, no object is created and a
 * NullPointerException names the first missing id in lookup order.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class ActivityRegistrationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageViewRefreshCode;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final LinearLayout linearLayoutProgress;

  @NonNull
  public final LinearLayout linearLayoutVerificationCode;

  @NonNull
  public final ProgressBar progressBarVerificationCode;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textViewDetailedStatus;

  @NonNull
  public final TextView textViewServerIp;

  @NonNull
  public final TextView textViewStatus;

  @NonNull
  public final TextView textViewVerificationCode;

  @NonNull
  public final TextView textViewVerificationTime;

  /**
   * Private, so an instance can only come from bind after every lookup has succeeded; each field
   * is set once here and never reassigned.
   */
  private ActivityRegistrationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageViewRefreshCode, @NonNull LinearLayout linearLayout1,
      @NonNull LinearLayout linearLayoutProgress,
      @NonNull LinearLayout linearLayoutVerificationCode,
      @NonNull ProgressBar progressBarVerificationCode, @NonNull TextView textView1,
      @NonNull TextView textView3, @NonNull TextView textViewDetailedStatus,
      @NonNull TextView textViewServerIp, @NonNull TextView textViewStatus,
      @NonNull TextView textViewVerificationCode, @NonNull TextView textViewVerificationTime) {
    this.rootView = rootView;
    this.imageViewRefreshCode = imageViewRefreshCode;
    this.linearLayout1 = linearLayout1;
    this.linearLayoutProgress = linearLayoutProgress;
    this.linearLayoutVerificationCode = linearLayoutVerificationCode;
    this.progressBarVerificationCode = progressBarVerificationCode;
    this.textView1 = textView1;
    this.textView3 = textView3;
    this.textViewDetailedStatus = textViewDetailedStatus;
    this.textViewServerIp = textViewServerIp;
    this.textViewStatus = textViewStatus;
    this.textViewVerificationCode = textViewVerificationCode;
    this.textViewVerificationTime = textViewVerificationTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This call always passes false for attachment, so the inflater never attaches the root; the
    // parent only supplies its layout parameters. Attachment, when requested, happens through
    // addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegistrationBinding bind(@NonNull View rootView) {
    // A missing view leaves the block and is reported by the name of its id.
    int id;
    missingId: {
      id = R.id.imageViewRefreshCode;
      // findViewById searches the root and all its descendants, so nested views are reached
      // directly. The result type is inferred from the variable, so a view of another class under
      // this id throws ClassCastException.
      ImageView imageViewRefreshCode = rootView.findViewById(id);
      if (imageViewRefreshCode == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = rootView.findViewById(id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.linearLayoutProgress;
      LinearLayout linearLayoutProgress = rootView.findViewById(id);
      if (linearLayoutProgress == null) {
        break missingId;
      }

      id = R.id.linearLayoutVerificationCode;
      LinearLayout linearLayoutVerificationCode = rootView.findViewById(id);
      if (linearLayoutVerificationCode == null) {
        break missingId;
      }

      id = R.id.progressBarVerificationCode;
      ProgressBar progressBarVerificationCode = rootView.findViewById(id);
      if (progressBarVerificationCode == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = rootView.findViewById(id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = rootView.findViewById(id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textViewDetailedStatus;
      TextView textViewDetailedStatus = rootView.findViewById(id);
      if (textViewDetailedStatus == null) {
        break missingId;
      }

      id = R.id.textViewServerIp;
      TextView textViewServerIp = rootView.findViewById(id);
      if (textViewServerIp == null) {
        break missingId;
      }

      id = R.id.textViewStatus;
      TextView textViewStatus = rootView.findViewById(id);
      if (textViewStatus == null) {
        break missingId;
      }

      id = R.id.textViewVerificationCode;
      TextView textViewVerificationCode = rootView.findViewById(id);
      if (textViewVerificationCode == null) {
        break missingId;
      }

      id = R.id.textViewVerificationTime;
      TextView textViewVerificationTime = rootView.findViewById(id);
      if (textViewVerificationTime == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null; the cast requires the layout root
      // to be a LinearLayout.
      return new ActivityRegistrationBinding((LinearLayout) rootView, imageViewRefreshCode,
          linearLayout1, linearLayoutProgress, linearLayoutVerificationCode,
          progressBarVerificationCode, textView1, textView3, textViewDetailedStatus,
          textViewServerIp, textViewStatus, textViewVerificationCode, textViewVerificationTime);
    }
    // Example: if the first nine views exist and textViewStatus does not, id was last set to
    // R.id.textViewStatus. getResourceEntryName then returns textViewStatus, and the message reads
    // "Missing required view with ID: textViewStatus".
    String missingId = rootView.getResources().getResourceEntryName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
