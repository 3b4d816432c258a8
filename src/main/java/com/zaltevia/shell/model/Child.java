package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * 用户的孩子（用户信息 "child" 数组的一项），保存在偏好 "childname" 中；birthday 为毫秒时间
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
