/*
 * Binds the fragment_html_view layout: a FrameLayout root holding a ProgressBar, webProgressBar,
 * and a WebView. inflate builds the tree and hands it to bind, and bind can also be called
 * directly on an existing tree. bind resolves the ProgressBar first and the WebView second, and
 * yields a binding only when both exist.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class FragmentHtmlViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar webProgressBar;

  @NonNull
  public final WebView webView;

  private FragmentHtmlViewBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar webProgressBar, @NonNull WebView webView) {
    this.rootView = rootView;
    this.webProgressBar = webProgressBar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHtmlViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHtmlViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the root gets matching layout params, and attachToRoot false keeps
    // the returned view as the FrameLayout. The optional addView that follows requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_html_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHtmlViewBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with the name of its ID.
    int id;
    String missingId;
    // If webProgressBar is absent the WebView is never looked up, and the exception reads "Missing
    // required view with ID: webProgressBar".
    missingId: {
      id = R.id.webProgressBar;
      ProgressBar webProgressBar = rootView.findViewById(id);
      if (webProgressBar == null) {
        missingId = "webProgressBar";
        break missingId;
      }

      id = R.id.webView;
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        missingId = "webView";
        break missingId;
      }

      return new FragmentHtmlViewBinding((FrameLayout) rootView, webProgressBar, webView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
