/*
 * Callback contract whose single method receives an int position through birthdayOnclick.
 */
package com.zaltevia.shell.interfaces;

public interface MyChildItemClickListener {
    void birthdayOnclick(int pos);

}
