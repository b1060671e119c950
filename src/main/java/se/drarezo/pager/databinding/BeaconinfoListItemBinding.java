/*
 * Wraps the beaconinfo_list_item layout, a RelativeLayout root holding an icon and three text
 * views, so callers reach each child through a field instead of repeated lookups. Both inflate
 * overloads inflate with attachToRoot false and, when asked, add the root to the parent
 * themselves. They then hand off to bind, which finds each child by id in a fixed order. bind
 * either builds the object or throws a NullPointerException naming the first view it could not
 * find.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class BeaconinfoListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView beaconIcon;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textViewDistance;

  @NonNull
  public final TextView textViewTime;

  private BeaconinfoListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView beaconIcon, @NonNull TextView textView,
      @NonNull TextView textViewDistance, @NonNull TextView textViewTime) {
    this.rootView = rootView;
    this.beaconIcon = beaconIcon;
    this.textView = textView;
    this.textViewDistance = textViewDistance;
    this.textViewTime = textViewTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BeaconinfoListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the caller must attach getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BeaconinfoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its layout parameters apply; attaching is done separately
    // below. If attachToParent is true and parent is null, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.beaconinfo_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BeaconinfoListItemBinding bind(@NonNull View rootView) {
    // missingId holds the name of the view looked up last, reported if it is absent
    String missingId;
    // Each failed lookup breaks out of the labelled block with missingId naming that view. A full
    // match returns from inside the block, so the throw below runs only when a view is missing.
    // For example, if R.id.textView is absent, the message ends with "textView".
    missingId: {
      missingId = "beaconIcon";
      ImageView beaconIcon = rootView.findViewById(R.id.beaconIcon);
      if (beaconIcon == null) {
        break missingId;
      }

      missingId = "textView";
      TextView textView = rootView.findViewById(R.id.textView);
      if (textView == null) {
        break missingId;
      }

      missingId = "textViewDistance";
      TextView textViewDistance = rootView.findViewById(R.id.textViewDistance);
      if (textViewDistance == null) {
        break missingId;
      }

      missingId = "textViewTime";
      TextView textViewTime = rootView.findViewById(R.id.textViewTime);
      if (textViewTime == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new BeaconinfoListItemBinding((RelativeLayout) rootView, beaconIcon, textView,
          textViewDistance, textViewTime);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
