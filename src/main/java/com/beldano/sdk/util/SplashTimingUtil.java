/*
 * Counts a skip label down once per second and dismisses a shared dialog when the count reaches
 * zero. Callers set mDialog and tvSkip, then call send. Each handled message lowers recLen,
 * rewrites the label and posts the next message one second later. At zero the dialog is dismissed
 * and both static references are cleared.
 */
package com.beldano.sdk.util;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.beldano.sdk.base.BaseDialog;

public class SplashTimingUtil {
    private static final int DEFAULT_DURATION = 5;
    public static volatile BaseDialog mDialog;
    public static volatile TextView tvSkip;
    private static int recLen;
    /**
     * A Handler built with only a Callback binds to the looper of the thread that first
     * initializes this class, so the label and dialog are touched on that thread.
     */
    private static final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                // The count drops before the label is written. After send sets 5, the label shows
                // 4, 3, 2, 1 and then 0, and the fifth message dismisses the dialog about four
                // seconds after send.
                recLen--;
                if (tvSkip != null) {
                    tvSkip.setText(ResourceUtil.getString("aw_jump_ad") + recLen);
                }

                if (recLen == 0) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (tvSkip != null) {
                        tvSkip = null;
                    }
                    return true;
                }
                Message msgNew = Message.obtain();
                msgNew.what = 1;
                handler.sendMessageDelayed(msgNew, 1000);
            }
            return true;
        }
    });

    public static void send() {
        Message msg = Message.obtain();
        msg.what = 1;
        // The counter is reset before the first message is posted, so each call starts again from
        // DEFAULT_DURATION.
        recLen = DEFAULT_DURATION;

        handler.sendMessage(msg);
    }
}
