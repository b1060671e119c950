/*
 * Gives typed access to the activity_tag_viewer layout: the TagViewerTagIdTextView text view, the
 * imageViewNfcLogo image view, two linear layouts and a relative layout under a LinearLayout root.
 * inflate creates the tree and forwards the root to bind. bind resolves the five ids in a fixed
 * order and builds the holder only if every view exists; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class ActivityTagViewerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView TagViewerTagIdTextView;

  @NonNull
  public final ImageView imageViewNfcLogo;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final RelativeLayout relativeLayout1;

  /**
   * Private; instances come only from bind, so all five view fields are non-null and fixed for the
   * object's lifetime.
   */
  private ActivityTagViewerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView TagViewerTagIdTextView, @NonNull ImageView imageViewNfcLogo,
      @NonNull LinearLayout linearLayout1, @NonNull LinearLayout linearLayout2,
      @NonNull RelativeLayout relativeLayout1) {
    this.rootView = rootView;
    this.TagViewerTagIdTextView = TagViewerTagIdTextView;
    this.imageViewNfcLogo = imageViewNfcLogo;
    this.linearLayout1 = linearLayout1;
    this.linearLayout2 = linearLayout2;
    this.relativeLayout1 = relativeLayout1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTagViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root gets no container layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTagViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; attachToParent true is honoured by addView
    // below, which fails if parent is null.
    View root = inflater.inflate(R.layout.activity_tag_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTagViewerBinding bind(@NonNull View rootView) {
    // A missing view leaves the block and is reported by the name of its id.
    int id;
    missingId: {
      id = R.id.TagViewerTagIdTextView;
      TextView TagViewerTagIdTextView = rootView.findViewById(id);
      if (TagViewerTagIdTextView == null) {
        break missingId;
      }

      id = R.id.imageViewNfcLogo;
      ImageView imageViewNfcLogo = rootView.findViewById(id);
      if (imageViewNfcLogo == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = rootView.findViewById(id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = rootView.findViewById(id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.relativeLayout1;
      // Must be a RelativeLayout or subclass; the inferred type makes a mismatch throw
      // ClassCastException on assignment.
      RelativeLayout relativeLayout1 = rootView.findViewById(id);
      if (relativeLayout1 == null) {
        break missingId;
      }

      return new ActivityTagViewerBinding((LinearLayout) rootView, TagViewerTagIdTextView,
          imageViewNfcLogo, linearLayout1, linearLayout2, relativeLayout1);
    }
    // Example: if TagViewerTagIdTextView and imageViewNfcLogo exist but linearLayout1 does not,
    // the message ends with linearLayout1.
    String missingId = rootView.getResources().getResourceEntryName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
