// Stand-in for the IM vendor's SDK class com.netease.nimlib.sdk.nos.util.NosThumbImageUtil: only the
// members the app calls. The file server stand-in serves the image as is, whatever the query.
package com.netease.nimlib.sdk.nos.util;

import com.netease.nimlib.sdk.nos.model.NosThumbParam;

import java.util.Locale;

public class NosThumbImageUtil {

    /** The URL of a thumbnail of the image: the query asks for the type and size. */
    public static String makeImageThumbUrl(String url, NosThumbParam.ThumbType type, int width, int height) {
        String query = String.format(Locale.ROOT, "imageView&thumbnail=%dx%d&type=%s", width, height,
                type.name().toLowerCase(Locale.ROOT));
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
