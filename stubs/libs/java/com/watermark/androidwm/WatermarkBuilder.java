// Stand-in for AndroidWM's com.watermark.androidwm.WatermarkBuilder (not served by Maven Central):
// only the members the app calls. No watermark is added: the output is the view's own bitmap.
package com.watermark.androidwm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class WatermarkBuilder {

    private final Bitmap background;

    private WatermarkBuilder(Bitmap background) {
        this.background = background;
    }

    /** Takes the image view's bitmap as the background (null when it shows no bitmap). */
    public static WatermarkBuilder create(Context context, ImageView imageView) {
        Drawable d = imageView.getDrawable();
        return new WatermarkBuilder(d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null);
    }

    public Watermark getWatermark() {
        return new Watermark(background);
    }
}
