/*
 * Reply to a user-info query: sex, age, birth date, adult and certification flags, mobile binding
 * flag, remaining play time and a message.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.io.Serializable;

public class QueryUserInfoBean extends BaseHttpResult {


    public DataBean data;

    public static class DataBean implements Serializable {
        public int sex;
        public int age;
        public String birth_date;
        public int is_adult;
        public int left_play_time;
        public int is_cert;
        public int is_bind_mobile;
        public String msg;
    }
}
