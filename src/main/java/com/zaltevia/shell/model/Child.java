package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * 用户的孩子（用户信息 "child" 数组的一项），保存在偏好 "childname" 中；birthday 为毫秒时间
 */
public class Child implements Serializable {
    private String name;
    private String sex;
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
