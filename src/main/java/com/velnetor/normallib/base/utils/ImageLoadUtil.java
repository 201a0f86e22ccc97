/*
 * Shares one ImageLoadUtil whose loadImage hands the URL to Glide.
 */
package com.velnetor.normallib.base.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a picture from its address into a view (Glide).
 */
public class ImageLoadUtil {
    private static final ImageLoadUtil INSTANCE = new ImageLoadUtil();

    public static ImageLoadUtil getInstance() {
        return INSTANCE;
    }

    public void loadImage(ImageView view, String url) {
        // Glide.with(view) ties the load to the lifecycle of the view's host.
        Glide.with(view).load(url).into(view);
    }
}
