/*
 * Reply to a binding call; its data carries weixin_info as a single string.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.io.Serializable;

public class BindWXBean extends BaseHttpResult {


    public DataBean data;



    public static class DataBean implements Serializable {
        public String weixin_info;
    }
}
