/*
 * Binds the fragment_globaloption_list layout, whose root is itself a RecyclerView, and exposes a
 * RecyclerView field list found by ID. Both inflate overloads route through bind, which returns
 * the holder or throws a NullPointerException naming list when the lookup fails.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class FragmentGlobaloptionListBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView list;

  private FragmentGlobaloptionListBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGlobaloptionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGlobaloptionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the inflated RecyclerView. addView attaches it
    // only when requested and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_globaloption_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGlobaloptionListBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with the name of its ID.
    int id;
    String missingId;
    missingId: {
      // findViewById also matches the view it is called on. If the root RecyclerView carries the
      // list ID, it satisfies this lookup itself and both fields hold the same object.
      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        missingId = "list";
        break missingId;
      }

      return new FragmentGlobaloptionListBinding((RecyclerView) rootView, list);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
