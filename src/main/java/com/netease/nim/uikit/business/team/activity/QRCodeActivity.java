/*
 * Shows a team's QR code page with the team's name, its avatar and a QR image encoding a URL built
 * from the team id. The centre logo is the team icon, or a default group picture when there is
 * none. The team comes from the local team provider, or from a fetch when it is not cached, and a
 * failed fetch shows a toast and closes the page. updateUI fills the bitmap field, which the share
 * button inserts into the media store and sends through a chooser. The save button captures the
 * image shown in the QR view and saves it to the gallery.
 */
package com.netease.nim.uikit.business.team.activity;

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
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.im.yixun.utils.FileUtil;
import com.netease.nim.uikit.utils.QRCode;
import com.im.yixun.utils.StatusBarUtil;
import com.netease.nimlib.sdk.nos.model.NosThumbParam;
import com.netease.nimlib.sdk.nos.util.NosThumbImageUtil;
import com.netease.nimlib.sdk.team.model.Team;
import com.watermark.androidwm.WatermarkBuilder;

public class QRCodeActivity extends UI {
    /**
     * Holds only a team found in the local cache; a fetched team goes straight to updateUI and is
     * not stored here.
     */
    private Team team;
    private String teamId;
    private HeadImageView avatar_img;
    private TextView name;
    private ImageView qrcode;
    private TextView shareImg;
    private TextView saveImg;
    private ImageView iv_remarks;
    /**
     * The QR code with its logo, built by updateUI. It stays null until updateUI has run, and when
     * the team has an icon, until that icon has loaded.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_qr_code);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The team id arrives in the "account" extra and is used both for the lookup and in the
        // encoded URL.
        teamId = getIntent().getStringExtra("account");
        initView();
    }

    private void initView() {
        name = findViewById(R.id.tv_name);
        iv_remarks = findViewById(R.id.iv_remarks);
        qrcode = findViewById(R.id.qrcode);
        shareImg = findViewById(R.id.share_img);
        saveImg = findViewById(R.id.save_img);
        avatar_img = findViewById(R.id.avatar_img);
        getTeamInfo();

        saveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No watermark is added between create and getWatermark, so the output is the
                // image taken from the QR view as it is displayed.
                Bitmap withoutAddWatermarkBitmap = WatermarkBuilder.create(QRCodeActivity.this, qrcode).getWatermark().getOutputImage();
                FileUtil.saveImageToGallery(QRCodeActivity.this, withoutAddWatermarkBitmap, true);
            }
        });

        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the bitmap built in updateUI: until that step has finished a tap does
                // nothing. Each tap inserts another gallery entry before opening the chooser.
                if (bitmap == null) {
                    return;
                }
                Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, "分享到"));

            }
        });
    }

    private void getTeamInfo() {
        team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team != null) {
            updateUI(team);
        } else {
            // The callback shows the team only when the fetch succeeded and returned a team; any
            // other result closes the page.
            NimUIKit.getTeamProvider().fetchTeamById(teamId, new SimpleCallback<Team>() {
                @Override
                public void onResult(boolean success, Team result, int code) {

                    if (success && result != null) {
                        updateUI(result);
                    } else {
                        onGetTeamInfoFailed();
                    }
                }
            });

        }
    }

    private void onGetTeamInfoFailed() {
        ToastHelper.showToast(this, getString(R.string.team_not_exist));
        finish();
    }

    private void updateUI(Team team) {
        String url = "http://www.qrcode.example/?action=user&teamAccount=" + teamId;
        avatar_img.loadTeamIconByTeam(team);
        name.setText(team.getName());
        iv_remarks.setVisibility(View.GONE);
        // With an icon, the logo arrives later through Glide, so the QR code appears only once the
        // icon has loaded. Without one, the default picture is decoded and used at once.
        if (!TextUtils.isEmpty(team.getIcon())) {
            // load the team icon as a bitmap and use it as the QR code logo
            Glide.with(this)
                    .asBitmap()
                    .load(team.getIcon())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            bitmap = QRCode.createQRCodeWithLogo(url, 500, resource);
                            qrcode.setImageBitmap(bitmap);
                        }
                    });
        } else {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.nim_avatar_group);
            bitmap = QRCode.createQRCodeWithLogo(url, 500, bm);
            qrcode.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns a null or empty url unchanged, and returns the original url for a size of zero or
     * less. Otherwise it returns a square crop thumbnail URL of sizePx by sizePx.
     */
    private static String makeAvatarThumbNosUrl(String url, int sizePx) {
        if (TextUtils.isEmpty(url)) {
            return url;
        } else {
            return sizePx > 0 ? NosThumbImageUtil.makeImageThumbUrl(url, NosThumbParam.ThumbType.Crop, sizePx, sizePx) : url;
        }
    }
}
