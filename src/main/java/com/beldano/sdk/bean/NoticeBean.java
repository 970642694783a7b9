/*
 * Notice list reply; each entry holds the display texts, image and jump targets of one notice.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.io.Serializable;
import java.util.List;

public class NoticeBean extends BaseHttpResult {
    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String type;
        public String jump_link;
        public String pic;
        public String title;
        public String content;
        public String button_text;
        public String freq;
        public String jump_menu;
        /**
         * Starts false on every new entry.
         */
        public boolean isShow; // 本地缓存
    }
}
