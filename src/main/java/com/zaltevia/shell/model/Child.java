package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * A child of the user (an item of the user info's "child" array), stored in preference "childname";
 * birthday in ms
 */
public class Child implements Serializable {
    private String name;
    private String sex;
    private long birthday;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }
}
