/*
 * Receives device identifiers, with both IMEI slots in one call and the OAID in another.
 */
package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * 设备码回调.
 */
@Keep
public interface DeviceCodeCallback {
    void onResultIMEI(String imei, String imei2);

    void onResultOAId(String oaid);
}
