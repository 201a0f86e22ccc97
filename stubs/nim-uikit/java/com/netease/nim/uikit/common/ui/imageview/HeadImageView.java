// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.common.ui.imageview.HeadImageView (an
// avatar view): only the members the app calls. A plain ImageView that loads with Glide.
package com.netease.nim.uikit.common.ui.imageview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/**
 * Unlike the UI kit's HeadImageView, which extends its CircleImageView and draws avatars cropped
 * to a circle, this stub is a plain ImageView, so images appear uncropped.
 */
public class HeadImageView extends ImageView {

    /** The account whose avatar loadBuddyAvatar is waiting for, so a late reply for another is dropped. */
    private String pendingAccount;

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads the image at the URL; an empty URL or a failed load shows R.drawable.nim_avatar_default. */
    public void loadAvatar(String url) {
        pendingAccount = null;
        load(url);
    }

    /** Loads the avatar of the account's profile (fetched first when it is not cached). */
    public void loadBuddyAvatar(final String account) {
        pendingAccount = account;
        NimUserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (info != null) {
            load(info.getAvatar());
            return;
        }
        load(null);
        if (TextUtils.isEmpty(account)) {
            return;
        }
        NimUIKit.getUserInfoProvider().getUserInfoAsync(account, (success, result, code) -> {
            if (success && result != null && account.equals(pendingAccount)) {
                load(result.getAvatar());
            }
        });
    }

    /** Loads the team's icon; a team without one shows R.drawable.nim_avatar_group. */
    public void loadTeamIconByTeam(Team team) {
        pendingAccount = null;
        Context c = getContext();
        if (c instanceof Activity && ((Activity) c).isDestroyed()) {
            return;
        }
        String url = team == null ? null : team.getIcon();
        int def = R.drawable.nim_avatar_group;
        Glide.with(this)
                .load(TextUtils.isEmpty(url) ? null : url)
                .placeholder(def)
                .error(def)
                .fallback(def)
                .into(this);
    }

    private void load(String url) {
        Context c = getContext();
        if (c instanceof Activity && ((Activity) c).isDestroyed()) {
            return;
        }
        int def = R.drawable.nim_avatar_default;
        Glide.with(this)
                .load(TextUtils.isEmpty(url) ? null : url)
                .placeholder(def)
                .error(def)
                .fallback(def)
                .into(this);
    }
}
