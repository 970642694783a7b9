/*
 * Version-check reply: the base HTTP result plus data with the update type, version name, download
 * URL, update text and notice mode.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.io.Serializable;

// 版本检查
public class CheckVersionBean extends BaseHttpResult {


    public DataBean data;




    public static class DataBean implements Serializable {

        public int update_type;
        public String version_name;
        public String update_url;
        public String update_info;
        public int notice_mode;
    }
}
