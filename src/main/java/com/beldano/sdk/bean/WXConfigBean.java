package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.io.Serializable;

/**
 * The WeChat app id used for sharing and WeChat login (getWXAppId).
 */
public class WXConfigBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean implements Serializable {
        public String weixin_appid;
    }
}
