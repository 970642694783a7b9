package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.io.Serializable;

/**
 * An order's state (querySdkIndent, queryGameIndent).
 */
public class IndentStatusBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean implements Serializable {
        /** 0 unpaid; any other value paid. */
        public int status;
    }
}
