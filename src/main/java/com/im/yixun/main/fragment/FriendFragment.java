/*
 * Shows the friend list in a ListView, with a fixed header of four action rows, a footer counting
 * contacts and a letter side bar that jumps to a letter. initData and refreshData both read
 * friends from the IM SDK and pick a display name for each one from its alias, profile name or
 * account. Both move names containing ☆ to the front and sort each group by pinyin. initData also
 * builds the header, footer and adapter, while refreshData only refills the shared list and
 * notifies the adapter. friendBeans and starFriends are shared by these methods, the side bar
 * listener and the asynchronous user-info callbacks. The plus button opens a popup whose items,
 * together with the QR scanner result, lead to adding friends, creating a group, other screens, a
 * user profile or a team join screen.
 */
package com.im.yixun.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.FriendBean;
import com.im.yixun.contact.activity.AddFriendActivity;
import com.im.yixun.contact.activity.BlackListActivity;
import com.im.yixun.contact.activity.UserProfileActivity;
import com.im.yixun.main.activity.GlobalSearchActivity;
import com.im.yixun.main.activity.KeFuActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.main.activity.SystemMessageActivity;
import com.im.yixun.main.activity.TeamListActivity;
import com.im.yixun.main.adapter.FriendAdapter;
import com.im.yixun.main.helper.SystemMessageUnreadManager;
import com.im.yixun.main.reminder.ReminderItem;
import com.im.yixun.main.reminder.ReminderManager;
import com.im.yixun.team.activity.AdvancedTeamJoinActivity;
import com.im.yixun.utils.PinYinUtil;
import com.im.yixun.weight.MessagePopupWindow;
import com.im.yixun.weight.SideBar;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人页面
 */

public class FriendFragment extends MainTabFragment implements View.OnClickListener, ReminderManager.UnreadNumChangedCallback {

    /**
     * Carries the header rows, the friend rows from friendAdapter and the footer. It is looked up
     * in findViews, so it stays null until the fragment's view exists.
     */
    private ListView list;
    /**
     * Letter index at the side of the list. findViews gives it the overlay TextView and a listener
     * that jumps the list to the first friend whose pinyin starts with the touched letter.
     */
    private SideBar sidebar;
    /**
     * friendBeans holds friends without ☆ in their name. starFriends first collects the starred
     * ones, then becomes the merged list shown by the adapter.
     */
    private List<FriendBean> friendBeans = new ArrayList<>();
    private List<FriendBean> starFriends = new ArrayList<>();
    /**
     * Built once in initData over starFriends. refreshData reuses it through updateListView
     * instead of creating a new adapter.
     */
    private FriendAdapter friendAdapter;
    /**
     * Footer label with the contact total, set by initData and again by refreshData after each
     * rebuild.
     */
    private TextView friendCount;
    /**
     * Unread badge inside the new-friend header row. updateUnreadNum shows or hides it, so it must
     * be assigned in initData before any unread update arrives.
     */
    private TextView newMessage;
    /**
     * Created anew on every tap of the add button and handed this fragment as its click listener.
     * The popup item cases in onClick dismiss this instance, so they rely on a tap on the add
     * button having come first.
     */
    private MessagePopupWindow mMessagePopupWindow;
    /**
     * User-info fetches still pending, and whether one of them brought a name: when the last one
     * is back, the list is rebuilt so the fetched friends show.
     */
    private int pendingInfo;
    private boolean infoFetched;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them, for example
     * after a configuration change.
     */
    public FriendFragment() {

    }

