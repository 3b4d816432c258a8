package com.zaltevia.shell.model;

import java.io.Serializable;

/**
 * 收货地址（OptionActivity 的地址表单以 "address" 传入）
 */
public class AddressModel implements Serializable {
    private String name;
    private String phone;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
