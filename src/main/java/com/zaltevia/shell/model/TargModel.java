package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * Tag
 */
public class TargModel implements Serializable {
    public TargModel() {
    }

    public TargModel(String name) {
        this.name = name;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
