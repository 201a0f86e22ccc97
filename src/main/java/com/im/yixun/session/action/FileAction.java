/*
 * Lets the user pick a local file and sends it as a file message. A click opens the file browser
 * for a result. The callback reads the chosen path from the EXTRA_DATA_PATH extra and sends the
 * file to the current session under its own name.
 */
package com.im.yixun.session.action;

import android.content.Intent;

import com.im.yixun.R;
import com.im.yixun.file.browser.FileBrowserActivity;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class FileAction extends BaseAction {
    private static final int REQUEST_CODE_FILE = 3;

    public FileAction() {
        super(R.mipmap.file, R.string.input_panel_file);
    }

    private void chooseFile() {

        FileBrowserActivity.startActivityForResult(getActivity(), makeRequestCode(REQUEST_CODE_FILE));
    }

    @Override
    public void onClick() {
        chooseFile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FILE) {
            String filePath = data.getStringExtra("EXTRA_DATA_PATH");
            final File file = new File(filePath);
            //在聊天界面中显示源文件名字
            String fileName = file.getName();
            IMMessage message = MessageBuilder.createFileMessage(getAccount(), getSessionType(), file, fileName);
            sendMessage(message);
        }
    }
}
