/*
 * Callback contract whose single method hands its implementer a list of strings through
 * getImageSrc.
 */
package com.zaltevia.shell.interfaces;

import java.util.List;

public interface ImageSrcLisener {
    void getImageSrc(List<String > list);
}
