/*
 * Callback contract whose single method receives an int position through onclick.
 */
package com.zaltevia.shell.listener;

public interface CheckClickListener {
    void onclick(int pos);
}
