package com.beldano.sdk.floatball.floatballview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;

import floatmenu.FloatManager;

/**
 * 广播弹幕：窗口顶部的一条横幅，msgList 里的消息从 msgIndex 起依次从右向左滚过，滚完后横幅移除。
 * FloatManager 负责添加和移除。
 */
public class RollMsgView extends FrameLayout {

    /** 横幅离窗口顶部的距离（dp），来自配置 broadcast.height */
    public static volatile int height;
    /** 广播弹幕开关，来自配置 broadcast.is_open */
    public static volatile boolean rollEnabled;
    /** 待滚动的消息，SdkApiClient.fetchRollMsg 写入 */
    public static volatile List<String> msgList;
    /** 当前滚动到的消息下标 */
    public static volatile int msgIndex;
    /** 页面请求的本人消息（self=1）还在等待结果 */
    public static volatile boolean selfPending;

    /** 滚动速度（dp/s） */
    private static final int SPEED_DP = 80;

    private final TextView msgText;
    private final Runnable rollTask = this::roll;
    private ObjectAnimator animator;
    /** The list being rolled; a new msgList takes over at the next message. */
    private List<String> rolling;

    public RollMsgView(Context context) {
        super(context);
        inflate(context, ResourceUtil.getLayoutId(context, "aw_view_roll_msg"), this);
        msgText = findViewById(ResourceUtil.getId(context, "tv_roll_msg"));
        findViewById(ResourceUtil.getId(context, "iv_close")).setOnClickListener(v -> {
            // 关闭3次后不再显示
            MMKVUtils.saveClickRollCloseNum();
            FloatManager.getInstance().hideRollMsg();
        });
    }

    public FrameLayout.LayoutParams barLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dp2px(height);
        return params;
    }

    /**
     * Rolls the message at msgIndex; each finished message moves on to the next. After the last
     * one the bar is removed.
     */
    public void start() {
        stop();
        List<String> list = msgList;
        if (Kits.Empty.check(list) || msgIndex >= list.size()) {
            FloatManager.getInstance().hideRollMsg();
            return;
        }
        rolling = list;
        String msg = list.get(msgIndex);
        msgText.setText(msg);
        // The text is as wide as its content, so a long message is not cut by the bar.
        ViewGroup.LayoutParams params = msgText.getLayoutParams();
        params.width = (int) msgText.getPaint().measureText(msg) + msgText.getPaddingLeft() + msgText.getPaddingRight();
        msgText.setLayoutParams(params);
        // Posted so that the bar has been laid out and has its width.
        post(rollTask);
    }

    private void roll() {
        int from = ((ViewGroup) msgText.getParent()).getWidth();
        int to = -msgText.getLayoutParams().width;
        animator = ObjectAnimator.ofFloat(msgText, TRANSLATION_X, from, to);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration((from - to) * 1000L / Math.max(1, DensityUtil.dp2px(SPEED_DP)));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) return;
                // A new list arrives with msgIndex already set to 0.
                if (msgList == rolling) msgIndex++;
                start();
            }
        });
        animator.start();
    }

    public void stop() {
        removeCallbacks(rollTask);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
