// Stand-in for the IM vendor's SDK class com.netease.nimlib.sdk.msg.attachment.ImageAttachment: the image of a image
// message, here only its local file's path. (Not a FileAttachment here: the stand-in uploads nothing for it.)
package com.netease.nimlib.sdk.msg.attachment;

public class ImageAttachment implements MsgAttachment {

    private final String path;

    public ImageAttachment(String path) {
        this.path = path;
    }

    /** The file's path on the sending device. */
    public String getPath() {
        return path;
    }

    @Override
    public String toJson(boolean send) {
        // Always null here, whereas the SDK's image attachment gives its JSON form.
        return null;
    }
}
