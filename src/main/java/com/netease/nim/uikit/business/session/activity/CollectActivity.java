/*
 * Shows the signed-in user's saved favourites, loaded from the server, in one of two modes chosen
 * by whether an account extra arrived. In pick mode, entered through start(), tapping an item
 * opens a send dialog whose confirm returns the item to the caller. In browse mode, tapping opens
 * a player or viewer and a long press opens a popup to forward or delete. initData fetches the
 * list with the stored access token, replaces the adapter data and rebuilds four per-type lists
 * used by the header buttons. Deleting posts the row id and reloads on success, and onResume
 * reloads on every return after the first.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.google.gson.Gson;
import com.netease.nim.uikit.R;
import com.im.yixun.bean.InitPayPasswordBean;
import com.netease.nim.uikit.business.session.adapter.CollectAdapter;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.netease.nim.uikit.http.bean.AudioBean;
import com.netease.nim.uikit.http.bean.CollectBean;
import com.netease.nim.uikit.http.bean.ImageBean;
import com.netease.nim.uikit.http.bean.VideoBean;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nim.uikit.utils.DensityUtils;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.netease.nim.uikit.weight.SendCollectDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class CollectActivity extends UI {

    /**
     * Built once in initView over collects; each later load swaps its contents through setNewData.
     */
    private CollectAdapter collectAdapter;

    private RecyclerView recyclerView;

    /**
     * Only the adapter's first backing list; loads pass their result list straight to the adapter.
     */
    private List<CollectBean.ResultsDTO> collects = new ArrayList<>();

    /**
     * This and the next three lists are cleared at the start of every initData call and refilled
     * from a successful response by getType() 1 to 4, so they stay empty while a request is in
     * flight or after a failure.
     */
    private List<CollectBean.ResultsDTO> textCollects = new ArrayList<>();

    private List<CollectBean.ResultsDTO> audioCollects = new ArrayList<>();

    private List<CollectBean.ResultsDTO> imageCollects = new ArrayList<>();

    private List<CollectBean.ResultsDTO> videoCollects = new ArrayList<>();

    private DefaultTitleDialog defaultTitleDialog;

    /**
     * Set in onCreate from the int extra and passed on to SendCollectDialog.
     */
    private SessionTypeEnum sessionTypeEnum = null;

    private SendCollectDialog sendCollectDialog;

    /**
     * Keeps the first onResume, which directly follows onCreate's own initData call, from loading
     * the list a second time.
     */
    private boolean firstIn = true;

    /**
     * Null when the screen is opened without the extra; that null or empty value selects browse
     * mode everywhere below.
     */
    private String account;

    /**
     * Read once in onCreate and sent as the header on both the list and the delete requests.
     */
    private String access_token;

    /**
     * One popup is shared by every row; its two action buttons get new listeners on each long
     * press.
     */
    private PopupWindow popupWindow;
    private TextView delete;
    private TextView forward;


    /**
     * Pick mode, from the chat's favourites action. onCreate reads both extras back. A result reaches
     * container.activity under the given request code only when a send is confirmed in showDialog.
     */
    public static void start(Container container, int request) {
        Intent intent = new Intent(container.activity, CollectActivity.class);
        intent.putExtra("account", container.account);
        intent.putExtra("sessionType", container.sessionType.getValue());
        container.activity.startActivityForResult(intent, request);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));

        setContentView(R.layout.activity_collect);

        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        // A missing extra gives -1, which, like any value other than 0, falls to Team.
        int type = intent.getIntExtra("sessionType", -1);
        if (type == 0) {
            sessionTypeEnum = SessionTypeEnum.P2P;
        } else {
            sessionTypeEnum = SessionTypeEnum.Team;
        }

        SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
        // Must be read before initData below, since the request sends this token.
        access_token = sharedPreferencesUtil.getSP("access_token");
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Order matters: initView builds the adapter that initData's response fills; the popup is
        // only used after a long press, so building it last is enough.
        initView();
        initData();
        initDeletePopupWindow();
    }

    /**
     * Builds the forward/delete popup once and wires cancel and dismiss; the forward and delete
     * listeners are bound later, per row.
     */
    private void initDeletePopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.delete_collect_dialog2, null);

        delete = view.findViewById(R.id.delete);

        forward = view.findViewById(R.id.zhuanfa);

        TextView cancel = view.findViewById(R.id.cancel);

        // The last argument makes the popup focusable, so it takes input while shown.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //设置popupwindow消失回调监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置activity背景透明度
                darkenBackground(1.0f);
            }
        });

        //点击关闭pop按钮操作
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }


    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps a reference to this activity as its second argument.
        collectAdapter = new CollectAdapter(collects, this);
        recyclerView.setAdapter(collectAdapter);
        collectAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Reads from the adapter's current data, so the row matches the most recent load.
                CollectBean.ResultsDTO resultsDTO = collectAdapter.getData().get(position);

                Gson gson = new Gson();

                // In browse mode nothing happens for itemType 1; text items react only in pick
                // mode.
                if (resultsDTO.getItemType() == 1) {
                    if (!TextUtils.isEmpty(account)) {
                        showDialog(resultsDTO.getContent(), resultsDTO.getType());
                    }
                }

                // Voice items are never offered in pick mode and only show a toast; in browse mode
                // the JSON content is parsed for the file path and duration to play.
                if (resultsDTO.getItemType() == 2) {
                    if (!TextUtils.isEmpty(account)) {
                        ToastHelper.showToast(CollectActivity.this, "收藏的语音消息不能转发");
                    } else {
                        AudioBean audioBean = gson.fromJson(resultsDTO.getContent(), AudioBean.class);
                        String path = audioBean.getPath();
                        long duration = audioBean.getDuration();

                        Intent intent = new Intent(CollectActivity.this, PlayAudioActivity.class);
                        intent.putExtra("path", path);
                        intent.putExtra("duration", duration);
                        startActivity(intent);
                    }
                }

                // Image content is JSON with a path, opened full screen in browse mode.
                if (resultsDTO.getItemType() == 3) {
                    if (!TextUtils.isEmpty(account)) {
                        showDialog(resultsDTO.getContent(), resultsDTO.getType());
                    } else {
                        ImageBean imageBean = gson.fromJson(resultsDTO.getContent(), ImageBean.class);
                        Intent imageIntent = new Intent(CollectActivity.this, WatchImageActivity.class);
                        imageIntent.putExtra("path", imageBean.getPath());
                        startActivity(imageIntent);
                    }

                }

                // Video content is likewise JSON with a path, handed to the player activity.
                if (resultsDTO.getItemType() == 4) {
                    if (!TextUtils.isEmpty(account)) {
                        showDialog(resultsDTO.getContent(), resultsDTO.getType());
                    } else {
                        VideoBean videoBean = gson.fromJson(resultsDTO.getContent(), VideoBean.class);
                        Intent intent = new Intent(CollectActivity.this, MediaControllerTestActivity.class);
                        intent.putExtra("path", videoBean.getPath());
                        startActivity(intent);
                    }
                }

            }
        });

        // Long press is only enabled in browse mode, so pick mode offers no forward or delete.
        if (TextUtils.isEmpty(account)) {
            collectAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                    //pop展示的位置
                    popupWindow.showAtLocation(recyclerView, Gravity.BOTTOM, 0, 0);
                    darkenBackground(0.7f);
                    //这是pop后按钮点击的方法
                    forward.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // position is the one captured by this long press, read again when
                            // forward is tapped.
                            CollectBean.ResultsDTO resultsDTO = collectAdapter.getData().get(position);
                            // Forwarding goes to a separate friend picker instead of returning a
                            // result, because browse mode was not started for a result.
                            Intent intent = new Intent(CollectActivity.this, SendCollectToFriend.class);
                            intent.putExtra("content", resultsDTO.getContent());
                            intent.putExtra("type", resultsDTO.getType());
                            startActivity(intent);

                            popupWindow.dismiss();
                        }
                    });

                    // deleteCollect sets the delete button to send the request for this row, so
                    // one tap deletes.
                    int id = collectAdapter.getData().get(position).getId();
                    deleteCollect(id, position);

                    // Consumed, so releasing the long press does not also click the row.
                    return true;
                }
            });
        }

        // The header holding the four category buttons sits above the rows and is added once.
        View view = LayoutInflater.from(this).inflate(R.layout.collect_header, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 15 dp margins on the sides and top, 5 dp at the bottom, converted to pixels for this
        // screen.
        layoutParams.setMargins(DensityUtils.dp2px(this, 15), DensityUtils.dp2px(this, 15), DensityUtils.dp2px(this, 15), DensityUtils.dp2px(this, 5));
        view.setLayoutParams(layoutParams);
        collectAdapter.addHeaderView(view);
        Gson gson = new Gson();
        // Each category button passes its list as it stands at tap time, which is the result of
        // the last successful load. All four buttons share one Gson instance.
        view.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CollectActivity.this, CollectDetailActivity.class);
                intent.putExtra("data", gson.toJson(textCollects));
                intent.putExtra("title", "文字");
                startActivity(intent);
            }
        });

        view.findViewById(R.id.audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CollectActivity.this, CollectDetailActivity.class);
                intent.putExtra("data", gson.toJson(audioCollects));
                intent.putExtra("title", "语音");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CollectActivity.this, CollectDetailActivity.class);
                intent.putExtra("data", gson.toJson(imageCollects));
                intent.putExtra("title", "图片");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CollectActivity.this, CollectDetailActivity.class);
                intent.putExtra("data", gson.toJson(videoCollects));
                intent.putExtra("title", "视频");
                startActivity(intent);
            }
        });
    }

    /**
     * Only reached in pick mode, for text, image and video items.
     */
    public void showDialog(String content, int type) {
        // Confirm sets RESULT_OK with type and content for the activity that called start() and
        // closes this screen, so the chat receives the pick.
        sendCollectDialog = new SendCollectDialog(this, sessionTypeEnum, account, content, type, new SendCollectDialog.ConfirmClick() {
            @Override
            public void confirmClick(String content, int type) {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("content", content);
                setResult(RESULT_OK, intent);
                sendCollectDialog.dismiss();
                finish();
            }
        });
        sendCollectDialog.show();
        // Stretches the dialog to full screen width with its height fitted to its content,
        // centred.
        Window dialogWindow = sendCollectDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(layoutParams);
    }


    /**
     * Reloads everything: called from onCreate, from onResume after the first time, and after a
     * successful delete.
     */
    private void initData() {
        textCollects.clear();
        audioCollects.clear();
        imageCollects.clear();
        videoCollects.clear();

        // No query parameters; the token from onCreate is the only credential.
        HttpClient.getInstance(this).getWithHeader(APIModel.GET_COLLECT, null, access_token, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String json = response.body().string();
                Gson gson = new Gson();
                // The body is read as a string once here and is used both for parsing and for the
                // log below.
                CollectBean collectBean = gson.fromJson(json, CollectBean.class);
                if (collectBean.getErrorCode() == 0) {
                    // The UI work is posted to the main looper so it runs on the main thread.
                    // Every branch waits 100 ms before running.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This local list shadows the field collects; the adapter and the four
                            // per-type lists are filled from the response's own list.
                            List<CollectBean.ResultsDTO> collects = collectBean.getResults();
                            collectAdapter.setNewData(collects);
                            collectAdapter.notifyDataSetChanged();
                            // Example: results with types 1, 3, 3, 5 put one item in textCollects
                            // and two in imageCollects; type 5 matches no branch and appears only
                            // in the main list.
                            for (int i = 0; i < collects.size(); i++) {
                                if (collects.get(i).getType() == 1) {
                                    textCollects.add(collects.get(i));
                                } else if (collects.get(i).getType() == 2) {
                                    audioCollects.add(collects.get(i));
                                } else if (collects.get(i).getType() == 3) {
                                    imageCollects.add(collects.get(i));
                                } else if (collects.get(i).getType() == 4) {
                                    videoCollects.add(collects.get(i));
                                }
                            }
                        }
                    }, 100);
                } else if (collectBean.getErrorCode() == 1100902) {
                    // Shows the re-login dialog for this error code.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Either button logs out and clears saved preferences; only confirm
                            // then opens a new screen.
                            defaultTitleDialog = new DefaultTitleDialog(CollectActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                                @Override
                                public void confirmClick() {
                                    // finish, logout and clearing preferences run before
                                    // finishAllActivity, so the token and session are gone before
                                    // any screen closes.
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(CollectActivity.this);
                                    // Clears every key in this preference store, the access token
                                    // included.
                                    sharedPreferencesUtil.clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                    final Intent intent = new Intent();
                                    // The next screen is found through an implicit action and the
                                    // default category, not through a class.
                                    intent.setAction("com.concat.list8");
                                    intent.addCategory("android.intent.category.DEFAULT");
                                    startActivity(intent);
                                }
                            }, new DefaultTitleDialog.CancelClick() {
                                @Override
                                public void onCancelClick() {
                                    // Cancel does the same teardown as confirm but leaves no
                                    // screen open afterwards.
                                    finish();
                                    NIMClient.getService(AuthService.class).logout();
                                    SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(CollectActivity.this);
                                    sharedPreferencesUtil.clear();
                                    defaultTitleDialog.dismiss();
                                    ActivityCollectorUtil.finishAllActivity();
                                }
                            });
                            defaultTitleDialog.show();
                            Window dialogWindow = defaultTitleDialog.getWindow();
                            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            layoutParams.gravity = Gravity.CENTER;
                            dialogWindow.setAttributes(layoutParams);
                        }
                    }, 100);
                } else {
                    // Any other error code shows the server's own message.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(CollectActivity.this, collectBean.getErrorStr());
                        }
                    }, 100);
                }
                // Logs the whole response body under a fixed tag, whatever the error code.
                Log.d("收藏", json);
            }

            // A network failure leaves the four lists cleared by the start of this method and the
            // adapter unchanged.
            @Override
            public void failed(IOException e) {

            }
        });
    }

    /**
     * Also runs on return from the viewers, the detail lists and the forward screen, so changes
     * made there are picked up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (firstIn) {
            firstIn = false;
        } else {
            initData();
        }

    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 透明度
     */
    private void darkenBackground(Float bgAlpha) {
        // Alpha is applied to the whole window: 0.7 while the popup is open, 1.0 once it is
        // dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // The flag is added on every call, including the 1.0 restore; with alpha back at 1.0 the
        // window looks normal again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * Each long press replaces the delete button's listener, so only the row pressed last is
     * deleted.
     */
    private void deleteCollect(int id, int position) {
        // The server takes a list of ids; here the list always holds one.
        List<Integer> ids = new ArrayList<>();
        ids.add(id);

        //这是pop后按钮点击的方法
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request body is a map with a single key, "ids".
                HashMap<String, Object> map = new HashMap<>();
                map.put("ids", ids);
                // The popup is dismissed right after the request is sent, without waiting for the
                // reply.
                HttpClient.getInstance(CollectActivity.this).postWithHeader(APIModel.DELETE_COLLECT, map, access_token, new HttpClient.MyCallback() {
                    @Override
                    public void success(Response response) throws IOException {
                        String json = response.body().string();
                        Gson gson = new Gson();
                        // Only the error code and error text of this response type are used.
                        InitPayPasswordBean initPayPasswordBean = gson.fromJson(json, InitPayPasswordBean.class);
                        if (initPayPasswordBean.getErrorCode() == 0) {
                            // Posting through recyclerView moves the work to the main thread,
                            // after 100 ms, as in initData.
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showToast(CollectActivity.this, "删除成功");
                                    // Reloading refetches the full list instead of removing the
                                    // row locally, so the per-type lists stay in step with the
                                    // server.
                                    initData();
                                }
                            }, 100);
                        } else if (initPayPasswordBean.getErrorCode() == 1100902) {
                            // Shows the same re-login dialog and runs the same teardown as in
                            // initData.
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    defaultTitleDialog = new DefaultTitleDialog(CollectActivity.this, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                                        @Override
                                        public void confirmClick() {
                                            finish();
                                            NIMClient.getService(AuthService.class).logout();
                                            SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(CollectActivity.this);
                                            sharedPreferencesUtil.clear();
                                            defaultTitleDialog.dismiss();
                                            ActivityCollectorUtil.finishAllActivity();
                                            final Intent intent = new Intent();
                                            intent.setAction("com.concat.list8");
                                            intent.addCategory("android.intent.category.DEFAULT");
                                            startActivity(intent);
                                        }
                                    }, new DefaultTitleDialog.CancelClick() {
                                        @Override
                                        public void onCancelClick() {
                                            finish();
                                            NIMClient.getService(AuthService.class).logout();
                                            SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(CollectActivity.this);
                                            sharedPreferencesUtil.clear();
                                            defaultTitleDialog.dismiss();
                                            ActivityCollectorUtil.finishAllActivity();
                                        }
                                    });
                                    defaultTitleDialog.show();
                                    Window dialogWindow = defaultTitleDialog.getWindow();
                                    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    layoutParams.gravity = Gravity.CENTER;
                                    dialogWindow.setAttributes(layoutParams);
                                }
                            }, 100);
                        } else {
                            // Other error codes show the server's message.
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showToast(CollectActivity.this, initPayPasswordBean.getErrorStr());
                                }
                            }, 100);
                        }
                    }

                    // A failed request leaves the list unchanged, with no message shown.
                    @Override
                    public void failed(IOException e) {

                    }
                });
                // Closing the popup here also restores the background through its dismiss
                // listener.
                popupWindow.dismiss();
            }
        });
    }

}
