// Stand-in for the customer-service SDK com.qiyukf.unicorn (QiYu; not served by Maven Central): the
// listener com.qiyukf.unicorn.ysfkit.unicorn.api.ImageLoaderListener.
package com.qiyukf.unicorn.ysfkit.unicorn.api;

import android.graphics.Bitmap;

public interface ImageLoaderListener {
    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Throwable e);
}
