/*
 * Stand-in for the com.dcproxy host framework, which is not served here and not rebuilt: only what
 * the channel plug-in (com.prilelor.AiWan) calls. The host (the example or a test) fills it in.
 */
package com.dcproxy.framework;

import com.dcproxy.framework.bean.DcRoleParam;

/** The host's ids and the plug-in's login state. */
public class PrileLorConfig {
    private static final PrileLorConfig INSTANCE = new PrileLorConfig();

    public static String JYSL_GAMEID;
    public static String JYSL_PARTNERID;
    public static String JYSL_CHANNEL_ID;

    public static String sUid;
    public static String sToken;
    public static String sAccount;
    public static String sNewUid;
    public static String sUserName;

    public static DcRoleParam onEnterRoleInfo;
    public static DcRoleParam onCreateRoleInfo;
    public static DcRoleParam onLevelUpRoleInfo;

    private boolean isInit;
    private boolean isLogin;

    public static PrileLorConfig getInstance() {
        return INSTANCE;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setIsInit(boolean isInit) {
        this.isInit = isInit;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
