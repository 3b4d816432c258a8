/*
 * Callback contract whose single method receives an int index and a String through childChange.
 */
package com.zaltevia.shell.listener;

public interface ChildChangeListener {
    void childChange(int index,String change);
}
