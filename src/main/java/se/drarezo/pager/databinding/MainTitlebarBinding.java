/*
 * Wraps the title bar layout, a LinearLayout top bar and a site TextView, so callers get both
 * views without repeating lookups. inflate builds R.layout.main_titlebar and then runs bind. bind
 * needs both views to be present and the root to be a LinearLayout.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class MainTitlebarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayoutTopBar;

  @NonNull
  public final TextView SiteTextView;

  private MainTitlebarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayoutTopBar, @NonNull TextView SiteTextView) {
    this.rootView = rootView;
    this.LinearLayoutTopBar = LinearLayoutTopBar;
    this.SiteTextView = SiteTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainTitlebarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainTitlebarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_titlebar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainTitlebarBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first view that is missing.
    int id;
    String missingId;
    // LinearLayoutTopBar is checked first, so when both views are absent the message names only
    // LinearLayoutTopBar.
    missingId: {
      id = R.id.LinearLayoutTopBar;
      missingId = "LinearLayoutTopBar";
      LinearLayout LinearLayoutTopBar = rootView.findViewById(id);
      if (LinearLayoutTopBar == null) {
        break missingId;
      }

      id = R.id.SiteTextView;
      missingId = "SiteTextView";
      TextView SiteTextView = rootView.findViewById(id);
      if (SiteTextView == null) {
        break missingId;
      }

      // The cast to LinearLayout runs last, after both lookups have succeeded.
      return new MainTitlebarBinding((LinearLayout) rootView, LinearLayoutTopBar, SiteTextView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
