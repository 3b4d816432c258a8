/*
 * Mutable, Serializable user profile: nickname, avatar, sex, phone, three integer counters and a
 * list of children. It nests two static Serializable types, ChildModel for each child and
 * AddressModel for a contact address. Because they are static, they can be created without a
 * UserModel instance. If the child list's implementation is itself Serializable, a whole profile,
 * children included, can be stored through Java serialization, e.g. SharePrefenceUtils.saveObject.
 */
package com.zaltevia.shell.model;

import java.io.Serializable;
import java.util.List;

/**
 * User info (data of URL_GET_USERINFOR)
 */
public class UserModel implements Serializable {
    private String nickname;
    private String avatar;
    private String sex;
    private String phone;
    /**
     * Score and the two counts below default to 0 when never set, and nothing here keeps them
     * non-negative.
     */
    private int score;
    private int connectionCount;
    private int reservationCount;
    /**
     * Held by reference and null until set; it can also be an empty list for a user without
     * children.
     */
    private List<ChildModel> child;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getConnectionCount() {
        return connectionCount;
    }

    public void setConnectionCount(int connectionCount) {
        this.connectionCount = connectionCount;
    }

    public int getReservationCount() {
        return reservationCount;
    }

    public void setReservationCount(int reservationCount) {
        this.reservationCount = reservationCount;
    }

    public List<ChildModel> getChild() {
        return child;
    }

    public void setChild(List<ChildModel> child) {
        this.child = child;
    }

    /**
     * A child of the user; birthday in milliseconds, 0 when not given
     */
    public static class ChildModel implements Serializable {
        private String name;
        private String sex;
        /**
         * Before deriving an age, e.g. with DateUtils.getAgeByBirthday(new Date(birthday)), check
         * for 0, since that method would otherwise treat it as a real date.
         */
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

    /**
     * The user's address (passed to the address form as "addresss")
     */
    public static class AddressModel implements Serializable {
        /**
         * Only getters are shown, so nothing in this class writes these three fields; they stay
         * null unless whatever builds the object fills them.
         */
        private String name;
        private String phone;
        private String address;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }
    }
}
