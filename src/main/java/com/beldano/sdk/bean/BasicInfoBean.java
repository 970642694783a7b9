/*
 * Serializable holder of session and app identity: app and channel ids, account, token, package
 * name, device ids and version name, all Strings with no defaults.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

public class BasicInfoBean implements Serializable {
    public String appId;
    public String account;
    public String token;
    public String channelType;
    public String channelId;
    public String packageName;
    public String IMEI;
    public String IMEI2;
    public String oaid;
    public String versionName;
    public String channelAppId;
}
