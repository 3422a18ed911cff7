package com.ralmebex.statusdownloader.model;

import java.io.Serializable;

/**
 * A status file by its path. Lists of it travel in intents, so it is Serializable; selection is
 * the only state that changes after construction.
 */
public class StatusImageItem implements Serializable {
    private String statusImagePath;
    private boolean isSelected;

    public StatusImageItem(String statusImagePath, boolean isSelected) {
        this.statusImagePath = statusImagePath;
        this.isSelected = isSelected;
    }

    public String getStatusImagePath() {
        return this.statusImagePath;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
