/*
 * Callback contract pairing openDetails and closeDetails, each taking the same boolean isAnim
 * flag.
 */
package com.zaltevia.shell.interfaces;

public interface ISlideCallback {
    void openDetails(boolean isAnim);

    void closeDetails(boolean isAnim);
}
