/*
 * Callbacks for actions on one downloaded file entry; each call passes the entry's list position
 * and the item acted on.
 */
package com.ralmebex.statusdownloader.listener;

import com.ralmebex.statusdownloader.model.DownloadedFileItem;

public interface DownloadedFileListener {
    void deleteFileCallback(int position, DownloadedFileItem item);

    void fileClickCallback(int position, DownloadedFileItem item);

    void shareFileCallback(int position, DownloadedFileItem item);

    void statusFileLongClickCallback(int position, DownloadedFileItem item);
}
