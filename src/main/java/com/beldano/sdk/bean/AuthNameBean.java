/*
 * Reply to a real-name check: the base HTTP result plus data with the adult flag, age, sex, birth
 * date, remaining play time and a message.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.io.Serializable;

public class AuthNameBean  extends BaseHttpResult {

    public DataBean data;



    public static class DataBean implements Serializable {
        public int is_adult;
        public int age;
        public int left_play_time;
        public String msg;
        public int sex;
        public String birth_date;
    }
}
