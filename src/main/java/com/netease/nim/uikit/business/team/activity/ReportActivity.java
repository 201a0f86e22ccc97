/*
 * Collects a report against one person or one team and posts it to the server. The report holds a
 * reason passed in the Intent, text the user types and up to nine picked pictures. onCreate reads
 * the target and resolves display names for the current user and for the peer or team, either from
 * the local cache or asynchronously; until an async lookup succeeds, that name field stays null.
 * Pictures go from the add tile through a storage-permission check, the bottom popup and
 * PictureSelector, then into onActivityResult, which appends them to selectList, a list shared
 * with the grid adapter. The finish button turns selectList into a JSON array of paths and calls
 * report, and the server's error code decides whether the screen closes, a relogin dialog opens or
 * an error toast appears.
 */
package com.netease.nim.uikit.business.team.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.functions.Consumer;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.Permission;
import com.luck.picture.lib.permissions.RxPermissions;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.im.yixun.bean.InitPayPasswordBean;
import com.netease.nim.uikit.business.team.adapter.GridImageAdapter;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nim.uikit.utils.FullyGridLayoutManager;
import com.netease.nim.uikit.utils.GlideEngine;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * 举报
 */
public class ReportActivity extends UI {
    private RecyclerView rvPicture;
    private EditText etReport;
    private TextView btnFinish;
    private PopupWindow pop;
    private GridImageAdapter gridImageAdapter;
    /**
     * Passed both to the grid adapter and to the album picker, so both use the same limit of 9.
     */
    private int maxSelectNum = 9;
    private String access_token;
    /**
     * The same list instance is given to gridImageAdapter, so appending to it in onActivityResult
     * changes what the grid shows once the adapter is notified; the finish button reads picture
     * paths from it.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Rebuilt from selectList on every tap of the finish button.
     */
    private List<String> pathList = new ArrayList<>();
    /**
     * Holds a Gson JSON array of paths, e.g. ["/a.jpg","/b.jpg"]; it is only overwritten when at
     * least one picture is selected, so otherwise it keeps its previous value.
     */
    private String webUrl = "";//拼接好的图片地址
    private String toRoomId;
    /**
     * A non-empty value makes onCreate resolve a person's name; the separate isP2P extra decides
     * which target fields report sends.
     */
    private String toAxCode;
    /**
     * Prefix of the "reason" field that report sends, joined to the typed text.
     */
    private String reasonReal;
    private boolean isP2P;
    private String account;
    /**
     * Kept in a field so the dialog's own click handlers can dismiss it.
     */
    private DefaultTitleDialog defaultTitleDialog;
    /**
     * Filled either immediately from the cache or later by an async callback; it stays null if the
     * lookup fails.
     */
    private String userName;
    private String toUserName;
    private String teamName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_report);

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(false);
                finish();
            }
        });

        // Only these four extras are read; toRoomId is used as a team id when toAxCode is empty.
        Intent intent = getIntent();
        toRoomId = intent.getStringExtra("toRoomId");
        reasonReal = intent.getStringExtra("reason");
        toAxCode = intent.getStringExtra("toAxCode");
        isP2P = intent.getBooleanExtra("isP2P", false);
        // Sent as the header token with the report request, and cleared together with all other
        // preferences when the relogin dialog is answered.
        access_token = SharedPreferencesUtil.getInstance(this).getSP("access_token");
        account = NimUIKit.getAccount();
        NimUserInfo nimUserInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
        // On a cache miss the name arrives asynchronously; a failed lookup only shows a toast with
        // the code, and userName stays null.
        if (nimUserInfo == null) {
            NimUIKit.getUserInfoProvider().getUserInfoAsync(account, new SimpleCallback<NimUserInfo>() {
                @Override
                public void onResult(boolean success, NimUserInfo result, int code) {
                    if (success) {
                        userName = result.getName();
                    } else
                        ToastHelper.showToast(ReportActivity.this, "getUserInfoFromRemote failed:" + code);
                }
            });
        } else {
            userName = nimUserInfo.getName();
        }
        // A non-empty toAxCode means a person is being reported, so only toUserName is resolved;
        // otherwise only teamName is resolved from toRoomId.
        if (!TextUtils.isEmpty(toAxCode)) {
            NimUserInfo toUserInfo = NimUIKit.getUserInfoProvider().getUserInfo(toAxCode);
            if (toUserInfo == null) {
                NimUIKit.getUserInfoProvider().getUserInfoAsync(toAxCode, new SimpleCallback<NimUserInfo>() {
                    @Override
                    public void onResult(boolean success, NimUserInfo result, int code) {
                        if (success) {
                            toUserName = result.getName();
                        } else
                            ToastHelper.showToast(ReportActivity.this, "getUserInfoFromRemote failed:" + code);
                    }
                });
            } else {
                toUserName = toUserInfo.getName();
            }
        } else {
            Team team = NimUIKit.getTeamProvider().getTeamById(toRoomId);
            if(team != null) {
                teamName = team.getName();
            } else {
                // The team is not cached, so it is fetched; a failure, or a success with a null
                // team, leaves teamName null and shows a toast.
                NimUIKit.getTeamProvider().fetchTeamById(toRoomId, new SimpleCallback<Team>() {
                    @Override
                    public void onResult(boolean success, Team result, int code) {
                        if (success && result != null) {
                            teamName = result.getName();
                        } else
                            ToastHelper.showToast(ReportActivity.this, "getUserInfoFromRemote failed:" + code);
                    }
                });
            }
        }
        // Runs right after the lookups start, not after they finish, so the form can be submitted
        // before the names arrive.
        initView();
    }

    /**
     * Binds the text field, the submit button and the three-column picture grid; the grid's add
     * tile starts the permission check and picture flow.
     */
    private void initView() {
        rvPicture = findViewById(R.id.rv_picture);
        etReport = findViewById(R.id.et_report);
        btnFinish = findViewById(R.id.btn_finish);

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new list is built on every tap, so tapping twice with two pictures still sends
                // two paths, not four.
                pathList = new ArrayList<>();
                if (selectList != null && selectList.size() != 0) {
                    for (int i = 0; i < selectList.size(); i++) {
                        String path = selectList.get(i).getPath();
                        pathList.add(path);
                    }
                }
                if (pathList != null && pathList.size() != 0) {
                    Gson gson = new Gson();
                    // Serializes the whole path list into the single string sent as "webUrl"; with
                    // no pictures it stays "".
                    webUrl = gson.toJson(pathList);
                }
                report(webUrl, etReport.getText().toString());
            }
        });

        // Three thumbnails per row, laid out vertically.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        rvPicture.setLayoutManager(manager);

        gridImageAdapter = new GridImageAdapter(ReportActivity.this, new GridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                //判断存储权限
                RxPermissions rxPermissions = new RxPermissions(ReportActivity.this);
                // requestEach emits one Permission per requested permission, here only storage; if
                // it is granted the picker popup opens, otherwise a refusal toast appears.
                rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) {
                                if (permission.granted) {
                                    showPop();
                                } else {
                                    ToastHelper.showToast(ReportActivity.this, "拒绝");
                                }
                            }
                        });

            }
        });
        // Gives the adapter the shared selectList, then sets the same nine-picture cap used by the
        // picker.
        gridImageAdapter.setList(selectList);
        gridImageAdapter.setSelectMax(maxSelectNum);
        rvPicture.setAdapter(gridImageAdapter);
    }

    /**
     * Builds a form map from the cached names and target fields and posts it with the access
     * token; the parsed response's errorCode picks one of three outcomes.
     */
    private void report(String webUrl, String text) {
        HashMap map = new HashMap<>();
        // Joins with a full-width comma: reasonReal "A" and text "B" give "A，B"; empty text gives
        // "A，", and a null reasonReal becomes the string "null" through concatenation.
        map.put("reason", reasonReal + "，" + text);
        map.put("userNickName", userName);
        // Only one target pair is sent: the account and nickname for a person, or the room id and
        // team name for a team.
        if (isP2P) {
            map.put("toAxCode", toAxCode);
            map.put("toUserNickName", toUserName);
        } else {
            map.put("toRoomId", toRoomId);
            map.put("toRoomName", teamName);
        }
        map.put("webUrl", webUrl);
        HttpClient.getInstance(this).postWithHeader(APIModel.REPORT, map, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body is read once as a string and parsed into InitPayPasswordBean, of which
                // only errorCode and errorStr are used.
                String json = response.body().string();
                Gson gson = new Gson();
                InitPayPasswordBean initPayPasswordBean = gson.fromJson(json, InitPayPasswordBean.class);
                if (initPayPasswordBean.getErrorCode() == 0) {
                    // View.postDelayed runs the task on the main thread after 100 ms, which makes
                    // toasts and finish() possible from this callback.
                    etReport.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(ReportActivity.this, "举报成功");
                            showKeyboard(false);
                            finish();
                        }
                    }, 100);
                } else if (initPayPasswordBean.getErrorCode() == 1100902) {
                    // For error code 1100902 a dialog opens in which both buttons log out of the
                    // IM SDK, clear all stored preferences and finish every activity tracked by
                    // ActivityCollectorUtil.
                    etReport.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            defaultTitleDialog = new DefaultTitleDialog(ReportActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                                @Override
                                public void confirmClick() {
                                    // The confirm path then starts an activity by an implicit
                                    // action with the default category; finish() runs first so
                                    // this screen is not left behind.
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(ReportActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                    Intent intent = new Intent();
                                    intent.setAction("com.concat.list8");
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    startActivity(intent);
                                }
                            }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    // The same teardown as confirm, but no new activity is
                                    // started.
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil.getInstance(ReportActivity.this).clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });
                            defaultTitleDialog.show();
                            // The window parameters are changed after show() to make the dialog
                            // full width, wrap its height and centre it.
                            Window dialogWindow = defaultTitleDialog.getWindow();
                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            lp.gravity = Gravity.CENTER;
                            dialogWindow.setAttributes(lp);
                        }
                    }, 100);
                } else {
                    // Any other error code shows the server's message and closes the screen, on
                    // the UI thread as the branches above.
                    etReport.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(ReportActivity.this, initPayPasswordBean.getErrorStr());
                            showKeyboard(false);
                            finish();
                        }
                    }, 100);
                }
            }

            @Override
            public void failed(IOException e) {

            }
        });
    }


    /**
     * 打开相册
     */
    private void showAlbum() {
        // Opens the gallery for images only, with a multi-select of 1 to maxSelectNum, four
        // columns, a camera button and cropping off; the result comes back to onActivityResult
        // under CHOOSE_REQUEST.
        PictureSelector.create(ReportActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())// 图片加载
                .maxSelectNum(maxSelectNum)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE) // 设置相册Activity方向，不设置默认使用系统
                .isPreviewImage(true)// 是否可预览图片 true or false
                .isPreviewVideo(true)// 是否可预览视频 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)//图片列表点击 缩放效果 默认true
                .isOpenClickSound(true) // 是否开启点击声音 true or false
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .isEnableCrop(false)// 是否传入已选图片 true or false
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    //底部弹窗：选择相册、相机或取消
    private void showPop() {
        // Shows a full-width bottom popup with album, camera and cancel; each choice ends in
        // closePopupWindow.
        View view = View.inflate(ReportActivity.this, R.layout.layout_bottom_dialog, null);
        TextView tv_album = view.findViewById(R.id.tv_album);
        TextView tv_camera = view.findViewById(R.id.tv_camera);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with setOutsideTouchable lets a tap outside the popup
        // dismiss it, and focusable routes the back key to it.
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // Dims the activity to 50% opacity while the popup shows; the dismiss listener restores
        // 1f, so every way of closing, outside taps included, undoes the dim.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        tv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same image picker as showAlbum without the preview and crop options; the
                // popup closes right after the picker is launched.
                PictureSelector.create(ReportActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())// 图片加载
                        .maxSelectNum(maxSelectNum)// 最大图片选择数量 int
                        .minSelectNum(1)// 最小选择数量 int
                        .imageSpanCount(4)// 每行显示个数 int
                        .selectionMode(PictureConfig.MULTIPLE) // 设置相册Activity方向，不设置默认使用系统
                        .forResult(PictureConfig.CHOOSE_REQUEST);// 结果回调onActivityResult code
                closePopupWindow();
            }
        });
        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes a photo with the camera under the same request code, so onActivityResult
                // handles camera and album results alike.
                PictureSelector.create(ReportActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())// 图片加载
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                closePopupWindow();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });
    }

    /**
     * The showing check turns repeated calls into no-ops, and pop is cleared so the next showPop
     * builds a fresh window.
     */
    public void closePopupWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker (any result other than RESULT_OK) leaves the selection unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片、视频、音频选择结果回调
                    List<LocalMedia> selectListResult = PictureSelector.obtainMultipleResult(data);
                    // Appends instead of replacing, so picking 2 images and then 3 leaves 5 in the
                    // grid.
                    selectList.addAll(selectListResult);
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
