/*
 * Data binding base for the tag login prompt layout R.layout.activity_login_sectag. It gives typed
 * access to the layout's button, password field, progress bar, message text, icon view, toolbar
 * and coordinator layout, plus a bindable view model. Every inflate and bind overload ends in
 * ViewDataBinding's inflateInternal or bind with that layout ID. The overloads without a component
 * pass DataBindingUtil.getDefaultComponent(). The returned object is a concrete subclass that
 * implements setViewModel, which is how the model read by getViewModel gets set.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import se.drarezo.pager.R;
import se.drarezo.pager.tags.SecTagLoginPromptViewModel;
import se.drarezo.ui.FontIconTextView;

public abstract class SecTagLoginPromptBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonOk;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final EditText editTextPassword;

  @NonNull
  public final FontIconTextView fontIconTextView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textViewMessage;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Null until the subclass's setViewModel stores a model; marked Bindable so changes to it can be
   * observed.
   */
  @Bindable
  protected SecTagLoginPromptViewModel mViewModel;

  protected SecTagLoginPromptBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonOk, CoordinatorLayout coordinatorLayout, EditText editTextPassword,
      FontIconTextView fontIconTextView, ProgressBar progressBar, TextView textViewMessage,
      Toolbar toolbar) {
    // Hands the component, the root and the local field count to ViewDataBinding before the view
    // fields are stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonOk = buttonOk;
    this.coordinatorLayout = coordinatorLayout;
    this.editTextPassword = editTextPassword;
    this.fontIconTextView = fontIconTextView;
    this.progressBar = progressBar;
    this.textViewMessage = textViewMessage;
    this.toolbar = toolbar;
  }

  /**
   * Implemented by the concrete binding; the parameter may be null.
   */
  public abstract void setViewModel(@Nullable SecTagLoginPromptViewModel viewModel);

  @Nullable
  public SecTagLoginPromptViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static SecTagLoginPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SecTagLoginPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Takes the same steps as the other overloads but with a component the caller chooses; root
    // and attachToRoot go straight to the library.
    return ViewDataBinding.<SecTagLoginPromptBinding>inflateInternal(inflater, R.layout.activity_login_sectag, root, attachToRoot, component);
  }

  @NonNull
  public static SecTagLoginPromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SecTagLoginPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the root view stands alone.
    return ViewDataBinding.<SecTagLoginPromptBinding>inflateInternal(inflater, R.layout.activity_login_sectag, null, false, component);
  }

  @NonNull
  public static SecTagLoginPromptBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SecTagLoginPromptBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is needed because the library's bind returns a general ViewDataBinding, and the
    // view must come from activity_login_sectag.
    return (SecTagLoginPromptBinding)bind(component, view, R.layout.activity_login_sectag);
  }
}
