/*
 * Immutable once built: all six parts are passed together and only read back, and Serializable
 * lets a whole address be put into an Intent or Bundle as one value.
 */
package com.im.yixun.bean;

import java.io.Serializable;

/**
 * A delivery address: province, city, district, receiver, phone and the detail line.
 */
public class AddressBean implements Serializable {

    /**
     * Explicit version id, so serialized addresses stay readable as long as this value and the
     * field list are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String sheng;
    private String shi;
    private String qu;
    private String name;
    private String phone;
    private String address;

    public AddressBean(String sheng, String shi, String qu, String name, String phone, String address) {
        this.sheng = sheng;
        this.shi = shi;
        this.qu = qu;
        this.name = name;
        this.phone = phone;
        this.address = address;
    }

    public String getSheng() {
        return sheng;
    }

    public String getShi() {
        return shi;
    }

    public String getQu() {
        return qu;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
