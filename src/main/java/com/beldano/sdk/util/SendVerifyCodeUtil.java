/*
 * Runs a resend countdown on a TextView: send sets 60 seconds and posts the first message, and the
 * handler then posts itself again every 1000 ms. While counting, the view is disabled and shows
 * the resend label with the seconds left. At 0 it is enabled again and shows the send label.
 */
package com.beldano.sdk.util;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.TextView;

/**
 * 发送验证码倒计时
 */
public class SendVerifyCodeUtil {
    /** 默认倒计时时间 60s */
    private static final int DEFAULT_DURATION = 60;
    /**
     * Seconds left. It is reset to 60 by send and again when the count ends.
     */
    private int recLen;
    private final TextView tvSendVerify;

    public SendVerifyCodeUtil(TextView view) {
        tvSendVerify = view;
    }

    /**
     * Built with no Looper argument, so it is tied to the looper of the thread that creates this
     * object, normally the main thread, where the TextView may be updated.
     */
    private final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                // The first message runs at once, so the label shows 59 right away, then 58 a
                // second later, down to 0.
                recLen--;
                tvSendVerify.setEnabled(false);
                tvSendVerify.setText(ResourceUtil.getString("aw_resend") +
                        recLen + ")");
                if (recLen > 0) {
                    Message message = Message.obtain();
                    message.what = 1;

                    handler.sendMessageDelayed(message, 1000);
                } else {
                    // At 0 the count is reset and the view is enabled, so the next send starts
                    // again at 60.
                    recLen = DEFAULT_DURATION;
                    tvSendVerify.setEnabled(true);
                    tvSendVerify.setText(ResourceUtil.getString("aw_send"));
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    public void send() {
        Message message = Message.obtain();
        message.what = 1;
        // recLen is set before the message is sent, so the first tick counts down from 60.
        recLen = DEFAULT_DURATION;

        handler.sendMessage(message);
    }
}
