/*
 * Wraps one list of FindModel items; the getter returns the stored reference, which is null until
 * setList runs.
 */
package com.zaltevia.shell.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of activities (data.list)
 */
public class DiscountModel implements Serializable {
    private List<FindModel> list;

    public List<FindModel> getList() {
        return list;
    }

    public void setList(List<FindModel> list) {
        this.list = list;
    }
}
