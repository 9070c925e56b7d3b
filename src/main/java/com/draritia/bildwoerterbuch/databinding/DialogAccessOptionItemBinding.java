package com.draritia.bildwoerterbuch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.draritia.bildwoerterbuch.R;

/**
 * Binding for dialog_access_option_item, which exposes only its single TextView.
 */
public abstract class DialogAccessOptionItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView accessOptionItem;

  /**
   * _localFieldCount is the number of observable fields the binding tracks.
   */
  protected DialogAccessOptionItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView accessOptionItem) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accessOptionItem = accessOptionItem;
  }

  @NonNull
  public static DialogAccessOptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_access_option_item, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static DialogAccessOptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogAccessOptionItemBinding>inflateInternal(inflater, R.layout.dialog_access_option_item, root, attachToRoot, component);
  }

  @NonNull
  public static DialogAccessOptionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_access_option_item, null, false, component)
   */
  @NonNull
  @Deprecated
  public static DialogAccessOptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogAccessOptionItemBinding>inflateInternal(inflater, R.layout.dialog_access_option_item, null, false, component);
  }

  /**
   * Casts the bound result, so the view must come from dialog_access_option_item.
   */
  public static DialogAccessOptionItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   *
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static DialogAccessOptionItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogAccessOptionItemBinding)bind(component, view, R.layout.dialog_access_option_item);
  }
}
