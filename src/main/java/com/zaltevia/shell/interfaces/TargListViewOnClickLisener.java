/*
 * Callback contract whose single method receives an int position through ondelete.
 */
package com.zaltevia.shell.interfaces;

public interface TargListViewOnClickLisener {
    void ondelete(int pos);
}
