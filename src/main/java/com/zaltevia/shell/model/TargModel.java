/*
 * Serializable tag whose constructor accepts a name but keeps no state.
 */
package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * Tag
 */
public class TargModel implements Serializable {
    public TargModel(String name) {
    }
}
