/*
 * Concrete binding for the chapter access chooser layout: a ScrollView root kept as mboundView0
 * and the access_option_container LinearLayout exposed as accessOptionContainer. There are no
 * variables, so it only tracks one dirty bit, set on invalidation and cleared by executeBindings.
 */
package com.draritia.bildwoerterbuch.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.draritia.bildwoerterbuch.R;

public class DialogChapterAccessChooserBindingImpl extends DialogChapterAccessChooserBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    // Maps the container's view id to slot 1 of the bindings array; slot 0 holds the root.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.access_option_container, 1);
  }

  // views
  @NonNull
  private final android.widget.ScrollView mboundView0;

  /**
   * Starts with all bits set, so bindings stay pending until executeBindings first runs.
   */
  private long mDirtyFlags = -1L;

  public DialogChapterAccessChooserBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Two slots: the root and the one view found by id.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private DialogChapterAccessChooserBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Index 1 must match the slot assigned to access_option_container in the static block.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[1]
    );
    mboundView0 = (android.widget.ScrollView) bindings[0];
    mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }

}
