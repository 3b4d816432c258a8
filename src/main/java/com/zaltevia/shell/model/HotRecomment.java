package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * Hot recommendation; id is a drawable resource id
 */
public class HotRecomment implements Serializable {
    /**
     * A drawable resource id, not a server identifier; there is no setter.
     */
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
