/*
 * Callback contract with one no-argument onclick method, so no data reaches the implementer.
 */
package com.zaltevia.shell.interfaces;

public interface HaderBannerClickLisener{
    void onclick();
}
