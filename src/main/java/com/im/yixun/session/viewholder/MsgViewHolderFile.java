/*
 * Shows a file message as an icon, its display name and one status line: the size alone, a
 * progress bar, or the size followed by a downloaded or not-downloaded label. bindContentView
 * stores the attachment in msgAttachment, which all three private helpers read, so they are only
 * valid after that assignment. A non-empty local path wins over the transfer status; otherwise the
 * attach status picks the progress bar or the labelled size. Tapping the item opens a download
 * screen for the whole message.
 */
package com.im.yixun.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.file.FileIcons;
import com.im.yixun.session.activity.FileDownloadActivity;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;

public class MsgViewHolderFile extends MsgViewHolderBase {

    private ImageView fileIcon;
    private TextView fileNameLabel;
    private TextView fileStatusLabel;
    private ProgressBar progressBar;
    /**
     * Replaced on each bind and shared with the helper methods, which read the current message's
     * file data from it.
     */
    private FileAttachment msgAttachment;

    public MsgViewHolderFile(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        fileIcon = view.findViewById(R.id.message_item_file_icon_image);
        fileNameLabel = view.findViewById(R.id.message_item_file_name_label);
        fileStatusLabel = view.findViewById(R.id.message_item_file_status_label);
        progressBar = view.findViewById(R.id.message_item_file_transfer_progress_bar);
    }

    @Override
    public void bindContentView() {
        msgAttachment = (FileAttachment) message.getAttachment();
        String path = msgAttachment.getPath();
        // 先显示文件图标
        initDisplay();
        // With any local path set, only the size is shown and the transfer status is not
        // consulted.
        if (!TextUtils.isEmpty(path)) {
            showFileSize();
        } else {
            AttachStatusEnum status = message.getAttachStatus();
            // def, transferred and fail all end in the same size-plus-download label; only
            // transferring shows the bar instead.
            switch (status) {
                case def:
                    updateFileStatusLabel();
                    break;
                case transferring:
                    fileStatusLabel.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // The adapter's progress is treated as a fraction and scaled to the bar's 0 to
                    // 100 range, with the cast truncating: 0.429 becomes 42.9, then 42.
                    int progress = (int) (100.0F * getMsgAdapter().getProgress(message));
                    progressBar.setProgress(progress);
                    break;
                case transferred:
                case fail:
                    updateFileStatusLabel();
                    break;
            }
        }
    }

    private void showFileSize() {
        fileStatusLabel.setVisibility(View.VISIBLE);
        String size = FileUtil.formatFileSize(msgAttachment.getSize());
        fileStatusLabel.setText("" + size);
        progressBar.setVisibility(View.GONE);
    }

    private void initDisplay() {
        // The icon resource is chosen from the display name alone, not from the stored path.
        int resId = FileIcons.smallIcon(msgAttachment.getDisplayName());
        fileIcon.setImageResource(resId);
        fileNameLabel.setText(msgAttachment.getDisplayName());
    }

    private void updateFileStatusLabel() {
        fileStatusLabel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        StringBuilder statusStr = new StringBuilder();
        statusStr.append(FileUtil.formatFileSize(msgAttachment.getSize()));
        statusStr.append("  ");
        // Download state comes from whether a file exists at the save path, not the path checked
        // in bindContentView, so the label reads the size, two spaces, then the downloaded or
        // not-downloaded string.
        if (AttachmentStore.isFileExist(msgAttachment.getPathForSave())) {
            statusStr.append(context.getString(R.string.file_transfer_state_downloaded));
        } else {
            statusStr.append(context.getString(R.string.file_transfer_state_undownload));
        }
        fileStatusLabel.setText(statusStr.toString());
    }

    @Override
    public void onItemClick() {
        // The whole message is passed on, so the download screen gets the attachment and its
        // status together.
        FileDownloadActivity.start(context, message);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_file;
    }

    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }
}
