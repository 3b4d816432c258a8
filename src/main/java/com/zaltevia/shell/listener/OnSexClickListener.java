/*
 * Callback contract whose single method receives an int value through sexOnclick.
 */
package com.zaltevia.shell.listener;

public interface OnSexClickListener {
    void sexOnclick(int sex);
}
