/*
 * Holds typed references to the views of the main layout, including three nested bindings for the
 * time tracking panel, the alarm button and the status bar. The inflate overloads build the view
 * tree from R.layout.main and pass it to bind. bind looks up each required view by ID, binds the
 * nested includes, and only then builds the object. Callers keep the instance and reach views
 * through its final fields, while getRoot returns the outer LinearLayout.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class MainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout02;

  /**
   * Nested binding for an included layout, built by bind from the view with ID TimeTrackingPanel,
   * so the panel's own children are reached through it.
   */
  @NonNull
  public final MainTimetrackingpanelBinding TimeTrackingPanel;

  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * Looked up through R.id.drawer_list, but the missing-view message uses the name drawerList.
   */
  @NonNull
  public final ListView drawerList;

  @NonNull
  public final RelativeLayout leftDrawer;

  @NonNull
  public final MainAlarmbuttonBinding linearLayoutAlarmButton;

  @NonNull
  public final FrameLayout mainFragment;

  @NonNull
  public final MainStatusbarBinding statusbar;

  @NonNull
  public final Toolbar toolbar;

  private MainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LinearLayout02,
      @NonNull MainTimetrackingpanelBinding TimeTrackingPanel,
      @NonNull DrawerLayout drawerLayout, @NonNull ListView drawerList,
      @NonNull RelativeLayout leftDrawer, @NonNull MainAlarmbuttonBinding linearLayoutAlarmButton,
      @NonNull FrameLayout mainFragment, @NonNull MainStatusbarBinding statusbar,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.LinearLayout02 = LinearLayout02;
    this.TimeTrackingPanel = TimeTrackingPanel;
    this.drawerLayout = drawerLayout;
    this.drawerList = drawerList;
    this.leftDrawer = leftDrawer;
    this.linearLayoutAlarmButton = linearLayoutAlarmButton;
    this.mainFragment = mainFragment;
    this.statusbar = statusbar;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passes false so the inflater uses parent only for layout params, and attaching is done
    // explicitly below; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first view that is missing.
    int id;
    // Each step sets id and missingId before its lookup, so a break carries the name of the view
    // just searched; a layout without drawer_list ends with the message Missing required view with
    // ID: drawerList.
    String missingId;
    missingId: {
      id = R.id.LinearLayout02;
      missingId = "LinearLayout02";
      LinearLayout LinearLayout02 = rootView.findViewById(id);
      if (LinearLayout02 == null) {
        break missingId;
      }

      id = R.id.TimeTrackingPanel;
      missingId = "TimeTrackingPanel";
      View TimeTrackingPanel = rootView.findViewById(id);
      if (TimeTrackingPanel == null) {
        break missingId;
      }
      // Binds the included layout at once; if the nested view lacks one of its own children, the
      // nested bind throws with the inner view's name before the later lookups here run.
      MainTimetrackingpanelBinding binding_TimeTrackingPanel = MainTimetrackingpanelBinding.bind(TimeTrackingPanel);

      id = R.id.drawerLayout;
      missingId = "drawerLayout";
      DrawerLayout drawerLayout = rootView.findViewById(id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.drawer_list;
      missingId = "drawerList";
      ListView drawerList = rootView.findViewById(id);
      if (drawerList == null) {
        break missingId;
      }

      id = R.id.left_drawer;
      missingId = "leftDrawer";
      RelativeLayout leftDrawer = rootView.findViewById(id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.linearLayoutAlarmButton;
      missingId = "linearLayoutAlarmButton";
      View linearLayoutAlarmButton = rootView.findViewById(id);
      if (linearLayoutAlarmButton == null) {
        break missingId;
      }
      MainAlarmbuttonBinding binding_linearLayoutAlarmButton = MainAlarmbuttonBinding.bind(linearLayoutAlarmButton);

      id = R.id.mainFragment;
      missingId = "mainFragment";
      FrameLayout mainFragment = rootView.findViewById(id);
      if (mainFragment == null) {
        break missingId;
      }

      id = R.id.statusbar;
      missingId = "statusbar";
      View statusbar = rootView.findViewById(id);
      if (statusbar == null) {
        break missingId;
      }
      MainStatusbarBinding binding_statusbar = MainStatusbarBinding.bind(statusbar);

      id = R.id.toolbar;
      missingId = "toolbar";
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeds, so a root that is not a LinearLayout fails
      // with ClassCastException and not with the missing-view message.
      return new MainBinding((LinearLayout) rootView, LinearLayout02, binding_TimeTrackingPanel,
          drawerLayout, drawerList, leftDrawer, binding_linearLayoutAlarmButton, mainFragment,
          binding_statusbar, toolbar);
    }
    // Reached only through a break, so missingId holds the name of the failed lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
