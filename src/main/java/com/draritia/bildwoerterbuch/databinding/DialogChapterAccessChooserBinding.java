package com.draritia.bildwoerterbuch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.draritia.bildwoerterbuch.R;

/**
 * Binding for dialog_chapter_access_chooser, which exposes the container that holds the access
 * options.
 */
public abstract class DialogChapterAccessChooserBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout accessOptionContainer;

  /**
   * _localFieldCount is the number of observable fields the binding tracks.
   */
  protected DialogChapterAccessChooserBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout accessOptionContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accessOptionContainer = accessOptionContainer;
  }

  @NonNull
  public static DialogChapterAccessChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_chapter_access_chooser, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static DialogChapterAccessChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogChapterAccessChooserBinding>inflateInternal(inflater, R.layout.dialog_chapter_access_chooser, root, attachToRoot, component);
  }

  @NonNull
  public static DialogChapterAccessChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   *
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_chapter_access_chooser, null, false, component)
   */
  @NonNull
  @Deprecated
  public static DialogChapterAccessChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogChapterAccessChooserBinding>inflateInternal(inflater, R.layout.dialog_chapter_access_chooser, null, false, component);
  }

  /**
   * Casts the bound result, so the view must come from dialog_chapter_access_chooser.
   */
  public static DialogChapterAccessChooserBinding bind(@NonNull View view) {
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
  public static DialogChapterAccessChooserBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (DialogChapterAccessChooserBinding)bind(component, view, R.layout.dialog_chapter_access_chooser);
  }
}
