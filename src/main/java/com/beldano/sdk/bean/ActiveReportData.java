/*
 * Collects the app and device details reported at activation. Every field except device_id is
 * filled by its initializer when an instance is created, from SDK constants, platform Build values
 * and device utilities, so each instance is a snapshot taken at that moment. app_ver joins the app
 * version and the SDK version with "&", e.g. "1.0.5&3.2.2". device_id has no initializer and stays
 * null until the caller sets it.
 */
package com.beldano.sdk.bean;

import android.os.Build;

import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;

import java.io.Serializable;

/**
 * 激活时用到的用户信息
 */
public class ActiveReportData implements Serializable {
    /**
     * Copied from ChannelManage.channelId at construction, so a later change to that static field
     * does not reach an existing instance.
     */
    public String channel_id = ChannelManage.channelId;
    public String app_id = Constants.APP_ID;
    public String device_id;
    //应用版本号&SDK版本号
    public String app_ver = Kits.Package.getVersionName() + "&3.2.2";
    //网络状态 wifi 4g
    public String network_type = DeviceUtil.GetNetworkType();
    //sim卡的iccid
    public String sim = DeviceUtil.getIccId();
    //设备厂商
    public String manufacturer = Build.MANUFACTURER;
    //手机型号
    public String model = Build.MODEL;
    //手机操作系统
    public String os = "android";
    //系统版本
    public String os_ver = Build.VERSION.RELEASE;
    //屏幕
    public String screen = DeviceUtil.getScreen();
    //运营商
    public String carrier = "";
    //IMEI号
    public String imei = Constants.IMEI;
    //IMEI2号
    public String imei2 = Constants.IMEI2;
    //oaid
    public String oaid = Constants.OAID;
    //ipv4
    public String ipv4 = Constants.IPV4;
    //ipv6
    public String ipv6 = Constants.IPV6;
    //安卓id
    public String android_id = DeviceUtil.getAndroidId();
    //mac地址
    public String mac = DeviceUtil.getMac();
}
