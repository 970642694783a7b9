/*
 * A plain serializable holder for one role report, with public fields set directly and both times
 * in seconds.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * 角色数据上报 (AwSDK.gameReport).
 */
public class GameReportData implements Serializable {
    public String roleId;
    public String serverId;
    public String nickName;
    /** e.g. "entersvr", "levelup" */
    public String reportType;
    /** 角色创建时间（秒） */
    public long regTime;
    /** 上报时间（秒） */
    public long time;
}
