/*
 * Assigns DownloadedFileFragment's recycler view field from the inflated layout when the fragment
 * is bound, and sets it back to null on unbind. The target reference is dropped on the first
 * unbind, so a second unbind throws IllegalStateException.
 */
package com.ralmebex.statusdownloader.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralmebex.statusdownloader.R;

public class DownloadedFileFragment_ViewBinding implements Unbinder {
    private DownloadedFileFragment target;

    @UiThread
    public DownloadedFileFragment_ViewBinding(DownloadedFileFragment target, View source) {
        this.target = target;

        // Throws if the layout has no view with this id, or if that view is not a RecyclerView.
        // The quoted field name appears in the error message.
        target.mRecyclerViewFile = Utils.findRequiredViewAsType(source, R.id.recycler_view_files, "field 'mRecyclerViewFile'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DownloadedFileFragment target = this.target;
        // A second unbind fails loudly here, because the first one nulled the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerViewFile = null;
    }
}
