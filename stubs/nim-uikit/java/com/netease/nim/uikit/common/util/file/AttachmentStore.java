// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.common.util.file.AttachmentStore: only the members the app calls.
package com.netease.nim.uikit.common.util.file;

import android.text.TextUtils;

import java.io.File;

public final class AttachmentStore {

    private AttachmentStore() {
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
