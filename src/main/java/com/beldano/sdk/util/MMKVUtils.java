/*
 * Stores the SDK's local state in MMKV's default instance under keys that all carry the FILE_NAME
 * prefix: a saved account list, a pending payment order, a capped socket message cache, one-time
 * flags, timestamps and a cached SDK config. Lists and beans are saved as JSON strings via
 * FastJsonUtils, and each update reads the whole list, changes it and writes it back. The account
 * list keeps the most recent login at index 0, and the token-based lookups and logOut all work on
 * that first entry. Empty values are saved as an empty string, which the readers return as null.
 */
package com.beldano.sdk.util;

import app.ads.reward.UserEventStore;
import app.ads.reward.UserEventV3Store;
import app.ads.reward.LoginManager;
import app.dialog.NoticeDialog;
import floatview.FloatBall;

import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.EventV3Data;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.bean.SocketMessageProtocol;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits.Empty;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * MMKV操作，代替Sp
 */
public class MMKVUtils {

    /**
     * Fetched in the static initializer, so MMKV must be initialized before this class is first
     * loaded.
     */
    public static final MMKV kv = MMKV.defaultMMKV();

    public static final String FILE_NAME = "aw_sdk_sp_";

    //用户信息
    public static final String USER_EVENT = FILE_NAME + "user_event";
    /**
     * Not read in this class; events pass through UserEventStore and UserEventV3Store instead.
     */
    public static final String USER_EVENT_V3 = FILE_NAME + "user_event_v3";
    private static final String QUERY_INDENT = FILE_NAME + "query_indent";
    private static final String USER_INFO_LIST = FILE_NAME + "user_info_list";

    //Socket
    private static final String SOCKET_DATA_LIST = FILE_NAME + "socket_data_list";
    private static final String SOCKET_ACTIVE_REPORT = FILE_NAME + "socket_active_report";
    private static final String SOCKET_FIRST_START = FILE_NAME + "socket_first_start";

    //文件读写权限申请
    private static final String APPLY_PERMISSION_REJECT = FILE_NAME + "apply_permission_reject";

    //弹框信息
    private static final String IMAGE_LAST_CHECKED_TIME = FILE_NAME + "image_last_checked_time";
    private static final String TEXT_LAST_CHECKED_TIME = FILE_NAME + "text_last_checked_time";
    private static final String LAST_ENTER_GAME_TIME = FILE_NAME + "last_enter_game_time";

    //升级弹框相关
    private static final String SHOW_VERSION_DIALOG_TIME = FILE_NAME + "show_version_dialog_time";

    //悬浮球
    private static final String IS_CLICK_FLOAT = FILE_NAME + "is_click_float";
    private static final String SHOW_FLOAT_EFFECTS = FILE_NAME + "show_float_effects";

    //SDK配置
    private static final String SDK_CONFIG = FILE_NAME + "sdk_config_v43";

    //随机设备号
    private static final String RANDOM_OA_ID = FILE_NAME + "random_oa_id";

    //同意用户协议
    private static final String FIRST_AGREE_AGREEMENT = FILE_NAME + "first_agree_agreement";

    //滚动公告
    private static final String CLICK_ROLL_CLOSE_NUM = FILE_NAME + "click_roll_close_num";


    /**
     * Defaults to true while absent. Each flag below works the same way: the first read gets the
     * default, and a write switches it off for good.
     */
    private static final String IS_FIRST_START = FILE_NAME + "is_first_start";
    /**
     * 判断当前应用是否首次启动
     */
    public static boolean isFirstStart() {
        // False is written on every call, so this returns true only once per install, not once per
        // process.
        boolean isFirstStart = kv.getBoolean(IS_FIRST_START, true);
        kv.putBoolean(IS_FIRST_START, false);
        return isFirstStart;
    }

    /**
     * Stays true until setNoNeedAgreeAgreementReport is called; reading does not clear it.
     */
    public static boolean needAgreeAgreementReport(){
        return kv.getBoolean(FIRST_AGREE_AGREEMENT,true);
    }

    public static void setNoNeedAgreeAgreementReport(){
        kv.putBoolean(FIRST_AGREE_AGREEMENT,false);
    }

    private static final String IS_SHOW_BANNER_DIALOG = FILE_NAME + "is_show_banner_dialog";

    /**
     * 是否显示Banner弹框，只在首次调用时返回true
     */
    public static boolean isShowBannerDialog() {
        // Unlike isFirstStart, false is written only when the flag was still true.
        boolean isShowBannerDialog = kv.getBoolean(IS_SHOW_BANNER_DIALOG, true);
        if (isShowBannerDialog) {
            kv.putBoolean(IS_SHOW_BANNER_DIALOG, false);
        }
        return isShowBannerDialog;
    }


