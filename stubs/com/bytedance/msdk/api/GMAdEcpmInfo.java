/*
 * Stand-in for the GroMore mediation ad SDK, which is not served here. No ad is fetched or shown:
 * the stand-in only drives the callbacks the SDK would send, on the main thread.
 */
package com.bytedance.msdk.api;

/** The price of the ad shown. The stand-in shows no network's ad, so none is ever made. */
public class GMAdEcpmInfo {
    private final String preEcpm;
    private final String adNetworkPlatformName;

    public GMAdEcpmInfo(String preEcpm, String adNetworkPlatformName) {
        this.preEcpm = preEcpm;
        this.adNetworkPlatformName = adNetworkPlatformName;
    }

    public String getPreEcpm() {
        return preEcpm;
    }

    public String getAdNetworkPlatformName() {
        return adNetworkPlatformName;
    }
}
