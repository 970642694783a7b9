/*
 * Login reply: the base HTTP result plus the user's account, credentials, binding and new-user
 * flags, age, play-time limits and session token.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.io.Serializable;

public class LoginResultBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean implements Serializable {
        public String account;
        public String pwd;
        public String alias;
        public String type;
        public String union_id;
        public String open_id;
        public String mobile;
        public int is_bind_mobile;
        public int new_user;
        public int new_game_user;
        /**
         * A long, unlike the other numeric fields here, which are ints.
         */
        public long new_game_user_regtime;
        public String new_user_pwd;
        public int online_time;
        public int age;
        public int sex;
        public String token;
        public String nick_name;
        /**
         * is_cert is a String here, while QueryUserInfoBean declares the same key as an int.
         */
        public String is_cert;
        public int is_adult;
        public int left_play_time;
        public String show_account;
        public String birth_date;
        public String msg;
    }
}
