/*
 * Gives typed access to the views of the activity_beacon_adding layout and to the
 * BeaconAddingViewModel they show. Every inflate and bind factory ends in
 * ViewDataBinding.inflateInternal or bind with R.layout.activity_beacon_adding, so the data
 * binding library picks the concrete subclass for that layout. The overloads that take no
 * component pass DataBindingUtil.getDefaultComponent(). setViewModel is abstract so the subclass
 * can mark its dirty state and schedule a rebind; getViewModel only reads the protected field.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import se.drarezo.pager.R;
import se.drarezo.pager.beacons.BeaconAddingActivity;

public abstract class BeaconAddingBinding extends ViewDataBinding {
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final EditText editTextPositionCode;

  @NonNull
  public final TextView textViewBeaconId;

  @NonNull
  public final TextView textViewBeaconIdLabel;

  @NonNull
  public final TextView textViewBeaconPositionLabel;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The subclass's setViewModel writes this field, and its rebind pass reads it to reach the
   * model's LiveData. It stays null until a model is set.
   */
  @Bindable
  protected BeaconAddingActivity.BeaconAddingViewModel mViewModel;

  /**
   * The caller has already located the views. _localFieldCount tells the base class how many
   * observable fields it will track: BeaconAddingBindingImpl passes 2, one for beaconId and one
   * for position.
   */
  protected BeaconAddingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CoordinatorLayout coordinatorLayout, EditText editTextPositionCode, TextView textViewBeaconId,
      TextView textViewBeaconIdLabel, TextView textViewBeaconPositionLabel, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coordinatorLayout = coordinatorLayout;
    this.editTextPositionCode = editTextPositionCode;
    this.textViewBeaconId = textViewBeaconId;
    this.textViewBeaconIdLabel = textViewBeaconIdLabel;
    this.textViewBeaconPositionLabel = textViewBeaconPositionLabel;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable BeaconAddingActivity.BeaconAddingViewModel viewModel);

  @Nullable
  public BeaconAddingActivity.BeaconAddingViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * When attachToRoot is true, the inflated layout is added to root. Either way, root's layout
   * parameters apply to the new view.
   */
  @NonNull
  public static BeaconAddingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BeaconAddingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BeaconAddingBinding>inflateInternal(inflater, R.layout.activity_beacon_adding, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and attachToRoot false, so the caller must add getRoot() to a view
   * hierarchy.
   */
  @NonNull
  public static BeaconAddingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BeaconAddingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BeaconAddingBinding>inflateInternal(inflater, R.layout.activity_beacon_adding, null, false, component);
  }

  /**
   * The view must be the root of an inflated activity_beacon_adding layout, because the library's
   * result is cast to this type.
   */
  public static BeaconAddingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BeaconAddingBinding bind(@NonNull View view, @Nullable Object component) {
    return (BeaconAddingBinding)bind(component, view, R.layout.activity_beacon_adding);
  }
}
