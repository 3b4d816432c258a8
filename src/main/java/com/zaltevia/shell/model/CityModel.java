/*
 * Holds one name set in the constructor; no setter exists, so ordinary code cannot change it
 * afterwards.
 */
package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * City or district name
 */
public class CityModel implements Serializable {
    public CityModel(String name) {
        this.name = name;
    }

    private String name;

    public String getName() {
        return name;
    }
}
