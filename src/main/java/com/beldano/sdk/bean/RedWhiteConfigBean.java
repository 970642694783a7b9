/*
 * Config reply with a simulator permission flag and a real-name reward flag with its message.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.io.Serializable;

public class RedWhiteConfigBean extends BaseHttpResult {

    public DataBean data;



    public static class DataBean implements Serializable {
        public int is_allow_simulator;
        public int name_auth_repacket;
        public String name_auth_repacket_msg;
    }

}
