package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * 城市或区县名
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
