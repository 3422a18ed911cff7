/*
 * Declares one back-press callback that returns a boolean to its caller.
 */
package com.ralmebex.statusdownloader.listener;

public interface OnImageBackPressListener {
    boolean imageBackPressCallBack();
}
