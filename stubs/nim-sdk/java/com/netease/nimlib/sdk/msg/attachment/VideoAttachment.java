// Stand-in for the IM vendor's SDK class com.netease.nimlib.sdk.msg.attachment.VideoAttachment: the video of a video
// message, here only its local file's path and length. (Not a FileAttachment here: the stand-in uploads nothing for it.)
package com.netease.nimlib.sdk.msg.attachment;

public class VideoAttachment implements MsgAttachment {

    private final String path;
    private final long duration;

    public VideoAttachment(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    /** The file's path on the sending device. */
    public String getPath() {
        return path;
    }

    /** The length in ms. */
    public long getDuration() {
        return duration;
    }

    @Override
    public String toJson(boolean send) {
        // Always null here, whereas the SDK's video attachment gives its JSON form.
        return null;
    }
}
