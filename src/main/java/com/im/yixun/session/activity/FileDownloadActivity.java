/*
 * Shows a file message and lets the user open its file. The message arrives as a serializable
 * extra, and its FileAttachment gives the name, the size and two places the file may be stored.
 * One button serves both steps. Each tap checks localFile again: it opens the file if one is
 * present and otherwise starts a download, and the downloading flag keeps a second tap from
 * starting another. The download callback clears the flag, refreshes the label, and opens the file
 * only when the call succeeded and the file is now on disk.
 */
package com.im.yixun.session.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.im.yixun.R;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * A file message's file: its name and size, and a button that downloads it (when it is not on
 * the device yet) and opens it with an app that can show it.
 */
public class FileDownloadActivity extends UI {

    private static final String EXTRA_MESSAGE = "message";

    private IMMessage message;
    private FileAttachment attachment;
    private Button button;
    private boolean downloading;

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, FileDownloadActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_download_activity);
        message = (IMMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        // The message must carry a FileAttachment; the cast fails for any other kind.
        attachment = (FileAttachment) message.getAttachment();
        ((TextView) findViewById(R.id.file_name)).setText(attachment.getDisplayName());
        ((TextView) findViewById(R.id.file_size)).setText(FileUtil.formatFileSize(attachment.getSize()));
        button = findViewById(R.id.download_btn);
        button.setOnClickListener(v -> {
            if (localFile() != null) {
                open(localFile());
            } else if (!downloading) {
                download();
            }
        });
        updateButton();
    }

    /** The file on this device: the sender's own copy, else the download; null when neither. */
    private File localFile() {
        // The attachment's own path is checked first, so it wins when both paths hold a file.
        if (AttachmentStore.isFileExist(attachment.getPath())) {
            return new File(attachment.getPath());
        }
        if (AttachmentStore.isFileExist(attachment.getPathForSave())) {
            return new File(attachment.getPathForSave());
        }
        return null;
    }

    private void updateButton() {
        // The label has three states, in priority order: downloading, then open when a local file
        // exists, then download.
        button.setText(downloading ? R.string.file_downloading
                : localFile() != null ? R.string.file_open : R.string.file_download);
    }

    private void download() {
        // Set before the request so a tap during the download does nothing.
        downloading = true;
        updateButton();
        NIMClient.getService(MsgService.class).downloadAttachment(message, false)
                .setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        // Cleared on every result, success or not, so a failed download can be
                        // retried by tapping again.
                        downloading = false;
                        updateButton();
                        // Both checks are needed: a 200 code with no file at either path still
                        // counts as a failure.
                        if (code == 200 && localFile() != null) {
                            open(localFile());
                        } else {
                            ToastHelper.showToast(FileDownloadActivity.this, getString(R.string.file_download_failed));
                        }
                    }
                });
    }

    /** Hands the file to an app that shows its type. */
    private void open(File file) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        try {
            // The authority must match a FileProvider declared for this package. getUriForFile
            // throws IllegalArgumentException when the file lies outside that provider's paths,
            // and the catch below handles it.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, type == null ? "*/*" : type)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            ToastHelper.showToast(this, getString(R.string.file_no_app));
        }
    }
}