    /**
     * 保存用户列表
     */
    public static void refreshUserInfoList(ArrayList<LoginResultBean.DataBean> dataList) {
        // A list that Empty.check treats as empty is saved as "", which getUserInfoList reads back
        // as null, not as an empty list.
        kv.remove(USER_INFO_LIST);

        if (Empty.check(dataList)) {
            kv.putString(USER_INFO_LIST, "");
        } else {
            String json = FastJsonUtils.toJson(dataList);
            kv.putString(USER_INFO_LIST, json);
        }
    }

    /**
     * 查询用户信息
     */
    public static LoginResultBean.DataBean getUserInfo(String account) {
            ArrayList<LoginResultBean.DataBean> userList = getUserInfoList();
            if (!Empty.check(userList)) {
                if (!Empty.check(account)) {
                    for (LoginResultBean.DataBean user : userList) {
                        // Matches on show_account, while saveUserInfo and deleteUserInfo match on
                        // account.
                        if (user.show_account.equals(account)) {
                            return user;
                        }
                    }
                }
            }
        return null;
    }

    /**
     * 查询用户信息
     */
    public static LoginResultBean.DataBean getUserInfo() {
        // Returns null unless logged in, or unless Constants.IS_TD is set, whatever is stored.
        if (!LoginManager.loggedIn && !Constants.IS_TD) {
            return null;
        }
        ArrayList<LoginResultBean.DataBean> userList = getUserInfoList();
        if (Empty.check(userList)) {
            return null;
        }
        // Only the most recent account, at index 0, counts as the current user, and only while it
        // still has a token.
        LoginResultBean.DataBean data = userList.get(0);
        if (data == null || Empty.check(data.token)) {
            return null;
        }
        return data;
    }

    /**
     * 查询当前用户的 token
     */
    public static String getToken() {
        LoginResultBean.DataBean data = getUserInfo();
        if (data == null || Empty.check(data.token)) {
            return "";
        }
        return data.token;
    }

    /**
     * 用户退出登陆
     */
    public static void logOut() {
        // Keeps the account entry in its place and clears only its token, so it stays in the saved
        // list but getUserInfo and getToken then return null or "".
        List<LoginResultBean.DataBean> dataList = MMKVUtils.getUserInfoList();
        if (Empty.check(dataList)) {
            return;
        }
        LoginResultBean.DataBean data = dataList.get(0);
        data.token = "";
        dataList.remove(0);
        dataList.add(0, data);
        MMKVUtils.refreshUserInfoList((ArrayList<LoginResultBean.DataBean>) dataList);
    }

    /**
     * 查询用户列表信息
     */
    public static ArrayList<LoginResultBean.DataBean> getUserInfoList() {
        String json = kv.getString(USER_INFO_LIST, "");
        if (Empty.check(json)) {
            return null;
        }
        // Returns null when nothing is stored or the stored value is "", so callers must check for
        // null.
        return (ArrayList<LoginResultBean.DataBean>) FastJsonUtils.toList(json, LoginResultBean.DataBean.class);
    }

    /**
     * 查询第一个用户信息
     */
    public static LoginResultBean.DataBean getFirstUserInfo() {
        ArrayList<LoginResultBean.DataBean> userList = getUserInfoList();
        if (Empty.check(userList)) {
            return null;
        }
        // Unlike getUserInfo, this ignores login state and the token, so it can return a
        // logged-out entry.
        return userList.get(0);
    }

    /**
     * 查询本地用户的 token
     */
    public static String getLocalToken() {
        // Same as getToken but skips the login check, so a token stored before logOut can still be
        // read if it was not cleared.
        ArrayList<LoginResultBean.DataBean> userList = getUserInfoList();
        if (Empty.check(userList)) {
            return "";
        }
        LoginResultBean.DataBean data = userList.get(0);
        if (data == null || Empty.check(data.token)) {
            return "";
        }
        return data.token;
    }

    /**
     * 新增用户信息
     */
    public static void saveUserInfo(LoginResultBean.DataBean user) {
        // Type 0 saves without notifying AwSDKNotifier.
        saveUserInfo(user, 0);
    }

