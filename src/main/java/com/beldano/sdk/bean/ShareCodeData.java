package com.beldano.sdk.bean;

/**
 * The login request's "ext" parameter: the share code read from the clipboard.
 */
public class ShareCodeData {
    public String share_code;

    public ShareCodeData(String shareCode) {
        this.share_code = shareCode;
    }
}
