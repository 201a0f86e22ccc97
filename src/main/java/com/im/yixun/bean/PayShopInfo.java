/*
 * Immutable row built when an order is placed; all four values are set in the constructor and
 * exposed only through getters, which is what the JSON writer reads.
 */
package com.im.yixun.bean;

/**
 * One bought cart row as sent with an order (fastjson writes it through the getters).
 */
public class PayShopInfo {

    private String title;
    private String money;
    private String imgPath;
    private int count;

    public PayShopInfo(String title, String money, String imgPath, int count) {
        this.title = title;
        this.money = money;
        this.imgPath = imgPath;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public String getMoney() {
        return money;
    }

    public String getImgPath() {
        return imgPath;
    }

    public int getCount() {
        return count;
    }
}
