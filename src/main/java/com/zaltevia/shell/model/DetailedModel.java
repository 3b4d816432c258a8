/*
 * Serializable coin record with plain getters and setters and no arithmetic of its own.
 */
package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * A coin record: desc text, score points, createdAt in ms
 */
public class DetailedModel implements Serializable {
    private String desc;
    /**
     * A plain int whose sign and range come entirely from the source; the class does not clamp it.
     */
    private int score;
    private long createdAt;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
