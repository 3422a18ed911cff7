/*
 * Callbacks for a status image entry (download, preview, long click, share), each receiving its
 * list position and item.
 */
package com.ralmebex.statusdownloader.listener;

import com.ralmebex.statusdownloader.model.StatusImageItem;

public interface ImageSelectListener {
    void downloadImageCallback(int position, StatusImageItem item);

    void imagePreviewCallBack(int position, StatusImageItem item);

    void imageLongClickCallback(int position, StatusImageItem item);

    void shareImageCallback(int position, StatusImageItem item);
}
