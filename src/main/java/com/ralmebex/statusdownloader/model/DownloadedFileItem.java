/*
 * Holds one downloaded file's path, whether it is an image, and a selection flag; after
 * construction only the selection flag can change, through setSelected.
 */
package com.ralmebex.statusdownloader.model;

public class DownloadedFileItem {
    private String downloadedFilePath;
    private boolean isSelected;
    private boolean fileIsImage;

    public String getDownloadedFilePath() {
        return this.downloadedFilePath;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isFileIsImage() {
        return this.fileIsImage;
    }

    /**
     * Stores all three values as given, with no check that the path is non-null.
     */
    public DownloadedFileItem(String downloadedFilePath, boolean isSelected, boolean fileIsImage) {
        this.downloadedFilePath = downloadedFilePath;
        this.isSelected = isSelected;
        this.fileIsImage = fileIsImage;
    }
}
