/*
 * Keeps pending analytics events in MMKV as one JSON list under a single key. Each record in it
 * carries an id, a channel, device fields and its own event list. An add loads the whole list,
 * appends the event to the matching record or makes a new one through createEventRecord, and
 * writes the whole list back. removeDuplicateEvents is the cleanup after an upload: it removes
 * from storage the events already in a given successful batch, and drops records that have no id
 * or no events.
 */
package app.ads.reward;

import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * UserEventStore: 通用事件数据持久化
 */
public class UserEventStore {

    /**
     * 加载通用事件记录
     */
    public static List<EventData> loadEvents() {
        String json = MMKVUtils.kv.getString("aw_sdk_sp_user_event", "");
        if (Kits.Empty.check(json)) {
            // Returns null, not an empty list, when nothing is stored; callers test the result
            // with Kits.Empty.check.
            return null;
        }
        return FastJsonUtils.toList(json, EventData.class);
    }

    /**
     * 保存事件数据到本地
     */
    public static void saveEvents(List<EventData> events) {
        String json = FastJsonUtils.toJson(events);
        MMKVUtils.kv.putString("aw_sdk_sp_user_event", json);
        LogTool.v("aw_event", "保存要上报的数据：" + json);
    }

    /**
     * 添加事件名称记录
     */
    public static void addEvent(String eventName) {
        if (Kits.Empty.check(eventName)) {
            LogTool.e("保存要上报的数据Key为空");
            return;
        }
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = eventName;
        addEventBean(eventsBean);
    }

    /**
     * 添加事件主体记录
     */
    public static void addEventBean(EventData.EventsBean eventsBean) {
        LoginResultBean.DataBean info = MMKVUtils.getUserInfo();
        List<EventData> list = loadEvents();
        // With nothing stored, or no login and no list, a new list is started. If there is no
        // login but a list exists, the event goes to a record without an id. When logged in with a
        // stored list, the list is capped and matched by account.
        if (Kits.Empty.check(list) || info == null) {
            if (!Kits.Empty.check(list) && info == null) {
                // 未登录时追加到没有唯一Id的记录中
                for (EventData eventDataBean : list) {
                    if (Kits.Empty.check(eventDataBean.unique_id)) {
                        List<EventData.EventsBean> eventsBeanList = eventDataBean.events;
                        if (null == eventsBeanList) {
                            eventsBeanList = new ArrayList<>();
                            eventDataBean.events = eventsBeanList;
                        }
                        eventsBeanList.add(eventsBean);
                        saveEvents(list);
                        return;
                    }
                }
            } else {
                // 当前不存在接口缓存，全新创建
                list = new ArrayList<>();
            }
            // 创建新的信息
            createEventRecord(info, list, eventsBean);
        } else {
            // For example, 51 records trim to 46, and the new record makes 47, which is saved.
            if (list.size() > 50)// 最大可上报50条
            {
                // This applies only above 50 records, and the event always starts a new record
                // here, even when a record for the account already exists.
                list.subList(0, 5).clear();// 超过上限移除最早的5条
                // 超出上限后新建记录并保存
                createEventRecord(info, list, eventsBean);
                saveEvents(list);
                return;
            } else {
                // 判断当前数据是否为登录后的用户数据(通过UniqueId字段来判断)
                boolean isExist = false;
                for (int i = 0; i < list.size(); i++) {
                    EventData eventDataBean = list.get(i);
                    String uniqueId = eventDataBean.unique_id;
                    // Records are matched by account as unique_id, and the channel, device and
                    // version fields are refreshed to current values on every add.
                    if (!Kits.Empty.check(uniqueId) && uniqueId.equals(info.account)) {// 已存在
                        isExist = true;
                        List<EventData.EventsBean> eventsBeanList = eventDataBean.events;

                        // 渠道解析
                        String channelId = ChannelManage.channelId;
                        eventDataBean.channel_id = Kits.Empty.check(channelId) ? "0" : channelId;

                        String imei = Constants.IMEI;
                        String oaId = Constants.OAID;
                        // IMEI is preferred; without it the OAID is used, which may be a generated
                        // one.
                        eventDataBean.device_id = Kits.Empty.check(imei) ? oaId : imei;

                        // The stored version joins the app version name and a fixed SDK version
                        // with "&".
                        eventDataBean.app_ver = Kits.Package.getVersionName() + "&3.2.2";

                        if (Kits.Empty.check(eventsBeanList)){
                            eventsBeanList = new ArrayList<>();
                        }else if (eventsBeanList.size() > 100) {// 最大可上报100条
                            eventsBeanList.subList(0, 5).clear();// 超过上限移除最早的5条
                        }
                        eventsBeanList.add(eventsBean);
                        eventDataBean.events = eventsBeanList;
                        break;
                    }
                }
                if (!isExist) {
                    // 创建新的信息
                    createEventRecord(info, list, eventsBean);
                }
            }
        }
        // Every branch that has not already returned saves here.
        saveEvents(list);
    }

