/*
 * Callback contract whose single method receives a float fraction through onColorChange.
 */
package com.zaltevia.shell.interfaces;

public interface ColorCallback {
    void onColorChange(float fraction);
}
