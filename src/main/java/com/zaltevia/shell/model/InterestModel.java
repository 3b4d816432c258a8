/*
 * Holds one shop interest category as a string id and a display name, each read and written
 * through plain accessors with no checks.
 */
package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * Interest category of a shop
 */
public class InterestModel implements Serializable {
    private String ictId;
    private String ictName;

    public String getIctId() {
        return ictId;
    }

    public void setIctId(String ictId) {
        this.ictId = ictId;
    }

    public String getIctName() {
        return ictName;
    }

    public void setIctName(String ictName) {
        this.ictName = ictName;
    }
}
