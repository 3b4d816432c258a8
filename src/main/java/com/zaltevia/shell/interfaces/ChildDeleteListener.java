/*
 * Callback contract whose single method receives an int position through onclick.
 */
package com.zaltevia.shell.interfaces;

public interface ChildDeleteListener {
     void onclick(int pos);
}
