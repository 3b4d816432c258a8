/*
 * Callback contract with two methods, onClick and onDelete, each given an int position.
 */
package com.zaltevia.shell.interfaces;

public interface OnGoodsListener {
    void onClick(int position);
    void onDelete(int position);
}
