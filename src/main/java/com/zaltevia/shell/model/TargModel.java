package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * 标签
 */
public class TargModel implements Serializable {
    public TargModel(String name) {
    }
}
