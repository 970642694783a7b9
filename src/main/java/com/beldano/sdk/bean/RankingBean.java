/*
 * Banner list reply; each entry has an id, jump URL and image, plus a locally kept isShow flag.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.util.List;

public class RankingBean extends BaseHttpResult {

    public List<DataBean> data;

    public static class DataBean {

        public String banner_id;
        public String jump_url;
        public String img_normal;

        public boolean isShow; // 本地缓存

    }
}
