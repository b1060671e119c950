/*
 * Binds the fragment_sectag_select_user layout: a LinearLayout root with a TextView, textView5,
 * and a RecyclerView, userList. inflate produces the tree and hands it to bind. bind resolves
 * textView5 and then userList, and returns a binding only when both exist. The first absent view
 * aborts with a NullPointerException whose message names it.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class FragmentSectagSelectUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final RecyclerView userList;

  private FragmentSectagSelectUserBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textView5, @NonNull RecyclerView userList) {
    this.rootView = rootView;
    this.textView5 = textView5;
    this.userList = userList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSectagSelectUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSectagSelectUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the call return the inflated LinearLayout rather than parent, while
    // still letting parent supply layout params. The addView below needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_sectag_select_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSectagSelectUserBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with the name of its ID.
    int id;
    String missingId;
    missingId: {
      id = R.id.textView5;
      TextView textView5 = rootView.findViewById(id);
      if (textView5 == null) {
        missingId = "textView5";
        break missingId;
      }

      id = R.id.userList;
      RecyclerView userList = rootView.findViewById(id);
      if (userList == null) {
        missingId = "userList";
        break missingId;
      }

      // The root is cast to LinearLayout, so a different root type throws ClassCastException even
      // though both children were found.
      return new FragmentSectagSelectUserBinding((LinearLayout) rootView, textView5, userList);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
