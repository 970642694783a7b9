/*
 * Keeps V3 analytics events as a JSON list in MMKV under its own key. Records are keyed by
 * user_id, and events are identified by event_id and event_time. addV3Event and addV3EventBean put
 * the event into the account's record, a record without user_id when logged out, or a new record
 * from createV3Record, then rewrite the whole list. loadSystemEvents returns a filtered copy
 * holding only system events without changing storage. removeDuplicateV3Events removes what a
 * successful upload already carried. Unlike the plain store, exception and startup events gain a
 * project alias, and app_ver has no suffix.
 */
package app.ads.reward;

import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventV3Data;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * UserEventV3Store: V3事件数据持久化
 */
public class UserEventV3Store {

    /**
     * 加载V3事件数据
     */
    public static List<EventV3Data> loadV3Events() {
        String json = MMKVUtils.kv.getString("aw_sdk_sp_user_event_v3", "");
        // Returns null, not an empty list, when nothing is stored.
        if (Kits.Empty.check(json)) {
            return null;
        }
        return FastJsonUtils.toList(json, EventV3Data.class);
    }

    /**
     * 加载系统事件数据
     */
    public static List<EventV3Data> loadSystemEvents() {
        String json = MMKVUtils.kv.getString("aw_sdk_sp_user_event_v3", "");
        if (Kits.Empty.check(json)) {
            return null;
        }
        // The list is parsed fresh from storage, so the filtering below changes only the returned
        // objects and never the stored JSON.
        List<EventV3Data> list = FastJsonUtils.toList(json, EventV3Data.class);
        for (EventV3Data data : list) {
            if (!Kits.Empty.check(data.events)) {                // 只保留sys系统事件
                List<EventV3Data.EventsBean> beans = new ArrayList<>();
                for (EventV3Data.EventsBean event : data.events) {
                    // contains rather than startsWith is used, so any id with "sys" anywhere in it
                    // is kept.
                    if (event.event_id.contains("sys")) {
                        beans.add(event);
                    }
                }
                // Records whose events all fail the filter are still returned, with an empty list.
                data.events = beans;
            }
        }
        return list;
    }

    /**
     * 添加V3事件名记录
     */
    public static void addV3Event(String eventName) {
        if (Kits.Empty.check(eventName)) {
            LogTool.e("保存要上报的数据Key为空");
            return;
        }
        EventV3Data.EventsBean eventsBean = new EventV3Data.EventsBean();
        eventsBean.event_id = eventName;
        addV3EventBean(eventsBean);
    }

    /**
     * 添加V3事件主体记录
     */
    public static void addV3EventBean(EventV3Data.EventsBean eventsBean) {
        // Only these two ids get project_alias, and properties must already be non-null on the
        // bean because put is called on it directly.
        if (eventsBean.event_id.equals("sys.exception")
                || eventsBean.event_id.equals("sys.startup")) {
            // 额外添加游戏别名
            eventsBean.properties.put("project_alias", Constants.GAME_ALIAS);
        }
        LoginResultBean.DataBean info = MMKVUtils.getUserInfo();
        List<EventV3Data> list = loadV3Events();
        // The branches match the plain store: a new list when nothing is stored, a record without
        // user_id when logged out, and account matching when logged in.
        if (Kits.Empty.check(list) || info == null) {
            if (!Kits.Empty.check(list) && info == null) {
                // 未登录时追加到没有用户Id的记录中
                for (EventV3Data eventDataBean : list) {
                    // Only the first record without a user_id receives the event; if none exists,
                    // a new record is created below.
                    if (Kits.Empty.check(eventDataBean.user_id)) {
                        List<EventV3Data.EventsBean> eventsBeanList = eventDataBean.events;
                        if (null == eventsBeanList) {
                            eventsBeanList = new ArrayList<>();
                            eventDataBean.events = eventsBeanList;
                        }
                        eventsBeanList.add(eventsBean);
                        saveV3Events(list);
                        return;
                    }
                }
            } else {
                // 当前不存在接口缓存，全新创建
                list = new ArrayList<>();
            }
            // 创建新的信息
            createV3Record(info, list, eventsBean);
        } else {
            // For example, 51 records trim to 46, and the new record makes 47, which is saved.
            if (list.size() > 50)// 最大可上报50条
            {
                // Above 50 records the oldest five go, and the event always starts a new record,
                // even if the account already has one.
                list.subList(0, 5).clear();// 超过上限移除最早的5条
                // 超出上限后新建记录并保存
                createV3Record(info, list, eventsBean);
                saveV3Events(list);
                return;
            } else {
                // 判断当前数据是否为登录后的用户数据(通过user_id字段来判断)
                boolean isExist = false;
                for (int i = 0; i < list.size(); i++) {
                    EventV3Data eventDataBean = list.get(i);
                    String uniqueId = eventDataBean.user_id;
                    // Records are matched by account as user_id, and their channel, device and
                    // version fields are refreshed on each add.
                    if (!Kits.Empty.check(uniqueId) && uniqueId.equals(info.account)) {// 已存在
                        isExist = true;
                        List<EventV3Data.EventsBean> eventsBeanList = eventDataBean.events;

                        // 渠道解析
                        String channelId = ChannelManage.channelId;
                        eventDataBean.channel_id = Kits.Empty.check(channelId) ? "0" : channelId;

                        String imei = Constants.IMEI;
                        String oaId = Constants.OAID;
                        // IMEI is preferred; without it the OAID, possibly a generated one, is
                        // stored.
                        eventDataBean.device_id = Kits.Empty.check(imei) ? oaId : imei;

                        // Unlike the plain store, the version here is the bare app version name.
                        eventDataBean.app_ver = Kits.Package.getVersionName();

                        if (Kits.Empty.check(eventsBeanList)){
                            eventsBeanList = new ArrayList<>();
                        }else if (eventsBeanList.size() > 100){// 最大可上报100条
                            // Above 100 events the oldest five are removed before the add, so 101
                            // becomes 97.
                            eventsBeanList.subList(0, 5).clear();// 超过上限移除最早的5条
                        }

                        eventsBeanList.add(eventsBean);
                        eventDataBean.events = eventsBeanList;
                        break;
                    }
                }
                if (!isExist) {
                    // 创建新的信息
                    createV3Record(info, list, eventsBean);
                }
            }
        }
        // Every branch that has not returned earlier saves the whole list here.
        saveV3Events(list);
    }

