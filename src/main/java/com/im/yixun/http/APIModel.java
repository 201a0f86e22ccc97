/*
 * Holds the HTTP endpoint addresses the app calls, each built once by appending a fixed path to
 * one shared base address. The base comes from the system property yixun.baseUrl when it is set,
 * and from a built-in default otherwise. Every constant is concatenated during class
 * initialization, so the property must be set before anything first touches this class; changing
 * it later leaves all the strings as they were. The fields are public static and not final, so any
 * caller can reassign one, and every later reader sees that change.
 */
package com.im.yixun.http;

public class APIModel {

    /**
     * Read once, at class load. It must stay declared above the URL fields, because Java rejects a
     * simple-name forward reference in a static initializer. Example: with the property set to X,
     * PASSWORD_LOGIN becomes X/api/app/login/password.
     */
    private static String BASE_URL = System.getProperty("yixun.baseUrl", "https://203.0.113.10:7110");

    //登录接口
    public static String PASSWORD_LOGIN = BASE_URL + "/api/app/login/password";      //密码登录
    public static String VERIFY_CODE_LOGIN = BASE_URL + "/api/app/login/verifyCodeLogin";  //验证码登录
    public static String LOGIN_SEND_CODE = BASE_URL + "/api/app/login/sendVerifyCode";     //发送验证码
    public static String REGISTER = BASE_URL + "/api/app/login/verifyCodeRegister";     //注册

    //账户接口
    public static String ACCOUNT_INDEX = BASE_URL + "/api/app/account/accountIndex";     //账户首页
    public static String ACCOUNT_ORDER = BASE_URL + "/api/app/account/accountOrder";     //账户明细和筛选
    public static String INIT_PAY_PASSWORD = BASE_URL + "/api/app/account/initPayPassword";     //初始支付密码
    public static String CHANGE_PAY_PASSWORD = BASE_URL + "/api/app/account/setPayPassword";     //修改密码
    public static String FIND_PAY_PASSWORD_SEND_SMS = BASE_URL + "/api/app/account/getSmsForgetPayPassword";     //找回密码第一步：发送短信验证码
    public static String FIND_PAY_PASSWORD = BASE_URL + "/api/app/account/forgetPayPassword";     //找回密码第二步
    public static String IS_REAL_NAME = BASE_URL + "/api/app/account/isRealName";     //是否实名认证
    public static String VERIFY_PAY_PASSWORD = BASE_URL + "/api/app/account/payPasswordVerify";     //验证支付密码接口
    public static String REAL_NAME = BASE_URL + "/api/app/account/realName";     //实名认证

    //充值接口
    public static String RECHARGE = BASE_URL + "/api/app/recharge/recharge";     //充值
    public static String RECHARGE_OK = BASE_URL + "/api/app/recharge/rechargeOk";     //开始充值
    public static String RECHARGE_INDEX = BASE_URL + "/api/app/recharge/rechargeIndex";     //充值首页
    public static String GET_RECHARGE_OK = BASE_URL + "/api/app/recharge/getRechargeOk";     //获取充值
    public static String RECHARGE_RECORDING = BASE_URL + "/api/app/recharge/rechargeRecording";     //充值记录筛选
    public static String RECHARGE_DETAIL = BASE_URL + "/api/app/recharge/rechargeDetail";     //充值详情

    //提现接口
    public static String WITH_DRAW = BASE_URL + "/api/app/draw/appDraw";     //提现
    public static String WITH_DRAW_INDEX = BASE_URL + "/api/app/draw/drawIndex";     //提现首页
    public static String WITH_DRAW_RECORDING = BASE_URL + "/api/app/draw/drawRecording";     //提现筛选
    public static String WITHDRAWAL_DETAIL = BASE_URL + "/api/app/draw/drawDetail";     //提现详情

    //用户信息接口
    public static String GET_USER_BY_TX_NO = BASE_URL + "/api/app/user/getUserInfoTxNo";     //通过聊呀号获取用户信息
    public static String REPORT = BASE_URL + "/api/app/user/report";     //举报
    public static String CHANGE_TX_NO = BASE_URL + "/api/app/user/upTxNo";     //修改聊呀号

    //房间黑名单接口
    public static String ADD_BLACK = BASE_URL + "/api/app/roomBlack/addBlack";     //添加房间黑名单
    public static String DELETE_BLACK = BASE_URL + "/api/app/roomBlack/delBlack";     //删除房间黑名单
    public static String BLACK_LIST = BASE_URL + "/api/app/roomBlack/blackList";     //房间黑名单列表

    //账户绑定银行卡相关接口
    public static String ADD_BANK_CARD = BASE_URL + "/api/app/accountBank/addBankCard";     //添加银行卡
    public static String SUBMIT_ADD_BANK_CARD = BASE_URL + "/api/app/accountBank/submitAddBankCard";     //绑卡提交
    public static String GET_BANK_CARD = BASE_URL + "/api/app/accountBank/getBankCard";     //获取银行卡
    public static String DELETE_BANK_CARD = BASE_URL + "/api/app/accountBank/deleteBankCard";     //删除银行卡

    //群红包相关接口
    public static String SEND_RED_PACKET = BASE_URL + "/api/app/redPack/sendRedPacket";     //发送红包
    public static String GET_RED_PACKET = BASE_URL + "/api/app/redPack/getRedPacket";     //获取红包
    public static String OPEN_RED_PACKET = BASE_URL + "/api/app/redPack/openRedPacket";     //开红包
    public static String RED_PACKET_BILL = BASE_URL + "/api/app/redPack/redPackBill";     //红包账单
    public static String SEND_RED_PACKET_DETAIL = BASE_URL + "/api/app/redPack/sendRedPacketDetail";     //发红包详情
    public static String RECIVE_RED_PACKET = BASE_URL + "/api/app/redPack/reciveRedPacketDetail";     //收红包详情
    public static String RED_PACKET_BACK_DETAIL = BASE_URL + "/api/app/redPack/redPacketBackDetail";     //红包退款详情

    //拼房接口
    public static String SUBMIT_ORDER= BASE_URL + "/api/app/tmpOrder/submitOrder";     //提交订单
    public static String ORDER_LIST = BASE_URL + "/api/app/tmpOrder/orderList";     //拼房记录
    public static String BUY_SHOP_DETAIL = BASE_URL + "/api/app/tmpOrder/buyShopDetail";     //购物详情
    public static String BACK_SHOP_DETAIL = BASE_URL + "/api/app/tmpOrder/backShopDetail";     //购物退款详情

    //版本接口
    public static String CHECK_VERSION = BASE_URL + "/api/app/version/checkVersion";     //检查更新

    //收藏接口
    public static String COLLECT = BASE_URL + "/api/app/collect/add";     //加入收藏
    public static String GET_COLLECT = BASE_URL + "/api/app/collect/list";     //获取收藏列表
    public static String DELETE_COLLECT = BASE_URL + "/api/app/collect/del";     //删除收藏列表

    //注销帐号接口
    public static String CANCEL_ACCOUNT = BASE_URL + "/api/app/user/cancelAccount";     //注销帐号

    //发出红包记录（红包库的发出记录页）
    public static String SEND_RP_HISTORY = BASE_URL + "/api/app/redPack/sendHistory";     //发出红包记录

}
