/*
 * Builds the payload for batched event reporting: header fields for app, user, device, channel and
 * environment, followed by a list of events. The header values are captured at construction, with
 * channel_id defaulting to "0" and unique_id to an empty string, while device_id and events stay
 * null until set. Each EventsBean stamps itself with the current time and starts with an empty,
 * mutable property map for the caller to fill.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class EventData implements Serializable {
    //应用id
    public String app_id = Constants.APP_ID;
    //用户标识
    public String unique_id = "";
    //设备唯一码
    public String device_id;
    //渠道号
    public String channel_id = "0";
    //网络类型
    public String network_type = DeviceUtil.GetNetworkType();
    //应用版本号&SDK版本号
    public String app_ver = Kits.Package.getVersionName() + "&3.2.2";
    //时区信息
    public String timezone = TimeZone.getDefault().getID();

    /**
     * events 事件列表
     */
    public List<EventsBean> events;

    /**
     * The timestamp divides milliseconds by 1000 with integer division, so 12,345 ms becomes 12;
     * to report a different time, overwrite it after construction.
     */
    public static class EventsBean implements Serializable {
        /**
         * event : 事件名称
         * timestamp : 时间戳
         * properties : {"自定义字段":"字段值"}
         */

        public String event = "";
        //事件发生的时间，值为秒级的UNIX时间戳
        public long timestamp = System.currentTimeMillis() / 1000;
        //自定义的事件字段属性
        public Map<String, Object> properties = new HashMap<>();
    }
}
