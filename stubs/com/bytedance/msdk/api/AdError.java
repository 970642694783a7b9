/*
 * Stand-in for the GroMore mediation ad SDK, which is not served here. No ad is fetched or shown:
 * the stand-in only drives the callbacks the SDK would send, on the main thread.
 */
package com.bytedance.msdk.api;

public class AdError {
    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
