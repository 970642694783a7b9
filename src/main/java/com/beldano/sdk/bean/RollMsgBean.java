/*
 * The parsed getRollMsg reply: the inherited code and msg, plus the broadcast strings in
 * data.list.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.io.Serializable;
import java.util.List;

/**
 * The broadcast bar's messages (getRollMsg).
 */
public class RollMsgBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean implements Serializable {
        public List<String> list;
    }
}
