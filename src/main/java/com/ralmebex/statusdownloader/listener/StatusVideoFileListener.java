/*
 * Callbacks for a status video entry; videos arrive as StatusImageItem, the same model that
 * ImageSelectListener uses for images.
 */
package com.ralmebex.statusdownloader.listener;

import com.ralmebex.statusdownloader.model.StatusImageItem;

public interface StatusVideoFileListener {
    void downloadVideoFileCallback(int position, StatusImageItem item);

    void videoItemPlayClickCallback(int position, StatusImageItem item);

    void shareVideoFileCallback(int position, StatusImageItem item);

    void videoItemLongClickCallback(int position, StatusImageItem item);
}
