// Stand-in internals of the IM SDK (no vendor counterpart): NosService, uploading to POST /im/nos/upload.
package com.netease.nimlib.impl;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.nos.NosService;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class NosServiceImpl implements NosService {

    @Override
    public AbortableFuture<String> upload(File file, String mimeType) {
        MediaType type = MediaType.parse(TextUtils.isEmpty(mimeType) ? "application/octet-stream" : mimeType);
        if (type == null) {
            type = MediaType.parse("application/octet-stream");
        }
        // The file is read on the HTTP thread; a missing file ends in onException.
        return ImCloud.post("/im/nos/upload", RequestBody.create(file, type),
                reply -> reply.get("url").getAsString());
    }
}
