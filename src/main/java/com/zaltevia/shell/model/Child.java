package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * A child of the user (an item of the user info's "child" array), stored in preference "childname";
 * birthday in ms
 */
public class Child implements Serializable {
    /**
     * Only setters here. Values are read back through serialization of the whole object.
     */
    private String name;
    private String sex;
    /**
     * Milliseconds since the epoch; 0 when never set.
     */
    private long birthday;

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }
}
