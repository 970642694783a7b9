/*
 * Pairs an account with its ban time; both are Strings and null until set.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

public class ErrDataBean implements Serializable{
    public String account;
    public String ban_time;
}
