/*
 * Member-management screen for one team with three modes chosen by Intent booleans: removing
 * members, setting members' team nicknames, or granting and revoking manager status. onCreate
 * reads teamId and the flags, sets the title and calls initView, which binds the adapter and loads
 * members from the IM SDK's TeamService. Tapping a row other than the owner's opens a dialog built
 * by showDefaultDialog for the current mode. On success, each mode's SDK request reloads the list
 * through loadMember.
 */
package com.netease.nim.uikit.business.team.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.team.adapter.TeamManagerAdapter;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.im.yixun.utils.StatusBarUtil;
import com.netease.nim.uikit.weight.DefaultDialog;
import com.im.yixun.weight.EditDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

public class TeamManagerActivity extends UI {
    private EditText editSearch;
    private RecyclerView rvMember;
    private String teamId;
    private TeamManagerAdapter teamManagerAdapter;
    /**
     * The adapter's starting list; loadMember later hands the adapter a new list through
     * setNewData instead of filling this one.
     */
    private List<TeamMember> teamMembers = new ArrayList<>();
    /**
     * Takes priority over isRemark: if both are true, the screen acts in remove mode.
     */
    private boolean removeMember;
    private DefaultDialog defaultDialog;
    private EditDialog editDialog;
    private TextView title;
    private boolean isRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_manager);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.status_bar));
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        Intent intent = getIntent();
        teamId = intent.getStringExtra("teamId");
        removeMember = intent.getBooleanExtra("removeMember",false);
        isRemark = intent.getBooleanExtra("isRemark",false);
        // The title follows the same precedence as showDefaultDialog: remove first, then remark,
        // otherwise manager setup.
        if(removeMember){
            title.setText("移除群成员");
        }else {
            if(isRemark){
                title.setText("群成员备注");
            }else {
                title.setText("群管理员设置");
            }
        }
        initView();
    }

    private void initView() {
        editSearch = findViewById(R.id.edit_search);
        rvMember = findViewById(R.id.rv_member);
        // The adapter also receives teamId, for use in its own row binding.
        teamManagerAdapter = new TeamManagerAdapter(teamMembers,this, teamId);
        rvMember.setAdapter(teamManagerAdapter);
        rvMember.setLayoutManager(new LinearLayoutManager(this));
        teamManagerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The member is read from the adapter's current data, so the position matches the
                // most recently loaded list.
                TeamMember teamMember = teamManagerAdapter.getData().get(position);
                // Owner rows do nothing in any mode, so the owner cannot be removed, demoted or
                // renamed here.
                if(teamMember.getType() == TeamMemberType.Owner){
                    return;
                }
                showDefaultDialog(teamMember);
            }
        });
        loadMember();
    }

    /**
     * 加载成员
     */
    private void loadMember() {
        // Called again after every successful change to refresh the list; a failed query keeps the
        // list shown and says so.
        NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> result, Throwable exception) {
                // 200 is the success code; any other code shows a network-error toast and keeps
                // the rows already shown.
                if (code != 200) {
                    ToastHelper.showToast(TeamManagerActivity.this, R.string.network_error);
                    return;
                }
                teamManagerAdapter.setNewData(result);
                teamManagerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 显示弹出框
     */
    private void showDefaultDialog(TeamMember teamMember) {
        // The dialog text uses the member's name as resolved by TeamHelper from team id and
        // account.
        String displayName = TeamHelper.getTeamMemberDisplayName(teamMember.getTid(), teamMember.getAccount());
        // Captured at tap time; in manager mode it decides whether confirm revokes or grants
        // manager status.
        TeamMemberType type = teamMember.getType();
        if(!removeMember){
            if(!isRemark){
                // A manager shows "是否取消 <name> 为管理员" (revoke); anyone else shows "是否设置 <name>
                // 为管理员" (grant).
                String content = type==TeamMemberType.Manager?"是否取消" + displayName + "为管理员":"是否设置" + displayName + "为管理员";
                defaultDialog = new DefaultDialog(TeamManagerActivity.this, content, new DefaultDialog.ConfirmClick() {
                    @Override
                    public void confirmClick() {
                        if (type == TeamMemberType.Manager) {
                            ArrayList<String> accounts = new ArrayList<>();
                            accounts.add(teamMember.getAccount());
                            // Revokes manager status for a single-account list; the dialog is
                            // dismissed as soon as the request is sent, before the result arrives.
                            NIMClient.getService(TeamService.class).removeManagers(teamId, accounts).setCallback(new RequestCallback<List<TeamMember>>() {
                                @Override
                                public void onSuccess(List<TeamMember> param) {
                                    ToastHelper.showToast(TeamManagerActivity.this,"取消成功");
                                    loadMember();
                                }

                                @Override
                                public void onFailed(int code) {

                                }

                                @Override
                                public void onException(Throwable exception) {

                                }
                            });
                            defaultDialog.dismiss();
                        } else {
                            ArrayList<String> accounts = new ArrayList<>();
                            accounts.add(teamMember.getAccount());
                            // Grants manager status to a single-account list; a success toast and
                            // a reload follow when the SDK reports success.
                            NIMClient.getService(TeamService.class).addManagers(teamId, accounts).setCallback(new RequestCallback<List<TeamMember>>() {
                                @Override
                                public void onSuccess(List<TeamMember> param) {
                                    ToastHelper.showToast(TeamManagerActivity.this,"添加成功");
                                    loadMember();
                                }

                                @Override
                                public void onFailed(int code) {

                                }

                                @Override
                                public void onException(Throwable exception) {

                                }
                            });
                            defaultDialog.dismiss();
                        }
                    }
                });
                defaultDialog.show();
                // Makes the dialog full width with wrapped height and centres it; the same window
                // setup is repeated for each dialog below.
                Window dialogWindow = defaultDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(lp);
            }else {
                //备注群成员昵称
                editDialog = new EditDialog(TeamManagerActivity.this, "请输入备注", new EditDialog.ConfirmClick() {
                    @Override
                    public void confirmClick(String content) {
                        // Sets the tapped member's team nickname to the entered text; on success
                        // the list reloads so the new name shows.
                        NIMClient.getService(TeamService.class).updateMemberNick(teamId, teamMember.getAccount(), content)
                                .setCallback(new RequestCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void param) {
                                        ToastHelper.showToast(TeamManagerActivity.this, R.string.update_success);
                                        loadMember();
                                    }

                                    @Override
                                    public void onFailed(int code) {
                                        // Inserts the SDK's failure code into the update_failed
                                        // string resource.
                                        ToastHelper.showToast(TeamManagerActivity.this, String.format(getString(R.string.update_failed), code));

                                    }

                                    @Override
                                    public void onException(Throwable exception) {
                                        DialogMaker.dismissProgressDialog();
                                    }
                                });
                    }
                });
                editDialog.show();
                Window dialogWindow = editDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(lp);
            }
        }else {
            // Remove mode builds a confirm text "是否将 <name> 移除本群" for the tapped member.
            String content = "是否将" + displayName + "移除本群";
            defaultDialog = new DefaultDialog(TeamManagerActivity.this, content, new DefaultDialog.ConfirmClick() {
                @Override
                public void confirmClick() {
                    ArrayList<String> accounts = new ArrayList<>();
                    accounts.add(teamMember.getAccount());
                    // Removes the single member from the team; the dialog is dismissed right after
                    // the request is sent, and the list reloads only on success.
                    NIMClient.getService(TeamService.class).removeMembers(teamId, accounts).setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            ToastHelper.showToast(TeamManagerActivity.this,"移除成功");
                            loadMember();
                        }

                        @Override
                        public void onFailed(int code) {

                        }

                        @Override
                        public void onException(Throwable exception) {

                        }
                    });
                    defaultDialog.dismiss();
                }
            });
            defaultDialog.show();
            Window dialogWindow = defaultDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
    }
}
