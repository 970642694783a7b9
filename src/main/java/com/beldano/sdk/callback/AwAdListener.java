/*
 * Callbacks for one rewarded video: init, load, playback start and close, reward verification, and
 * playback errors with a message.
 */
package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * 激励视频广告回调.
 */
@Keep
public interface AwAdListener {
    void initSuccess();

    void initFailed(String msg);

    void loadSuccess();

    void loadFailed(String msg);

    void onVideoStart();

    void onVideoClosed();

    void onRewardVerify();

    void onVideoError(String msg);
}
