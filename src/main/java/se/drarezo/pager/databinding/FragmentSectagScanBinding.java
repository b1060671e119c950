/*
 * Binds the fragment_sectag_scan layout: a ConstraintLayout root with a FontIconTextView, a
 * ProgressBar, and two TextViews for a message and a username. Either inflate overload creates the
 * tree and passes it to bind, which can also wrap a tree inflated elsewhere. bind looks up the
 * four children in declaration order and constructs the holder only when every one is present.
 * Otherwise it throws a NullPointerException naming the first missing child. The fields are public
 * and final, so the binding cannot be repointed once built and callers use the views directly.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;
import se.drarezo.ui.FontIconTextView;

public final class FragmentSectagScanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FontIconTextView fontIconTextView;

  @NonNull
  public final ProgressBar progressBarSecTagScan;

  @NonNull
  public final TextView textViewSecTagScanMessage;

  @NonNull
  public final TextView textViewUsername;

  private FragmentSectagScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull FontIconTextView fontIconTextView, @NonNull ProgressBar progressBarSecTagScan,
      @NonNull TextView textViewSecTagScanMessage, @NonNull TextView textViewUsername) {
    this.rootView = rootView;
    this.fontIconTextView = fontIconTextView;
    this.progressBarSecTagScan = progressBarSecTagScan;
    this.textViewSecTagScanMessage = textViewSecTagScanMessage;
    this.textViewUsername = textViewUsername;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSectagScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSectagScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent lets the root get layout params from it, and attachToRoot false keeps the
    // return value as the ConstraintLayout. addView then attaches it when requested, and a null
    // parent at that point throws.
    View root = inflater.inflate(R.layout.fragment_sectag_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSectagScanBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with the name of its ID.
    int id;
    String missingId;
    missingId: {
      // The lookup is typed as FontIconTextView, so the view under this ID must be that class or a
      // subclass. Any other type fails the cast at the findViewById call with ClassCastException
      // rather than the missing-view exception.
      id = R.id.fontIconTextView;
      FontIconTextView fontIconTextView = rootView.findViewById(id);
      if (fontIconTextView == null) {
        missingId = "fontIconTextView";
        break missingId;
      }

      id = R.id.progressBarSecTagScan;
      ProgressBar progressBarSecTagScan = rootView.findViewById(id);
      if (progressBarSecTagScan == null) {
        missingId = "progressBarSecTagScan";
        break missingId;
      }

      id = R.id.textViewSecTagScanMessage;
      TextView textViewSecTagScanMessage = rootView.findViewById(id);
      if (textViewSecTagScanMessage == null) {
        missingId = "textViewSecTagScanMessage";
        break missingId;
      }

      // This check is reached only after the first three lookups succeed, so a tree lacking both
      // the message and username views reports textViewSecTagScanMessage.
      id = R.id.textViewUsername;
      TextView textViewUsername = rootView.findViewById(id);
      if (textViewUsername == null) {
        missingId = "textViewUsername";
        break missingId;
      }

      return new FragmentSectagScanBinding((ConstraintLayout) rootView, fontIconTextView,
          progressBarSecTagScan, textViewSecTagScanMessage, textViewUsername);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