    public static void saveUserInfo(LoginResultBean.DataBean user, int type) {

        LogTool.d("保存类型：" + type + ";保存用户信息：" + (user == null ? null : user.show_account));

        if (user == null) {
            return;
        }
        if (user.account == null) {
            // Null fields get defaults before saving, so later equals calls on account and
            // show_account do not meet null.
            user.account = "";
        }
        if (user.show_account == null) {
            user.show_account = "";
        }
        if (user.pwd == null) {
            user.pwd = "";
        }
        if (user.new_user_pwd == null) {
            user.new_user_pwd = "";
        }
        if (user.is_cert == null) {
            user.is_cert = "0";
        }
        if (user.type == null) {
            user.type = "LOGIN_USER";
        }


        ArrayList<LoginResultBean.DataBean> userList = getUserInfoList();
        if (Empty.check(userList)) {
            userList = new ArrayList<>();
        }
        int index = -1;
        // The loop does not stop at a match, so if an account appears more than once, index ends
        // at its last position.
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).account.equals(user.account)) {
                index = i;
            }
        }
        // An existing account is moved to the front and the size does not change. A new account,
        // when five are saved, drops index 4 first: 5 entries, remove one, insert one, still 5.
        if (index >= 0) {
            userList.remove(index);
        } else {
            if (userList.size() >= 5) {
                userList.remove(4);
            }
        }
        userList.add(0, user);

        refreshUserInfoList(userList);
        // Any nonzero type notifies listeners, always passing 0 as the second argument.
        if (type != 0) {
            AwSDKNotifier.notifyUserInfo(user, 0);
        }
    }

    /**
     * 删除用户信息
     */
    public static void deleteUserInfo(String account) {
        ArrayList<LoginResultBean.DataBean> userList = getUserInfoList();
        if (Empty.check(userList)) {
            return;
        }
        int index = -1;
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).account.equals(account)) {
                index = i;
            }
        }
        if (index >= 0) {
            userList.remove(index);
            // Written back only when a match was removed; an unknown account leaves the stored
            // value untouched.
            refreshUserInfoList(userList);
        }
    }

    /**
     * 查询自动支付信息
     */
    public static PayData getPayIndent() {
        // With no channelType set, there is never an order to read, even if one is stored.
        if (Empty.check(ChannelManage.channelType)) {
            return null;
        }
        String json = kv.getString(QUERY_INDENT, "");
        if (Empty.check(json)) {
            return null;
        }
        return FastJsonUtils.toObj(json, PayData.class);
    }

    /**
     * 保存自动查询的支付信息
     */
    public static void savePayIndent(PayData indent) {
        if (Empty.check(ChannelManage.channelType)) {
            return;
        }
        if (indent == null) {
            // Passing null deletes the pending order, so getPayIndent then returns null.
            kv.remove(QUERY_INDENT);
            return;
        }
        String json = FastJsonUtils.toJson(indent);
        kv.putString(QUERY_INDENT, json);
    }

    /**
     * 保存用户行为数据
     */
    public static void saveEventData(EventData.EventsBean event) {
        UserEventStore.addEventBean(event);
        // Each event is stored twice: once as given, and once in the V3 shape with event renamed
        // to event_id and timestamp to event_time. The properties reference is shared, not copied.
        EventV3Data.EventsBean bean = new EventV3Data.EventsBean();
        bean.event_id = event.event;
        bean.event_time = event.timestamp;
        bean.properties = event.properties;
        UserEventV3Store.addV3EventBean(bean);
    }

    /**
     * 保存用户行为数据
     */
    public static void saveEventData(String json) {
        // The same raw string is passed to both stores; each one builds its own record from it.
        UserEventStore.addEvent(json);
        UserEventV3Store.addV3Event(json);
    }

    /**
     * 判断当前是否是发送Active 激活上报，默认为TRUE
     */
    public static boolean isNeedActiveReport() {
        // Stays true until setNotNeedActiveReport is called; reading does not clear it.
        return kv.getBoolean(SOCKET_ACTIVE_REPORT, true);
    }

    /**
     * 设置Socket上报为不需要
     */
    public static void setNotNeedActiveReport() {
        kv.putBoolean(SOCKET_ACTIVE_REPORT, false);
    }

    /**
     * 判断当前是否是发送FirstStart 激活上报，默认为TRUE
     */
    public static boolean isNeedFirstStartReport() {
        return kv.getBoolean(SOCKET_FIRST_START, true);
    }

    /**
     * 设置他为Firststart,发送过
     */
    public static void setNoFirstStartReport() {
        kv.putBoolean(SOCKET_FIRST_START, false);
    }

    /**
     * 判断指定key是否需要上报，仅首次调用返回TRUE
     */
    public static boolean isNeedReport(String key) {
        // The caller's key gets the same prefix as the constants here, so passing "is_first_start"
        // would read and clear the same entry as isFirstStart.
        key = FILE_NAME + key;
        boolean needReport = kv.getBoolean(key, true);
        kv.putBoolean(key, false);
        return needReport;
    }

    /**
     * 保存Socket 数据
     */
    public synchronized static void saveSocketData(SocketMessageProtocol messageProtocol) {
        // Synchronized on the class together with getSocketDataList and clearSocketData, so their
        // read, change and write-back steps do not interleave.
        if (messageProtocol == null) {
            return;
        }
        List<SocketMessageProtocol> list = getSocketDataList();
        if (Empty.check(list)) {
            list = new ArrayList<>();
        } else if (list.size() > 50) {
            list.subList(0, 5).clear();
        }
        list.add(messageProtocol);
        String json = FastJsonUtils.toJson(list);
        kv.putString(SOCKET_DATA_LIST, json);
    }

    /**
     * 查询Socket 数据
     */
    public synchronized static ArrayList<SocketMessageProtocol> getSocketDataList() {
        String json = kv.getString(SOCKET_DATA_LIST, "");
        if (Empty.check(json)) {
            return null;
        }

        return (ArrayList<SocketMessageProtocol>) FastJsonUtils.toList(json, SocketMessageProtocol.class);
    }

    /**
     * 清除某个类型的Socket 上报缓存
     */
    public synchronized static void clearSocketData(int msgId) {
        List<SocketMessageProtocol> socketDataList = getSocketDataList();

        // A negative msgId does nothing, and so does an empty cache.
        if (Empty.check(socketDataList) || msgId < 0) {
            return;
        }

        for (SocketMessageProtocol messageProtocol : socketDataList) {
            if (messageProtocol.getMsgId() == msgId) {
                LogTool.v("aw_socket", "清除Socket上报缓存，msgId:" + msgId);
                // Only the first entry with this msgId is removed; the break ends the loop right
                // after the removal.
                socketDataList.remove(messageProtocol);
                break;
            }
        }

        // Written back even if no entry matched.
        String json = FastJsonUtils.toJson(socketDataList);
        kv.putString(SOCKET_DATA_LIST, json);
    }

    /**
     * 返回是否拒绝读写权限
     */
    public static boolean isRejectPermission() {
        // False until setRejectPermission is called; nothing here clears it again.
        return kv.getBoolean(APPLY_PERMISSION_REJECT, false);
    }

    /**
     * 设置不同意读写权限
     */
    public static void setRejectPermission() {
        kv.putBoolean(APPLY_PERMISSION_REJECT, true);
    }

    /**
     * 保存该图片弹框的检测时间
     */
    public static void setImageLastCheckedTime(long lastCheckedTime) {
        kv.putLong(IMAGE_LAST_CHECKED_TIME, lastCheckedTime);
    }

    /**
     * 查询该图片弹框的检测时间
     */
    public static long getImageLastCheckedTime() {
        // The three timestamp getters return 0 when nothing has been saved.
        return kv.getLong(IMAGE_LAST_CHECKED_TIME, 0L);
    }

    /**
     * 保存文字弹框的检测时间
     */
    public static void setTextLastCheckedTime(long lastCheckedTime) {
        kv.putLong(TEXT_LAST_CHECKED_TIME, lastCheckedTime);
    }

    /**
     * 查询文字弹框的检测时间
     */
    public static long getTextLastCheckedTime() {
        return kv.getLong(TEXT_LAST_CHECKED_TIME, 0L);
    }

    /**
     * 保存最后进入游戏的时间戳
     */
    public static void setLastEnterGameTime(long currentTime) {
        kv.putLong(LAST_ENTER_GAME_TIME, currentTime);
    }

    /**
     * 查询最后进入游戏的时间戳
     */
    public static long getLastEnterGameTime() {
        return kv.getLong(LAST_ENTER_GAME_TIME, 0L);
    }

    /**
     * app升级弹框最后一次显示时间
     */
    public static void resetShowVersionDialogTime(long showTime){
        kv.putLong(SHOW_VERSION_DIALOG_TIME,showTime);
    }
    /**
     * app升级弹框最后一次显示时间
     */
    public static long getLastShowVersionDialogTime() {
        // Returns 0 until resetShowVersionDialogTime is first called.
        return kv.getLong(SHOW_VERSION_DIALOG_TIME,0);
    }

    /**
     * Holds a JSON list of the server ids for which the mini game has been shown automatically.
     */
    private static final String IS_SHOW_MINI_GAME = FILE_NAME + "is_show_mini_game";

    /**
     * 是否显示小游戏，每个区服显示一次
     */
    public static boolean isAutoShowMiniGame(boolean needSave) {
        // With no current serverId it always returns false and saves nothing.
        String serverId = NoticeDialog.serverId;
        if(Empty.check(serverId)) {
            return false;
        }

        String serverIdList = kv.getString(IS_SHOW_MINI_GAME,"");
        if(Empty.check(serverIdList)){
            // With needSave false the call only checks, so a caller can test first and record
            // later with needSave true.
            if(needSave){
                List<String> list=new ArrayList<>();
                list.add(serverId);
                String json=FastJsonUtils.toJson(list);
                kv.putString(IS_SHOW_MINI_GAME,json);
            }
            return true;
        }

        // Stored text that parses to an empty list is treated the same as nothing stored.
        List<String> list = FastJsonUtils.toList(serverIdList,String.class);
        if(Empty.check(list)){
            if(needSave){
                List<String> newList=new ArrayList<>();
                newList.add(serverId);
                String json=FastJsonUtils.toJson(newList);
                kv.putString(IS_SHOW_MINI_GAME,json);
            }
            return true;
        }

        // Returns true only for a server id not yet recorded; once recorded, it returns false for
        // that server from then on.
        if(!list.contains(serverId)){
            if(needSave){
                list.add(serverId);
                String json=FastJsonUtils.toJson(list);
                kv.putString(IS_SHOW_MINI_GAME,json);
            }
            return true;
        }
        return false;
    }

    private static boolean isClickFloat() {
        return kv.getBoolean(IS_CLICK_FLOAT, false);
    }

    /**
     * Clicking is recorded once and for good, and it also turns the effects off and redraws the
     * ball.
     */
    public static void setClickFloat() {
        kv.putBoolean(IS_CLICK_FLOAT, true);
        // 已经点击悬浮球了，关闭动效
        setShowFloatEffects(false);
    }

    public static boolean isShowFloatEffects() {
        // Effects always show until the ball has been clicked; after that the stored flag decides,
        // with false as its default.
        if (!isClickFloat()) {
            return true;
        }
        return kv.getBoolean(SHOW_FLOAT_EFFECTS, false);
    }

    /**
     * 显示或者关闭 悬浮窗的动效
     */
    public static void setShowFloatEffects(boolean isShow) {
        // The flag is saved before the refresh, so the float ball reads the new value when it
        // redraws.
        kv.putBoolean(SHOW_FLOAT_EFFECTS, isShow);
        //更新悬浮球动效
        FloatBall floatBallView = FloatBallHelper.get().floatBall;
        if (floatBallView != null) {
            floatBallView.refresh();
        }

    }

    /**
     * 保存SDK配置
     */
    public static void saveSdkConfig(SdkConfigBean.DataBean dataBean) {
        // Stored like the user list: an empty bean is saved as "", which getSdkConfig returns as
        // null.
        kv.remove(SDK_CONFIG);

        if (Empty.check(dataBean)) {
            kv.putString(SDK_CONFIG, "");
        } else {
            String json = FastJsonUtils.toJson(dataBean);
            kv.putString(SDK_CONFIG, json);
        }
    }

    /**
     * 获取SDK配置
     */
    public static SdkConfigBean.DataBean getSdkConfig() {
        String json = kv.getString(SDK_CONFIG, "");
        if (Empty.check(json)) {
            return null;
        }

        SdkConfigBean.DataBean data = FastJsonUtils.toObj(json, SdkConfigBean.DataBean.class);
        // A stored config without a domain counts as missing, so callers get null.
        if (data.domain == null) {
            return null;
        }
        return data;

    }

    public static void setRandomOaId(String randomOaId) {
        kv.putString(RANDOM_OA_ID, randomOaId);
    }

    public static String getRandomOaId() {
        // Returns "" until setRandomOaId has stored a value.
        return kv.getString(RANDOM_OA_ID, "");
    }
    public static void saveClickRollCloseNum(){
        // Counts every close click; the count is never reset here.
        int clickNum =kv.getInt(CLICK_ROLL_CLOSE_NUM,0);
        clickNum++;
        kv.putInt(CLICK_ROLL_CLOSE_NUM,clickNum);
    }
    public static boolean notShowRollMsg(){
        int clickNum =kv.getInt(CLICK_ROLL_CLOSE_NUM,0);
        // True from the third saved close onward: counts 0, 1 and 2 return false, and 3 returns
        // true.
        return clickNum>=3;
    }
}
