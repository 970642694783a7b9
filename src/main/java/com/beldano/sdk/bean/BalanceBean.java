/*
 * Balance reply: the base HTTP result plus data with the coins needed and the platform balance,
 * both ints.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.io.Serializable;

public class BalanceBean extends BaseHttpResult {

    public DataBean data;




    public static class DataBean implements Serializable {
        public int need_coin;
        public int platform_balance;
    }
}
