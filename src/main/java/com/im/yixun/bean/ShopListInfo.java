/*
 * One mutable item used both in the list and in the cart. The constructor sets the fixed text
 * fields, while count, selector and money change through setters, and Serializable lets an item be
 * put into an Intent or Bundle.
 */
package com.im.yixun.bean;

import java.io.Serializable;

/**
 * One shop item: title, price and sales as text, image URL, description; in the cart also the
 * count (the price then holds the line total) and whether the row is selected.
 */
public class ShopListInfo implements Serializable {

    /**
     * Explicit version id, so serialized items stay readable while the field list is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String money;
    private String sales;
    private String imgPath;
    private String desc;
    /**
     * Zero until setCount is called, because the constructor leaves it unset.
     */
    private int count;
    /**
     * False until setSelector is called, so new items start unselected.
     */
    private boolean selector;

    public ShopListInfo(String title, String money, String sales, String imgPath, String desc) {
        this.title = title;
        this.money = money;
        this.sales = sales;
        this.imgPath = imgPath;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getSales() {
        return sales;
    }

    public String getImgPath() {
        return imgPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelector() {
        return selector;
    }

    public void setSelector(boolean selector) {
        this.selector = selector;
    }
}
