package com.zaltevia.shell.model;

import java.io.Serializable;
import java.util.List;

/**
 * 活动列表的一页（data.list）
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
