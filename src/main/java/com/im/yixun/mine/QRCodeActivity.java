/*
 * Shows the signed-in user's profile card with a QR code, and lets the user save or share that
 * code as an image. onCreate reads the account and calls initView, which binds the views, wires
 * the buttons and calls getUserInfo. getUserInfo takes the profile from the cache or fetches it
 * asynchronously, then calls updateUI. updateUI encodes a URL built from the account into a QR
 * bitmap with a logo in its centre. The logo is the avatar loaded through Glide, or a default
 * drawable chosen by gender. The result is kept in the bitmap field, which the share button reads.
 */
package com.im.yixun.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.im.yixun.DemoCache;
import com.im.yixun.R;
import com.im.yixun.utils.FileUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.utils.QRCode;
import com.netease.nimlib.sdk.nos.model.NosThumbParam;
import com.netease.nimlib.sdk.nos.util.NosThumbImageUtil;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.watermark.androidwm.WatermarkBuilder;
import com.wynsbin.vciv.DensityUtils;

public class QRCodeActivity extends UI {

    private String account;
    /**
     * QR code bitmap, which stays null until updateUI builds it. While the avatar is still
     * downloading, or if the profile fetch failed, it is still null and sharing does nothing.
     */
    private Bitmap bitmap;
    private NimUserInfo userInfo;
    private TextView name;
    private ImageView iv_remarks,qrcode;
    private TextView saveImg, shareImg;
    private HeadImageView avatar_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_qr_code);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The account must be set before initView, because getUserInfo looks up the profile by
        // this value.
        account = DemoCache.getAccount();
        initView();
    }

    private void initView() {
        name = findViewById(R.id.tv_name);
        iv_remarks = findViewById(R.id.iv_remarks);
        qrcode = findViewById(R.id.qrcode);
        shareImg = findViewById(R.id.share_img);
        saveImg = findViewById(R.id.save_img);
        avatar_img = findViewById(R.id.avatar_img);
        // The profile may arrive asynchronously, so the QR code can appear after the buttons below
        // are already wired.
        getUserInfo();
        saveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves the qrcode view's image, while the share button below uses the bitmap
                // field instead.
                FileUtil.saveImageToGallery(QRCodeActivity.this, WatermarkBuilder
                        .create(QRCodeActivity.this, qrcode)
                        .getWatermark()
                        .getOutputImage(), true);
            }
        });
        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No QR code has been generated yet, so there is nothing to share.
                if (bitmap == null) {
                    return;
                }
                //创建图片
                Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null,null));
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/*");
                // The chooser lets the user pick the target app, and the given text is its title.
                startActivity(Intent.createChooser(share, "分享到"));
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Synchronous cache lookup; null means the profile is not cached locally and must be
        // fetched.
        userInfo = NimUIKit.getUserInfoProvider().getUserInfo(this.account);
        if (userInfo == null) {
            // On success the fetched profile is stored and drawn. On failure only a toast with the
            // error code is shown, so no QR code is created and bitmap stays null.
            NimUIKit.getUserInfoProvider().getUserInfoAsync(this.account, new SimpleCallback<NimUserInfo>() {
                @Override
                public void onResult(boolean success, NimUserInfo result, int code) {
                    if (success) {
                        userInfo = result;
                        updateUI();
                    } else {
                        ToastHelper.showToast(QRCodeActivity.this, "getUserInfoFromRemote failed:" + code);
                    }
                }
            });
        } else {
            updateUI();
        }
    }

    /**
     * Requires userInfo to be non-null; both callers set it first.
     */
    private void updateUI() {
        avatar_img.loadAvatar(userInfo.getAvatar());
        name.setText(userInfo.getName());
        final GenderEnum genderEnum = userInfo.getGenderEnum();
        // The QR payload identifies the user by embedding the account in the query string.
        final String url = "http://www.qrcode.example/?action=user&account="+account;

        // With an avatar, the QR code is only produced once Glide delivers the avatar bitmap, so
        // the view stays empty until then. In this branch iv_remarks is not changed.
        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
            Glide.with(this).asBitmap().load(userInfo.getAvatar()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // 282 dp is converted to pixels, so the code has the same physical size on
                    // every screen density; at density 3.0 that is 846 px.
                    bitmap = QRCode.createQRCodeWithLogo(url, DensityUtils.dp2px(QRCodeActivity.this, 282.0F), resource);
                    qrcode.setImageBitmap(bitmap);
                }
            });
        }else {
            // MALE and UNKNOWN get the male icon and logo. Every other value, including FEMALE or
            // a null gender, falls to the woman branch.
            if (genderEnum == GenderEnum.MALE || genderEnum == GenderEnum.UNKNOWN) {
                iv_remarks.setImageResource(R.drawable.man_img);
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.nim_avatar_default);
                bitmap = QRCode.createQRCodeWithLogo(url, DensityUtils.dp2px(this, 282.0F), logo);
                qrcode.setImageBitmap(bitmap);
            } else {
                iv_remarks.setImageResource(R.drawable.woman_img);
                bitmap = QRCode.createQRCodeWithLogo(url,DensityUtils.dp2px(this, 282.0F), BitmapFactory.decodeResource(getResources(), R.drawable.nim_avatar_default_woman));
                qrcode.setImageBitmap(bitmap);
            }
        }
    }



    /**
     * 获得自定义参数的缩略图URL
     */
    private static String makeAvatarThumbNosUrl(String url, int thumbSize) {
        // A null or empty URL comes back unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // A positive size gives a square crop thumbnail URL, for example 100 gives 100 x 100. Zero
        // or a negative size returns the original URL.
        if (thumbSize > 0) {
            return NosThumbImageUtil.makeImageThumbUrl(url, NosThumbParam.ThumbType.Crop, thumbSize, thumbSize);
        } else {
            return url;
        }
    }

}
