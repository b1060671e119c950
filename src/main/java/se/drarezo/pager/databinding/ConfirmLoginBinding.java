/*
 * Gives typed access to the views of the activity_confirm_login layout and to its
 * ConfirmLoginViewModel. The static factories all delegate to ViewDataBinding.inflateInternal or
 * bind with R.layout.activity_confirm_login. The data binding library then supplies the concrete
 * subclass, with DataBindingUtil.getDefaultComponent() used when no component is given.
 * setViewModel is left abstract for that subclass, and getViewModel returns the protected field as
 * it stands.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import se.drarezo.pager.R;
import se.drarezo.pager.confirmlogin.ConfirmLoginViewModel;
import se.drarezo.ui.FontIconTextView;

public abstract class ConfirmLoginBinding extends ViewDataBinding {
  @NonNull
  public final FontIconTextView fontIconTextView;

  @NonNull
  public final TextView headerTextView;

  @NonNull
  public final Button noButton;

  @NonNull
  public final TextView noticeTextView;

  @NonNull
  public final FontIconTextView securityAdviceIcon;

  @NonNull
  public final LinearLayout securityAdviceLayout;

  @NonNull
  public final TextView securityAdviceTextView;

  @NonNull
  public final Button yesButton;

  /**
   * Written by the subclass's setViewModel. It stays null until a model is supplied.
   */
  @Bindable
  protected ConfirmLoginViewModel mViewModel;

  /**
   * All eight views are found before this constructor runs. _localFieldCount is the number of
   * observed fields: ConfirmLoginBindingImpl passes 0 because it tracks none.
   */
  protected ConfirmLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FontIconTextView fontIconTextView, TextView headerTextView, Button noButton,
      TextView noticeTextView, FontIconTextView securityAdviceIcon,
      LinearLayout securityAdviceLayout, TextView securityAdviceTextView, Button yesButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fontIconTextView = fontIconTextView;
    this.headerTextView = headerTextView;
    this.noButton = noButton;
    this.noticeTextView = noticeTextView;
    this.securityAdviceIcon = securityAdviceIcon;
    this.securityAdviceLayout = securityAdviceLayout;
    this.securityAdviceTextView = securityAdviceTextView;
    this.yesButton = yesButton;
  }

  public abstract void setViewModel(@Nullable ConfirmLoginViewModel viewModel);

  @Nullable
  public ConfirmLoginViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot true, the inflated layout becomes a child of root. Otherwise root only
   * supplies layout parameters.
   */
  @NonNull
  public static ConfirmLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConfirmLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ConfirmLoginBinding>inflateInternal(inflater, R.layout.activity_confirm_login, root, attachToRoot, component);
  }

  /**
   * Inflates with a null parent and no attaching, so the caller places getRoot() itself.
   */
  @NonNull
  public static ConfirmLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConfirmLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ConfirmLoginBinding>inflateInternal(inflater, R.layout.activity_confirm_login, null, false, component);
  }

  /**
   * The view must be the root of an inflated activity_confirm_login layout, since the result is
   * cast to this type.
   */
  public static ConfirmLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ConfirmLoginBinding bind(@NonNull View view, @Nullable Object component) {
    return (ConfirmLoginBinding)bind(component, view, R.layout.activity_confirm_login);
  }
}
