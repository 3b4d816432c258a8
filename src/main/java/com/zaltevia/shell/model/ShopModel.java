/*
 * Mutable, Serializable bundle of a product's purchase notes. It holds an apply count, booking and
 * validity texts, and two lists of rule and prompt lines, each kept and returned as given.
 */
package com.zaltevia.shell.model;

import java.io.Serializable;
import java.util.List;

/**
 * Purchase notes of a product
 */
public class ShopModel implements Serializable {
    /**
     * 0 when never set.
     */
    private int applyCount;
    private String bookingInformation;
    private String validityTime;
    /**
     * The setters assign the lists by reference, and both stay null until set, so check them
     * before iterating.
     */
    private List<String> useRules;
    private List<String> warmPrompt;

    public int getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    public String getBookingInformation() {
        return bookingInformation;
    }

    public void setBookingInformation(String bookingInformation) {
        this.bookingInformation = bookingInformation;
    }

    public String getValidityTime() {
        return validityTime;
    }

    public void setValidityTime(String validityTime) {
        this.validityTime = validityTime;
    }

    public List<String> getUseRules() {
        return useRules;
    }

    public void setUseRules(List<String> useRules) {
        this.useRules = useRules;
    }

    public List<String> getWarmPrompt() {
        return warmPrompt;
    }

    public void setWarmPrompt(List<String> warmPrompt) {
        this.warmPrompt = warmPrompt;
    }
}
