package com.beldano.sdk.bean;

/**
 * The host plug-in's pass-through data, sent as JSON in PayData.ext.
 */
public class PayExtData {
    /** 角色所在的渠道服区ID */
    public String server_id;
    public String role_id;
}
