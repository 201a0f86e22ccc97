// Stand-in for the IM vendor's SDK class com.netease.nimlib.sdk.nos.model.NosThumbParam: only the
// members the app calls.
package com.netease.nimlib.sdk.nos.model;

public class NosThumbParam {
    /** How a thumbnail is cut from the image. */
    public enum ThumbType {
        Internal, Crop, External
    }
}
