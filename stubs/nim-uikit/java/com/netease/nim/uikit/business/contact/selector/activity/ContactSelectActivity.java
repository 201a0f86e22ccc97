// Stand-in for the IM vendor's UI kit contact picker com.netease.nim.uikit.business.contact.selector.activity.
// ContactSelectActivity: a plain screen listing the signed-in account's friends with check boxes; "确定"
// returns the picked accounts.
package com.netease.nim.uikit.business.contact.selector.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactSelectActivity extends Activity {

    public static final String EXTRA_DATA = "EXTRA_DATA";
    /** Result extra: ArrayList&lt;String&gt; of the picked accounts. */
    public static final String RESULT_DATA = "RESULT_DATA";

    /** What the picker offers. */
    public static class Option implements Serializable {
        public String title = "选择联系人";
        public boolean multi = true;
        public int minSelectNum = 1;
        public int maxSelectNum = 2000;
        public String maxSelectedTip;
        /** Accounts left out of the list. */
        public ArrayList<String> itemFilter;
    }

    private final ArrayList<CheckBox> boxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Option option = (Option) getIntent().getSerializableExtra(EXTRA_DATA);
        setTitle(option.title);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(option.title);
        title.setTextSize(18);
        list.addView(title);
        for (Friend f : NIMClient.getService(FriendService.class).getFriends()) {
            if (option.itemFilter != null && option.itemFilter.contains(f.getAccount())) {
                continue;
            }
            NimUserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(f.getAccount());
            CheckBox box = new CheckBox(this);
            box.setTag(f.getAccount());
            box.setText(info != null && info.getName() != null && !info.getName().isEmpty() ? info.getName() : f.getAccount());
            list.addView(box);
            boxes.add(box);
        }
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            ArrayList<String> picked = new ArrayList<>();
            for (CheckBox b : boxes) {
                if (b.isChecked()) {
                    picked.add((String) b.getTag());
                }
            }
            if (picked.size() < option.minSelectNum) {
                Toast.makeText(this, "请至少选择" + option.minSelectNum + "人", Toast.LENGTH_SHORT).show();
                return;
            }
            if (picked.size() > option.maxSelectNum || (!option.multi && picked.size() > 1)) {
                Toast.makeText(this, option.maxSelectedTip != null ? option.maxSelectedTip
                        : "最多选择" + option.maxSelectNum + "人", Toast.LENGTH_SHORT).show();
                return;
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESULT_DATA, picked));
            finish();
        });
        list.addView(ok);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