    /**
     * Nothing beyond the default setup. Views are bound later through findViews, which needs
     * getView() to return the inflated layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onInit() {
        findViews();
    }

    /**
     * Looks up the list, side bar and add button in the inflated layout, wires their listeners and
     * ends with initData. initData adds the header and footer, so running this method twice would
     * add them twice.
     */
    private void findViews() {
        list = getView().findViewById(R.id.list);
        sidebar = getView().findViewById(R.id.sidebar);
        TextView dialog = getView().findViewById(R.id.school_friend_dialog);
        sidebar.setTextView(dialog);
        //设置右侧滑动触摸监听
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // starFriends holds the merged list in display order; the list row is i after the
                // header rows. This step assumes each name's pinyin is non-empty, because of
                // substring(0, 1).
                for (int i = 0; i < starFriends.size(); i++) {
                    String nickName = starFriends.get(i).getNickName();
                    String star = "☆";
                    String firstLetter = PinYinUtil.getPinYin(starFriends.get(i).getNickName()).substring(0, 1);

                    String letter = "";
                    if (nickName.contains(star)) {
                        letter = firstLetter;
                    } else {
                        letter = firstLetter.toUpperCase();
                    }
                    // A name containing # keeps its first pinyin character unchanged, and any
                    // other name has it upper-cased. For example, a pinyin of zhangsan yields Z,
                    // which matches the side bar entry Z.
                    if (nickName.contains("#")) {
                        letter = PinYinUtil.getPinYin(starFriends.get(i).getNickName()).substring(0, 1);
                    } else {
                        letter = PinYinUtil.getPinYin(starFriends.get(i).getNickName()).substring(0, 1).toUpperCase();
                    }
                    // The first friend in display order with a matching letter wins, so touching a
                    // letter lands on the top of that group.
                    if (letter.equals(s)) {
                        list.setSelection(i + list.getHeaderViewsCount());
                        return;
                    } else if (s.equals("\u2191")) {
                        list.smoothScrollToPosition(0);
                    }
                }
            }
        });

        ImageView add = getView().findViewById(R.id.add_more);

        //搜索
        View searchMian = getView().findViewById(R.id.search_mian);
        // The search bar opens the global search screen instead of filtering this list.
        searchMian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalSearchActivity.start(getActivity());
            }
        });

        add.setOnClickListener(this);

        initData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-reads the friend list, the first too: on the main screen it comes only
        // when the tab is first shown, and friends may have been added since the list was built.
        // A null footer counter means the header and footer were never built, so the whole
        // list is set up (findViews ends with initData). Otherwise only the data is reloaded,
        // because calling initData again would add a second header and footer to the ListView.
        if (friendCount == null) {
            findViews();
        } else {
            refreshData();
        }
    }

    /**
     * Builds the display list and, in the same run, the header and footer views and the adapter.
     * It must run only once per view, because each run adds another header and footer to the list.
     */
    private void initData() {
        // 获取所有好友
        List<Friend> friends = NIMClient.getService(FriendService.class).getFriends();
        friendBeans.clear();
        starFriends.clear();
        for (int i = 0; i < friends.size(); i++) {
            final String account = friends.get(i).getAccount();
            final String alias = friends.get(i).getAlias();
            final NimUserInfo nimUserInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
            // On a cache miss the name is fetched asynchronously. The bean is appended only when
            // the callback runs, not at this point in the loop; the last callback rebuilds the list.
            if (nimUserInfo == null) {
                pendingInfo++;
                NimUIKit.getUserInfoProvider().getUserInfoAsync(account, new SimpleCallback<NimUserInfo>() {
                    @Override
                    public void onResult(boolean success, NimUserInfo result, int code) {
                        handleUserInfo(success, result, code);
                        // Accumulates over all callbacks of the round, so one success among
                        // several failures is enough to trigger the refresh.
                        infoFetched |= success;
                        if (--pendingInfo == 0 && infoFetched) {
                            infoFetched = false;
                            refreshData();
                        }
                    }

                    private void handleUserInfo(boolean success, NimUserInfo result, int code) {
                        if (success) {
                            if (TextUtils.isEmpty(alias)) {
                                String nickname = result.getName();
                                if (TextUtils.isEmpty(nickname)) {
                                    friendBeans.add(new FriendBean(account, account));
                                } else {
                                    friendBeans.add(new FriendBean(account, nickname));
                                }
                            } else {
                                if (alias.equals("☆")) {
                                    String nickname = result.getName();
                                    if (TextUtils.isEmpty(nickname)) {
                                        friendBeans.add(new FriendBean(account, alias + account));
                                    } else {
                                        friendBeans.add(new FriendBean(account, alias + nickname));
                                    }
                                } else {
                                    friendBeans.add(new FriendBean(account, alias));
                                }
                            }
                        } else {
                            // On failure no bean is added, so that friend is missing from the list
                            // until a later rebuild fetches it successfully. The toast shows the
                            // SDK's result code.
                            ToastHelper.showToast(getActivity(), "getUserInfoFromRemote failed:" + code);
                        }
                    }
                });
            } else {
                // Display name rule, shared with the asynchronous branch. An empty alias gives the
                // profile name, or the account if that is empty too. An alias of exactly ☆ is put
                // in front of that same name, and any other alias is used as is. For example,
                // alias ☆ with name Li gives ☆Li, and alias Boss gives Boss.
                if (TextUtils.isEmpty(alias)) {
                    String nickname = nimUserInfo.getName();
                    if (TextUtils.isEmpty(nickname)) {
                        friendBeans.add(new FriendBean(account, account));
                    } else {
                        friendBeans.add(new FriendBean(account, nickname));
                    }
                } else {
                    if (alias.equals("☆")) {
                        String nickname = nimUserInfo.getName();
                        if (TextUtils.isEmpty(nickname)) {
                            friendBeans.add(new FriendBean(account, alias + account));
                        } else {
                            friendBeans.add(new FriendBean(account, alias + nickname));
                        }
                    } else {
                        friendBeans.add(new FriendBean(account, alias));
                    }
                }
            }
        }
        //遍历出含有☆号的好友
        for (int i = 0; i < friendBeans.size(); i++) {
            // Removing at i shifts the next element into slot i, which is why i is decremented
            // after a move. For [☆A, ☆B, C], both starred beans move over and C stays, leaving
            // friendBeans as [C].
            if (friendBeans.get(i).getNickName().contains("☆")) {
                starFriends.add(friendBeans.get(i));
                friendBeans.remove(i);
                i--;
            }
        }
        Log.d("用户昵称", new Gson().toJson(friendBeans));
        // Starred names are ordered only by their full pinyin with String.compareTo, which
        // compares char values, so case differences affect the order. There is no special handling
        // for #.
        Collections.sort(starFriends, new Comparator<FriendBean>() {
            public int compare(FriendBean friendBean1, FriendBean friendBean2) {
                String a = friendBean1.getNickName();
                String b = friendBean2.getNickName();
                return (PinYinUtil.getPinYin(a).compareTo(PinYinUtil.getPinYin(b)));
            }
        });
        // The others by pinyin, names with # after the rest.
        Collections.sort(friendBeans, new Comparator<FriendBean>() {
            // Example: the pinyin #abc against li gives 1, so #abc goes after li whatever the
            // letters. Two names on the same side of that split fall back to String.compareTo.
            public int compare(FriendBean friendBean1, FriendBean friendBean2) {
                String a = friendBean1.getNickName();
                String b = friendBean2.getNickName();
                a = PinYinUtil.getPinYin(a);
                b = PinYinUtil.getPinYin(b);
                if (a.contains("#") != b.contains("#")) {
                    return a.contains("#") ? 1 : -1;
                } else {
                    return (a.compareTo(b));
                }
            }
        });
        // Starred friends come first, followed by the rest. After this, starFriends is the full
        // display list, and the adapter and the sidebar both index into it.
        starFriends.addAll(friendBeans);
        for (int i = 0; i < starFriends.size(); i++) {
            Log.e("好友列表", starFriends.get(i).getNickName());
        }

        // Both views are inflated with list as parent only for layout parameters, since
        // attachToRoot is false. They are attached below through addHeaderView and addFooterView.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.friend_fragment_header, list, false);
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.friend_fragment_footer, list, false);
        friendCount = footerView.findViewById(R.id.count);
        // The count covers starred and other friends together, so 3 starred plus 10 others shows
        // "13位联系人". Friends whose info is still loading are counted once it is back.
        friendCount.setText(starFriends.size() + "位联系人");
        // The four header rows share one row layout with tv_func_name, img_head and bottomLine
        // children, which are filled in below.
        RelativeLayout newFriend = headerView.findViewById(R.id.new_friend);
        RelativeLayout myGroup = headerView.findViewById(R.id.my_group);
        RelativeLayout blackList = headerView.findViewById(R.id.black_list);
        RelativeLayout inviteFriend = headerView.findViewById(R.id.invite_friend);

        newFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SystemMessageActivity.start(getActivity());
            }
        });
        myGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TeamListActivity.start(getActivity(), TeamListActivity.ITEM_TYPE_ADVANCED_TEAM);
            }
        });
        blackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BlackListActivity.start(getActivity());
            }
        });
        inviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain-text ACTION_SEND wrapped in a chooser, so the user picks which installed
                // app shares the invitation text.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "嗨，我正在使用亿迅。快来和我一起试试吧，下载地址：www.download.example");
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "分享到"));
            }
        });

        newMessage = newFriend.findViewById(R.id.tab_new_msg_label);
        // Seeds the badge from the system-message unread count. After the registration below,
        // onUnreadNumChanged keeps it current for contact reminders.
        int unreadNum = SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount();
        updateUnreadNum(unreadNum);
        ReminderManager.getInstance().registerUnreadNumChangedCallback(this);

        //新的朋友
        ((TextView) newFriend.findViewById(R.id.tv_func_name)).setText("新的朋友");

        //我的群组
        ((TextView) myGroup.findViewById(R.id.tv_func_name)).setText("我的群组");

        //黑名单
        ((TextView) blackList.findViewById(R.id.tv_func_name)).setText("黑名单");

        //邀请好友
        ((TextView) inviteFriend.findViewById(R.id.tv_func_name)).setText("邀请好友");
        // Hides the divider under invite friend, the last header row, since the friend rows follow
        // it.
        inviteFriend.findViewById(R.id.bottomLine).setVisibility(View.GONE);

        ImageView newFriendImg = newFriend.findViewById(R.id.img_head);
        ImageView myGroupImg = myGroup.findViewById(R.id.img_head);
        ImageView blackListImg = blackList.findViewById(R.id.img_head);
        ImageView inviteFriendImg = inviteFriend.findViewById(R.id.img_head);
        newFriendImg.setImageResource(R.mipmap.my_new_friend);
        myGroupImg.setImageResource(R.mipmap.my_group);
        blackListImg.setImageResource(R.mipmap.black_friend);
        inviteFriendImg.setImageResource(R.mipmap.invite_friend);
        // The adapter receives the starFriends list itself. refreshData refills that same list
        // and then calls updateListView.
        friendAdapter = new FriendAdapter(getActivity(), starFriends);
        // Header and footer are added before setAdapter, which ListView requires on older Android
        // releases. The single header then shifts friend positions by one.
        list.addHeaderView(headerView);
        list.addFooterView(footerView);
        list.setAdapter(friendAdapter);

    }

    /**
     * The badge shows the count only when it is positive. For example, 3 shows 3, while 0 or a
     * negative value hides the badge.
     */
    private void updateUnreadNum(int unreadNum) {
        if (unreadNum > 0) {
            newMessage.setVisibility(View.VISIBLE);
            newMessage.setText(unreadNum + "");
        } else {
            newMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Same rebuild as initData, but it reuses the existing header, footer and adapter. It refills
     * starFriends in place, updates the footer total and hands the list to the adapter. It relies
     * on initData having run, since friendCount and friendAdapter are used without null checks.
     */
    private void refreshData() {
        //获取所有好友
        List<Friend> friends = NIMClient.getService(FriendService.class).getFriends();
        friendBeans.clear();
        starFriends.clear();
        for (int i = 0; i < friends.size(); i++) {
            final String account = friends.get(i).getAccount();
            final String alias = friends.get(i).getAlias();
            final NimUserInfo nimUserInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
            // Cache miss: the same asynchronous path as in initData, and the last callback of the
            // round calls this method again.
            if (nimUserInfo == null) {
                pendingInfo++;
                NimUIKit.getUserInfoProvider().getUserInfoAsync(account, new SimpleCallback<NimUserInfo>() {
                    @Override
                    public void onResult(boolean success, NimUserInfo result, int code) {
                        handleUserInfo(success, result, code);
                        infoFetched |= success;
                        if (--pendingInfo == 0 && infoFetched) {
                            infoFetched = false;
                            refreshData();
                        }
                    }

                    private void handleUserInfo(boolean success, NimUserInfo result, int code) {
                        if (success) {
                            if (TextUtils.isEmpty(alias)) {
                                String nickname = result.getName();
                                if (TextUtils.isEmpty(nickname)) {
                                    friendBeans.add(new FriendBean(account, account));
                                } else {
                                    friendBeans.add(new FriendBean(account, nickname));
                                }
                            } else {
                                if (alias.equals("☆")) {
                                    String nickname = result.getName();
                                    if (TextUtils.isEmpty(nickname)) {
                                        friendBeans.add(new FriendBean(account, alias + account));
                                    } else {
                                        friendBeans.add(new FriendBean(account, alias + nickname));
                                    }
                                } else {
                                    friendBeans.add(new FriendBean(account, alias));
                                }
                            }
                        } else {
                            ToastHelper.showToast(getActivity(), "getUserInfoFromRemote failed:" + code);
                        }
                    }
                });
            } else {
                if (TextUtils.isEmpty(alias)) {
                    String nickname = nimUserInfo.getName();
                    if (TextUtils.isEmpty(nickname)) {
                        friendBeans.add(new FriendBean(account, account));
                    } else {
                        friendBeans.add(new FriendBean(account, nickname));
                    }
                } else {
                    if (alias.equals("☆")) {
                        String nickname = nimUserInfo.getName();
                        if (TextUtils.isEmpty(nickname)) {
                            friendBeans.add(new FriendBean(account, alias + account));
                        } else {
                            friendBeans.add(new FriendBean(account, alias + nickname));
                        }
                    } else {
                        friendBeans.add(new FriendBean(account, alias));
                    }
                }
            }
        }
        //遍历出含有☆号的好友
        for (int i = 0; i < friendBeans.size(); i++) {
            if (friendBeans.get(i).getNickName().contains("☆")) {
                starFriends.add(friendBeans.get(i));
                friendBeans.remove(i);
                i--;
            }
        }

        Log.d("用户昵称", new Gson().toJson(friendBeans));
        Collections.sort(starFriends, new Comparator<FriendBean>() {
            public int compare(FriendBean friendBean1, FriendBean friendBean2) {
                String a = friendBean1.getNickName();
                String b = friendBean2.getNickName();
                return (PinYinUtil.getPinYin(a).compareTo(PinYinUtil.getPinYin(b)));
            }
        });
        Collections.sort(friendBeans, new Comparator<FriendBean>() {
            public int compare(FriendBean friendBean1, FriendBean friendBean2) {
                String a = friendBean1.getNickName();
                String b = friendBean2.getNickName();
                a = PinYinUtil.getPinYin(a);
                b = PinYinUtil.getPinYin(b);
                if (a.contains("#") != b.contains("#")) {
                    return a.contains("#") ? 1 : -1;
                } else {
                    return (a.compareTo(b));
                }
            }
        });
        starFriends.addAll(friendBeans);
        friendCount.setText(starFriends.size() + "位联系人");
        // updateListView receives the same list object the adapter already holds.
        friendAdapter.updateListView(starFriends);
    }

    /**
     * Only inflates the layout. The view lookups wait for findViews because they go through
     * getView().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend_list, container, false);
    }

    /**
     * Reminder callbacks cover several kinds of item. Only the CONTACT entry drives the new-friend
     * badge, and all others are ignored.
     */
    @Override
    public void onUnreadNumChanged(ReminderItem item) {
        if (item.getId() != ReminderManager.CONTACT) {
            return;
        }

        int unreadNum = item.getUnread();
        updateUnreadNum(unreadNum);
    }

    /**
     * Handles the add button and the items of the popup it opens, since the popup is given this
     * fragment. Each item case dismisses the popup; scanning does so only after starting the
     * scanner.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_more:
                mMessagePopupWindow = new MessagePopupWindow(getActivity(), this);
                // measure(0, 0) passes an unspecified size spec, which gives the content's natural
                // width before the popup is shown.
                mMessagePopupWindow.getContentView().measure(0, 0);
                int w = mMessagePopupWindow.getContentView().getMeasuredWidth();
                // The x offset puts the popup's right edge 40 px right of the button's centre. For
                // a 300 px popup and an 80 px button it is -(300 - 40 - 40) = -220, so the right
                // edge lands 80 px from the button's left, which is its centre plus 40.
                mMessagePopupWindow.showAsDropDown(view, -(w - view.getWidth() / 2 - 40), 0);
                break;
            case R.id.add_friends:
                mMessagePopupWindow.dismiss();
                AddFriendActivity.start(getContext());
                break;
            case R.id.create_group:
                mMessagePopupWindow.dismiss();
                ContactSelectActivity.Option option = TeamHelper.getCreateContactSelectOption(null, 50);
                NimUIKit.startContactSelector(getContext(), option, MainActivity.REQUEST_CODE_ADVANCED);
                break;
            case R.id.receipt_payment:
                mMessagePopupWindow.dismiss();
                Intent intent = new Intent(getContext(), KeFuActivity.class);
                startActivity(intent);
                break;
            case R.id.scanning:
                //扫描二维码
                Intent i = new Intent(getActivity(), CaptureActivity.class);
                // Scanner options travel as the zxingConfig extra, and the three colour settings
                // all use the same colour resource.
                ZxingConfig config = new ZxingConfig();
                config.setPlayBeep(true);
                config.setShake(true);
                config.setDecodeBarCode(true);
                config.setReactColor(R.color.color_activity_blue_bg);
                config.setFrameLineColor(R.color.color_activity_blue_bg);
                config.setScanLineColor(R.color.color_activity_blue_bg);
                config.setFullScreenScan(false);
                i.putExtra("zxingConfig", config);
                // Started from the fragment, so the result comes back to onActivityResult here
                // with this request code.
                startActivityForResult(i, REQUEST_CODE_SCAN);
                mMessagePopupWindow.dismiss();
                break;
        }
    }

    /**
     * Request code matched in onActivityResult to tell scanner results apart from other results
     * reaching this fragment.
     */
    private int REQUEST_CODE_SCAN = 1001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    // The scan result comes back in the "codedContent" extra as key=value pairs
                    // joined by "&". The value of the second pair is used. For example,
                    // "t=u&account=ABC" opens the profile for "abc", since it is lower-cased. A code
                    // without a second pair with a value opens nothing.
                    String result = data.getStringExtra("codedContent");
                    if (result.contains("account")) {
                        String[] pairs = result.split("&");
                        String[] keyValue = pairs.length > 1 ? pairs[1].split("=") : new String[0];
                        if (keyValue.length > 1) {
                            String account = keyValue[1].toLowerCase();
                            UserProfileActivity.start(getContext(), account);
                        }
                    } else if (result.contains("teamAccount")) {
                        String[] pairs = result.split("&");
                        String[] keyValue = pairs.length > 1 ? pairs[1].split("=") : new String[0];
                        if (keyValue.length > 1) {
                            String teamAccount = keyValue[1];
                            AdvancedTeamJoinActivity.start(getContext(), teamAccount);
                        }
                    }
                    // Logged after either branch, including codes that match neither branch and
                    // open nothing.
                    Log.d("扫描结果为：", result);
                }
            }
        }
    }
}
