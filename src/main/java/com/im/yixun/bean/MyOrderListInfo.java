package com.im.yixun.bean;

/**
 * An order list entry; OrderActivity only declares a list of it.
 */
public class MyOrderListInfo {
}
