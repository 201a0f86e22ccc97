/*
 * Adapts Glide to the UnicornImageLoader interface. loadImage decodes the URL into a Bitmap
 * through a hand-built Target and passes it to the listener. Only onResourceReady and getSize do
 * any work, and the other Target callbacks are empty. loadImageSync has no implementation behind
 * it and returns null. Requests are bound to the application context rather than to any screen's
 * lifecycle.
 */
package com.im.yixun.ysf.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.qiyukf.unicorn.ysfkit.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.ysfkit.unicorn.api.UnicornImageLoader;

public class GlideImageLoader implements UnicornImageLoader {

    private Context context;
    public GlideImageLoader(Context context) {
        // Storing the application context lets this loader outlive the Activity or other Context
        // that created it, and ties Glide requests to the app's lifecycle.
        this.context = context.getApplicationContext();
    }

    @Override
    public void loadImage(String url, final int width, final int height, final ImageLoaderListener  listener) {

        // A new anonymous Target is built for each call, so no state is shared between loads.
        Glide
                .with(context)
                .asBitmap()
                .load(url)
                .into(new Target<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // With a null listener the bitmap is still decoded, but it is then
                        // discarded.
                        if (listener != null) {
                            listener.onLoadComplete(resource);
                        }
                    }

                    @Nullable
                    @Override
                    public Request getRequest() {
                        // setRequest keeps nothing, so this always reports no request, and Glide
                        // has nothing earlier to clear on this target.
                        return null;
                    }

                    // Zero or negative sizes fall back to SIZE_ORIGINAL. For example, (0, 200)
                    // asks for the original width and a height of 200.
                    @Override
                    public void getSize(@NonNull SizeReadyCallback cb) {
                        // The request only starts once a size is reported
                        cb.onSizeReady(width > 0 ? width : Target.SIZE_ORIGINAL,
                                height > 0 ? height : Target.SIZE_ORIGINAL);
                    }

                    @Override
                    public void onDestroy() {
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    // Failures produce no listener call, so a caller waiting on onLoadComplete
                    // hears nothing when a load fails.
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onStop() {
                    }

                    // getSize answers synchronously, so there is never a pending size callback to
                    // remove.
                    @Override
                    public void removeCallback(@NonNull SizeReadyCallback cb) {
                    }

                    @Override
                    public void setRequest(@Nullable Request request) {
                    }
                });

    }



    @Nullable
    @Override
    public Bitmap loadImageSync(String url, int width, int height) {
        // Every call returns null, so callers get no bitmap from the synchronous path.
        return null;
    }
}
