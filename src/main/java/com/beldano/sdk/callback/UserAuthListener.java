/*
 * Reports the real-name result in one call: the adult flag, sex, age and birth date.
 */
package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * 实名认证结果.
 */
@Keep
public interface UserAuthListener {
    void isAuth(int isAdult, int sex, int age, String birthDate);
}
