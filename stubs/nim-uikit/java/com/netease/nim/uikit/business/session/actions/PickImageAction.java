// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.business.session.actions.PickImageAction:
// an action that lets the user pick an image (the stand-in picker) and hands over its file.
package com.netease.nim.uikit.business.session.actions;

import android.content.Intent;

import com.netease.nim.uikit.common.media.imagepicker.ImagePickerActivity;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.model.GLImage;

import java.io.File;
import java.util.ArrayList;

public abstract class PickImageAction extends BaseAction {

    private static final int PICK_IMAGE_REQUEST = 1;
    private final boolean multiSelect;

    protected PickImageAction(int iconResId, int titleId, boolean multiSelect) {
        super(iconResId, titleId);
        this.multiSelect = multiSelect;
    }

    /** Called once per picked image. */
    protected abstract void onPicked(File file);

    @Override
    public void onClick() {
        // the stand-in picker picks one image whatever multiSelect says
        ImagePickerLauncher.pickImage(getActivity(), makeRequestCode(PICK_IMAGE_REQUEST), getTitleId(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE_REQUEST || data == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        ArrayList<GLImage> images = (ArrayList<GLImage>) data.getSerializableExtra(ImagePickerActivity.EXTRA_RESULT_ITEMS);
        if (images == null) {
            return;
        }
        for (GLImage image : images) {
            onPicked(new File(image.getPath()));
        }
    }
}
