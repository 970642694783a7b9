/*
 * Payload for the newer event reporting format: device, app and environment details plus a list of
 * events. Unlike EventData it sends the app and SDK versions in separate fields and adds the
 * package name, carrier, a fixed "client" data source and a simulator flag that is 1 or 0 from a
 * library call on the application. All values are read when the instance is built; user_id and
 * device_id start empty and events starts null.
 */
package com.beldano.sdk.bean;

import android.os.Build;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class EventV3Data implements Serializable {
    //用户标识
    public String user_id = "";
    // 设备唯一码
    public String device_id = "";
    //渠道id
    public String channel_id = "0";
    //app版本号
    public String app_ver = Kits.Package.getVersionName();
    //sdk版本号
    public String sdk_ver = "3.2.2";
    //网络类型
    public String network_type = DeviceUtil.GetNetworkType();
    //时区标识
    public String timezone = TimeZone.getDefault().getID();
    //包名
    public String package_name = DeviceUtil.getPackageName();
    //模拟器标识
    public int simulator = EmulatorDetectUtil.a(AwSDK.mApplication) ? 1 : 0;
    //操作系统
    public String os = "android";
    //运营商
    public String carrier = DeviceUtil.getProvidersName();
    //操作系统版本
    public String os_ver = Build.VERSION.RELEASE;
    //设备品牌
    public String manufacturer = Build.MANUFACTURER;
    //设备型号
    public String model = Build.MODEL;
    //屏幕信息
    public String screen = DeviceUtil.getScreen();
    //数据来源
    public String data_source = "client";

    //事件结构体
    public List<EventsBean> events;

    /**
     * Each event is stamped in whole seconds at construction (integer division, so 5,999 ms gives
     * 5) and starts with an empty, mutable property map.
     */
    public static class EventsBean implements Serializable {

        /**
         * Empty until the caller names the event.
         */
        public String event_id = "";

        // 操作事件时间戳,值为秒级的unix时间戳
        public long event_time = System.currentTimeMillis() / 1000;

        //事件属性
        public Map<String, Object> properties = new HashMap<>();
    }
}
