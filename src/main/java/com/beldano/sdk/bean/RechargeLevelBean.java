/*
 * One selectable recharge amount: its level text, empty by default, and two int flags that start
 * at 0.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

public class RechargeLevelBean implements Serializable {

    public String level = "";
    public int isSelect;
    public int isEditext;
}
