/*
 * Runs a once-per-second countdown that updates the skip label tvSkip and finishes mActivity when
 * it reaches zero. send starts or restarts it at 5. Each message with what 1 decrements recLen,
 * redraws the label and schedules the next tick 1 s later. The Handler is created when the class
 * loads, so it binds to the Looper of the thread that first uses the class.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.TextView;

public class FullScreenTimingUtil {

    public volatile static Activity mActivity;
    private static final int DEFAULT_DURATION = 5;
    private static int recLen;
    // 用于展示倒计时的文本控件
    public volatile static TextView tvSkip;
    private static final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                // The first tick is sent at once, so the label first shows 4. The activity
                // finishes about 4 s after send, when recLen reaches 0.
                recLen--;
                if (tvSkip != null) {
                    tvSkip.setText(ResourceUtil.getString("aw_jump") + " " + recLen);
                }
                // 倒计时结束自动关闭
                if (recLen == 0) {
                    // The statics are cleared so the finished activity is not kept.
                    tvSkip = null;
                    if (ContextUtil.isDestroy(mActivity)) {
                        mActivity = null;
                        return true;
                    }
                    mActivity.finish();
                    mActivity = null;
                    // 也停止倒计时
                    return true;
                }

                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessageDelayed(message, 1000);
            }
            return true;
        }
    });

    public static void send(@NonNull final Activity activity) {
        Message message = Message.obtain();
        message.what = 1;
        recLen = DEFAULT_DURATION;
        mActivity = activity;
        // A countdown still pending is dropped, so only one tick chain runs.
        handler.removeMessages(1);
        handler.sendMessage(message);
    }
}
