/*
 * Wraps a data string for socket reports together with the session token, app id, app version and
 * an online flag, all read when the object is built. timing is "1" if
 * ActivityLifecycleTracker.isOnline is true at that moment, else "0".
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;

import lifecycle.ActivityLifecycleTracker;

import java.io.Serializable;

public class SocketReportData implements Serializable {
    //token
    public String token = MMKVUtils.getToken();
    //app_id
    public String app_id = Constants.APP_ID;
    //openid
    public String openid = "";
    //数据
    public String data = "";
    //timing 计时数据
    public String timing = ActivityLifecycleTracker.isOnline ? "1" : "0";
    //app_ver
    public String app_ver = Kits.Package.getVersionName() + "&3.2.2";


    public SocketReportData() {
        initOpenId();
    }

    public SocketReportData(String data) {
        this.data = data;
        initOpenId();
    }

    /**
     * openid becomes the stored user's account; with no saved user it stays an empty string.
     */
    public void initOpenId(){
        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        if (null != user){
            openid = user.account;
        }
    }
}
