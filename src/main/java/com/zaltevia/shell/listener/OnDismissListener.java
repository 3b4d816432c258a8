package com.zaltevia.shell.listener;

/**
 * The listener interface for receiving onDismiss events.
 */
public interface OnDismissListener {
    /**
     * The dismissed object is passed untyped, so receivers must cast it.
     */
    void onDismiss(Object o);
}
