/*
 * Holds the user-info provider in one static field, which the getter returns; the result is null
 * while none is stored.
 */
package com.velnetor.normallib;

import com.velnetor.normallib.base.interfaces.IJrmfUserInfoProvider;

/**
 * The red-packet library's settings: the app's user-info provider, when one is set.
 */
public class JrmfClient {
    private static IJrmfUserInfoProvider jrmfUserInfoProvider;

    public static IJrmfUserInfoProvider getJrmfUserInfoProvider() {
        return jrmfUserInfoProvider;
    }
}
