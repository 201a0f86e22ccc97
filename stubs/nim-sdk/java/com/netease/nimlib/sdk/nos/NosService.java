// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.nos.NosService: only the members the app calls.
package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.sdk.AbortableFuture;

import java.io.File;

public interface NosService {
    /** Uploads the file to the IM cloud's storage; the result is its download URL. */
    AbortableFuture<String> upload(File file, String mimeType);
}
