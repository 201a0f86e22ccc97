/*
 * Carries a single friend account as a business-card attachment of type CALLING_CARD, read from
 * and written to the data object under the friendAccount key.
 */
package com.im.yixun.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * Describe:名片
 */
public class CallingCardAttachment extends CustomAttachment {

    // data fields
    private static final String KEY_ACCOUNT = "friendAccount";    //nim账号

    private String friendAccount;

    @Override
    protected void parseData(JSONObject data){
        // A missing key leaves friendAccount null, and packData then writes that null back under
        // the same key.
        friendAccount = data.getString(KEY_ACCOUNT);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_ACCOUNT, friendAccount);
        return data;
    }


    public String getFriendAccount() {
        return friendAccount;
    }

    public void setFriendAccount(String friendAccount) {
        this.friendAccount = friendAccount;
    }

    public CallingCardAttachment(){
        super(CustomAttachmentType.CALLING_CARD);
    }
}
