/*
 * Connects ImageListFragment's recycler view field to a view found by id in the given source view,
 * and clears that field again on unbind; the constructor must run first, and unbind works only
 * once.
 */
package com.ralmebex.statusdownloader.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralmebex.statusdownloader.R;

public class ImageListFragment_ViewBinding implements Unbinder {
  private ImageListFragment target;

  @UiThread
  public ImageListFragment_ViewBinding(ImageListFragment target, View source) {
    this.target = target;

    // Fails with an exception naming this field when the id is missing or the view is not a
    // RecyclerView.
    target.mRecyclerViewImages = Utils.findRequiredViewAsType(source, R.id.recycler_view_images, "field 'mRecyclerViewImages'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target here makes any second unbind throw above.
    this.target = null;

    target.mRecyclerViewImages = null;
  }
}