    public static void createEventRecord(LoginResultBean.DataBean info, List<EventData> list, EventData.EventsBean eventsBean) {
        // 条件不符合则直接新建缓存
        EventData eventDataBean = new EventData();
        // When APP_ID equals this literal, every new record takes REPORT_GAME_ID as its id,
        // whatever the login state.
        if (Constants.APP_ID.equals("YOUR_APP_ID")) {
            eventDataBean.unique_id = Constants.REPORT_GAME_ID;
        } else if (info != null && !Kits.Empty.check(info.account)) {
            // 是否登录，没登录则不记录唯一Id
            eventDataBean.unique_id = info.account;
        }
        // 渠道解析
        String channelId = ChannelManage.channelId;
        eventDataBean.channel_id = Kits.Empty.check(channelId) ? "0" : channelId;

        // New records get only an id and a channel; device_id and app_ver are filled the next time
        // an event for the same account is added.
        List<EventData.EventsBean> eventsBeanList = new ArrayList<>();
        eventsBeanList.add(eventsBean);
        eventDataBean.events = eventsBeanList;
        list.add(eventDataBean);
    }


    /**
     * success is the batch just reported. Stored records are paired with it by unique_id, and
     * events are paired by equal timestamp and event name.
     */
    public static void removeDuplicateEvents(List<EventData> success) {
        if (Kits.Empty.check(success)) return;
        List<EventData> existDataList = loadEvents();
        if (Kits.Empty.check(existDataList)) return;
        Iterator<EventData> iterator = existDataList.iterator();
        while (iterator.hasNext()) {
            EventData data = iterator.next();
            if (data == null) continue;
            String uniqueId = data.unique_id;
            // Records without an id or without events are dropped even if they were not in the
            // uploaded batch, so events queued while logged out are discarded here.
            if (Kits.Empty.check(uniqueId)) {
                iterator.remove();
                continue;
            }
            List<EventData.EventsBean> existEventsBeanList = data.events;
            if (Kits.Empty.check(existEventsBeanList)) {
                iterator.remove();
                continue;
            }

            // 取相同Id进行数据比较
            for (int i = 0; i < success.size(); i++) {
                EventData successEventDataBean = success.get(i);
                String successUniqueId = successEventDataBean.unique_id;
                if (successUniqueId != null && uniqueId.equals(successUniqueId)) {
                    List<EventData.EventsBean> successEventsBeanList = successEventDataBean.events;
                    if (Kits.Empty.check(successEventsBeanList)) continue;
                    // 再比较具体的EventsBean数据
                    for (Iterator<EventData.EventsBean> it = existEventsBeanList.iterator(); it.hasNext(); ) {
                        EventData.EventsBean existEvents = it.next();
                        boolean removeFlag = false;
                        for (EventData.EventsBean successEvents : successEventsBeanList) {
                            // Every stored event that matches any uploaded one is removed,
                            // including repeated copies of the same event.
                            if (successEvents.timestamp == existEvents.timestamp &&
                                    successEvents.event.equals(existEvents.event)) {
                                removeFlag = true;
                                break;
                            }
                        }
                        if (removeFlag) it.remove();
                    }
                }
            }
        }
        // The list is written back even when nothing changed, and also when every record was
        // removed.
        MMKVUtils.kv.putString("aw_sdk_sp_user_event", FastJsonUtils.toJson(existDataList));
    }
}
