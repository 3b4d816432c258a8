/*
 * Callback contract whose single method receives an int index through onItemSelected.
 */
package com.zaltevia.shell.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
