// Stand-in for the customer-service SDK com.qiyukf.unicorn (QiYu; not served by Maven Central): the image
// loader interface com.qiyukf.unicorn.ysfkit.unicorn.api.UnicornImageLoader.
package com.qiyukf.unicorn.ysfkit.unicorn.api;

import android.graphics.Bitmap;

public interface UnicornImageLoader {
    Bitmap loadImageSync(String uri, int width, int height);

    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
