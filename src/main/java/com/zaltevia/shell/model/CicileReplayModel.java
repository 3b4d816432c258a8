/*
 * Serializable reply record with plain accessors; it names both sides of a reply by nickname and
 * holds no field pointing back to its parent post.
 */
package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * Reply under a comment: nickname replies to replyUserNickname
 */
public class CicileReplayModel implements Serializable {
    /**
     * Int id, matching the int ids of CicileModel.
     */
    private int id;
    private String userId;
    private String nickname;
    /**
     * Only the target's nickname is stored, not a user id, so the target cannot be looked up from
     * this record alone.
     */
    private String replyUserNickname;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getReplyUserNickname() {
        return replyUserNickname;
    }

    public void setReplyUserNickname(String replyUserNickname) {
        this.replyUserNickname = replyUserNickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
