// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher:
// only the members the app calls. It opens the stand-in picker ImagePickerActivity.
package com.netease.nim.uikit.common.media.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class ImagePickerLauncher {

    private ImagePickerLauncher() {
    }

    /**
     * Lets the user pick one image; the activity gets RESULT_OK with the extra
     * {@link ImagePickerActivity#EXTRA_RESULT_ITEMS} (an ArrayList of GLImage). The anchor is unused.
     */
    public static void pickImage(Activity activity, int requestCode, int titleResId, View anchor) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_TITLE, titleResId);
        activity.startActivityForResult(intent, requestCode);
    }
}
