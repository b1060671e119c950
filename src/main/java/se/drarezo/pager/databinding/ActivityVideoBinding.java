/*
 * Collects the seven views of the activity_video layout: camera name, error and title text, a
 * progress bar, a TextureView and two FloatingActionMenu widgets from the com.github.clans.fab
 * library. inflate builds the tree and hands it to bind, which looks the views up by id in a fixed
 * order. The holder is constructed only when every lookup succeeds; otherwise a
 * NullPointerException names the first id not found.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.github.clans.fab.FloatingActionMenu;

import se.drarezo.pager.R;

public final class ActivityVideoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cameraNameTextView;

  @NonNull
  public final FloatingActionMenu cameraSelectorMenu;

  @NonNull
  public final FloatingActionMenu customMenu;

  @NonNull
  public final TextView errorMessageTextView;

  @NonNull
  public final ProgressBar videoProgressBar;

  @NonNull
  public final TextureView videoTextureView;

  @NonNull
  public final TextView videoTitleTextView;

  /**
   * Private; bind is the sole caller, so every field is set once to a view already checked
   * non-null.
   */
  private ActivityVideoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cameraNameTextView, @NonNull FloatingActionMenu cameraSelectorMenu,
      @NonNull FloatingActionMenu customMenu, @NonNull TextView errorMessageTextView,
      @NonNull ProgressBar videoProgressBar, @NonNull TextureView videoTextureView,
      @NonNull TextView videoTitleTextView) {
    this.rootView = rootView;
    this.cameraNameTextView = cameraNameTextView;
    this.cameraSelectorMenu = cameraSelectorMenu;
    this.customMenu = customMenu;
    this.errorMessageTextView = errorMessageTextView;
    this.videoProgressBar = videoProgressBar;
    this.videoTextureView = videoTextureView;
    this.videoTitleTextView = videoTitleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root's layout parameters are not
    // resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater; the root is attached by addView below instead,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoBinding bind(@NonNull View rootView) {
    // A missing view leaves the block and is reported by the name of its id.
    int id;
    missingId: {
      id = R.id.cameraNameTextView;
      TextView cameraNameTextView = rootView.findViewById(id);
      if (cameraNameTextView == null) {
        break missingId;
      }

      id = R.id.cameraSelectorMenu;
      // The variable's type makes findViewById return a FloatingActionMenu; any other view class
      // under this id throws ClassCastException.
      FloatingActionMenu cameraSelectorMenu = rootView.findViewById(id);
      if (cameraSelectorMenu == null) {
        break missingId;
      }

      id = R.id.customMenu;
      FloatingActionMenu customMenu = rootView.findViewById(id);
      if (customMenu == null) {
        break missingId;
      }

      id = R.id.errorMessageTextView;
      TextView errorMessageTextView = rootView.findViewById(id);
      if (errorMessageTextView == null) {
        break missingId;
      }

      id = R.id.videoProgressBar;
      ProgressBar videoProgressBar = rootView.findViewById(id);
      if (videoProgressBar == null) {
        break missingId;
      }

      id = R.id.videoTextureView;
      // Looked up like the other views; a view under this id that is not a TextureView fails the
      // assignment.
      TextureView videoTextureView = rootView.findViewById(id);
      if (videoTextureView == null) {
        break missingId;
      }

      id = R.id.videoTitleTextView;
      TextView videoTitleTextView = rootView.findViewById(id);
      if (videoTitleTextView == null) {
        break missingId;
      }

      return new ActivityVideoBinding((LinearLayout) rootView, cameraNameTextView,
          cameraSelectorMenu, customMenu, errorMessageTextView, videoProgressBar, videoTextureView,
          videoTitleTextView);
    }
    // Example: if both menus and errorMessageTextView exist but videoProgressBar does not, the
    // message ends with videoProgressBar. The TextureView and the title are then never looked up.
    String missingId = rootView.getResources().getResourceEntryName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
