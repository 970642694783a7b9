/*
 * Record for a first-launch report; app id, version string and post time in seconds are set at
 * construction, the rest by the caller.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;

public class FirstStartData {
    public String app_id = Constants.APP_ID;
    public String app_ver = Kits.Package.getVersionName() + "&3.2.2";
    public String event_name;
    public String channel_id;
    public String event_properties;
    public long post_time = System.currentTimeMillis() / 1000;
}
