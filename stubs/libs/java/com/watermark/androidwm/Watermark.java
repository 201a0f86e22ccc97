// Stand-in for AndroidWM's com.watermark.androidwm.Watermark (not served by Maven Central): only the
// members the app calls. Holds the background bitmap, unchanged.
package com.watermark.androidwm;

import android.graphics.Bitmap;

public final class Watermark {

    private final Bitmap output;

    Watermark(Bitmap output) {
        this.output = output;
    }

    /** The watermarked image: here the background itself (null when there was none). */
    public Bitmap getOutputImage() {
        return output;
    }
}
