/*
 * Concrete binding for the access-option item layout, whose root view is the TextView exposed as
 * accessOptionItem. With no variables or observed fields, it only tracks one dirty bit, set on
 * invalidation and cleared when bindings execute.
 */
package com.draritia.bildwoerterbuch.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class DialogAccessOptionItemBindingImpl extends DialogAccessOptionItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  /**
   * All bits set, so bindings count as pending until the first executeBindings clears them.
   */
  private long mDirtyFlags = -1L;

  public DialogAccessOptionItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // One view slot for the root; with no includes and no ids to look up, sIncludes and
    // sViewsWithIds are null.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private DialogAccessOptionItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[0]
    );
    this.accessOptionItem.setTag(null);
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
    // There is nothing to push to the views; clearing the flag ends the pending state that
    // hasPendingBindings reports.
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }

}