    public static void saveV3Events(List<EventV3Data> events){
        String json = FastJsonUtils.toJson(events);
        // Each save overwrites the whole key with the full list.
        MMKVUtils.kv.putString("aw_sdk_sp_user_event_v3", json);
        LogTool.v("aw_event", "保存要上报的数据：" + json);
    }

    public static void createV3Record(LoginResultBean.DataBean info, List<EventV3Data> list, EventV3Data.EventsBean eventsBean) {
        // 条件不符合则直接新建缓存
        EventV3Data eventDataBean = new EventV3Data();
        // When APP_ID equals this literal, every new record gets REPORT_GAME_ID as its user_id,
        // whether or not a user is logged in.
        if (Constants.APP_ID.equals("YOUR_APP_ID")) {
            eventDataBean.user_id = Constants.REPORT_GAME_ID;
        } else if (info != null && !Kits.Empty.check(info.account)) {
            // 是否登录，没登录则不记录用户Id
            eventDataBean.user_id = info.account;
        }
        // 渠道解析
        String channelId = ChannelManage.channelId;
        // New records get only user_id and channel; device_id and app_ver are filled when a later
        // event for the same account is added.
        eventDataBean.channel_id = Kits.Empty.check(channelId) ? "0" : channelId;
        List<EventV3Data.EventsBean> eventsBeanList = new ArrayList<>();
        eventsBeanList.add(eventsBean);
        eventDataBean.events = eventsBeanList;
        list.add(eventDataBean);
    }

    public static void removeDuplicateV3Events(List<EventV3Data> success) {
        // success is the batch just uploaded, and nothing happens if either it or the stored list
        // is empty.
        if (Kits.Empty.check(success)) return;
        List<EventV3Data> existDataList = loadV3Events();
        if (Kits.Empty.check(existDataList)) return;
        Iterator<EventV3Data> iterator = existDataList.iterator();
        while (iterator.hasNext()) {
            EventV3Data data = iterator.next();
            if (data == null) continue;
            String uniqueId = data.user_id;
            // Records with no user_id or no events are dropped whether or not they were uploaded,
            // so events queued while logged out are discarded.
            if (Kits.Empty.check(uniqueId)) {
                iterator.remove();
                continue;
            }
            List<EventV3Data.EventsBean> existEventsBeanList = data.events;
            if (Kits.Empty.check(existEventsBeanList)) {
                iterator.remove();
                continue;
            }

            // 取相同Id进行数据比较
            for (int i = 0; i < success.size(); i++) {
                EventV3Data successEventDataBean = success.get(i);
                String successUniqueId = successEventDataBean.user_id;
                if (successUniqueId != null && uniqueId.equals(successUniqueId)) {
                    List<EventV3Data.EventsBean> successEventsBeanList = successEventDataBean.events;
                    if (Kits.Empty.check(successEventsBeanList)) continue;

                    // 再比较具体的EventsBean数据
                    for (Iterator<EventV3Data.EventsBean> it = existEventsBeanList.iterator(); it.hasNext(); ) {
                        EventV3Data.EventsBean existEvents = it.next();
                        boolean removeFlag = false;
                        for (EventV3Data.EventsBean successEvents : successEventsBeanList) {
                            // A stored event is removed when any uploaded event has the same
                            // event_time and event_id, so all repeated copies go.
                            if (successEvents.event_time == existEvents.event_time &&
                                    successEvents.event_id.equals(existEvents.event_id)) {
                                removeFlag = true;
                                break;
                            }
                        }
                        if (removeFlag) it.remove();
                    }
                }
            }
        }
        // The result is written back even when nothing changed.
        MMKVUtils.kv.putString("aw_sdk_sp_user_event_v3", FastJsonUtils.toJson(existDataList));
    }
}
