/*
 * Holds typed references into the fragment_beacon_scanner layout: a LinearLayout root with a
 * ListView, a ProgressBar and a status TextView. Callers either inflate the layout through one of
 * the inflate overloads or hand an existing view tree to bind. Both paths end in bind, so every
 * returned binding has all three children resolved. A missing child stops construction with a
 * NullPointerException carrying the name of that child.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class FragmentBeaconScannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView beaconsList;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView statusTextView;

  private FragmentBeaconScannerBinding(@NonNull LinearLayout rootView,
      @NonNull ListView beaconsList, @NonNull ProgressBar progressBar,
      @NonNull TextView statusTextView) {
    this.rootView = rootView;
    this.beaconsList = beaconsList;
    this.progressBar = progressBar;
    this.statusTextView = statusTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBeaconScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBeaconScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the root gets matching layout params. With attachToRoot false
    // the inflater returns the new root, which addView attaches when asked; a null parent at that
    // point throws.
    View root = inflater.inflate(R.layout.fragment_beacon_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBeaconScannerBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with the name of its ID.
    int id;
    String missingId;
    // Children are checked in the order beaconsList, progressBar, statusTextView, so a tree
    // lacking both progressBar and statusTextView reports only progressBar.
    missingId: {
      id = R.id.beaconsList;
      ListView beaconsList = rootView.findViewById(id);
      if (beaconsList == null) {
        missingId = "beaconsList";
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        missingId = "progressBar";
        break missingId;
      }

      id = R.id.statusTextView;
      TextView statusTextView = rootView.findViewById(id);
      if (statusTextView == null) {
        missingId = "statusTextView";
        break missingId;
      }

      // The root cast requires a LinearLayout; a differently typed root throws ClassCastException
      // even after all lookups succeed.
      return new FragmentBeaconScannerBinding((LinearLayout) rootView, beaconsList, progressBar,
          statusTextView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
