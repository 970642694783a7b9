package com.beldano.sdk.base;

import com.beldano.sdk.bean.ErrDataBean;

/**
 * The envelope of every API reply. code 200 is success; any other code is an error whose text is
 * msg (see RxSchedulers.handleResult). Subclasses add their payload as data.
 */
public class BaseHttpResult {

    public static final int SUCCESS = 200;

    public int code;
    public String msg;
    /** With code 410: the banned account and its ban time. */
    public ErrDataBean ban_info;
    /** With code 406: the audit token a WeChat login sends back when it binds a phone. */
    public String bind_info;
}
