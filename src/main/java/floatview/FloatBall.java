/*
 * A draggable image view that sits in an activity's view group, snaps to the nearer side edge when
 * released, and can half-hide after a delay. Builder.build removes any earlier FloatBall child and
 * adds the new ball with its own FrameLayout params; every later move edits the margins of that
 * one params object. Touch handling shifts the margins during a drag, docks on release or cancel,
 * and treats a release without a drag as a click. wake and scheduleSleep reset and re-arm a single
 * posted sleep task. refresh starts or stops an endless pulsing scale animation according to a
 * stored flag, and detaching cancels both.
 */
package floatview;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aw.bumptech.glide.Glide;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import floating.FloatConfig;

/**
 * 悬浮球：游戏窗口（decor view）里的一个可拖动的球，松手后停靠到最近的左右边缘。
 * 图标取自 FloatConfig（左停靠、拖动中、右停靠），没有图标时用 aw_float_ball。
 */
public class FloatBall extends ImageView {

    /** 默认直径（dp），按 FloatConfig.iconScale 缩放 */
    private static final int SIZE_DP = 48;
    /** 睡眠模式下停靠后多久半隐藏（ms） */
    private static final long SLEEP_DELAY = 3000;

    private final Activity activity;
    private final ViewGroup parent;
    private final FrameLayout.LayoutParams layout;
    private final int size;
    private final int touchSlop;
    /**
     * One shared Runnable instance, so removeCallbacks can cancel exactly the task that
     * postDelayed queued; a fresh lambda each time would never match.
     */
    private final Runnable sleepTask = this::sleep;
    /**
     * Starts true to match the initial left margin and the left icon; sleep reads it to pick the
     * direction to slide out.
     */
    private boolean dockedLeft = true;
    private boolean dragging;
    /**
     * Raw screen coordinates of the press. With the margins saved below, a move is applied as an
     * offset from the press, so the ball follows the finger without drift.
     */
    private float downX, downY;
    private int startLeft, startTop;
    private ObjectAnimator effects;

    private FloatBall(Activity activity, ViewGroup parent) {
        super(activity);
        this.activity = activity;
        this.parent = parent;
        // iconScale acts as a percentage of the 48dp default, e.g. 150 gives 72dp before
        // conversion to pixels.
        size = DensityUtil.dp2px(SIZE_DP * FloatConfig.iconScale / 100f);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // Top-start gravity makes leftMargin and topMargin measure from the parent's top-left
        // corner, which clamp and dock depend on.
        layout = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
        layout.leftMargin = DensityUtil.dp2px(FloatConfig.floatOffset);
        layout.topMargin = activity.getResources().getDisplayMetrics().heightPixels / 3;
        setScaleType(ScaleType.FIT_CENTER);
        loadIcon(FloatConfig.iconLeft);
    }

    public static class Builder {
        private final Activity activity;
        private final ViewGroup parent;
        private View.OnClickListener onClick;

        public Builder(Activity activity, ViewGroup parent) {
            this.activity = activity;
            this.parent = parent;
        }

        public Builder onClick(View.OnClickListener onClick) {
            this.onClick = onClick;
            return this;
        }

        /**
         * Adds the ball to the parent. A ball left there by an earlier build is removed first, so
         * a window holds one ball.
         */
        public FloatBall build() {
            // Iterates backwards because removeViewAt shifts later children down; a forward loop
            // would skip the child after each removal.
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                if (parent.getChildAt(i) instanceof FloatBall) {
                    parent.removeViewAt(i);
                }
            }
            FloatBall ball = new FloatBall(activity, parent);
            ball.setOnClickListener(onClick);
            parent.addView(ball, ball.layout);
            return ball;
        }
    }

    /**
     * Called after setVisibility(VISIBLE): wakes the ball, applies the effects and starts the
     * sleep timer.
     */
    public void show() {
        // Waking first makes sure a half-hidden ball is fully visible and back at its edge before
        // the pulse starts and the timer is re-armed.
        wake();
        refresh();
        scheduleSleep();
    }

    public ViewGroup.MarginLayoutParams getLayout() {
        return layout;
    }

    /**
     * 动效：首次点击悬浮球之前（或打开了动效时）轻微缩放，否则停止。
     */
    public void refresh() {
        if (MMKVUtils.isShowFloatEffects()) {
            // Created once and reused: scale 1 to 1.15 over 600 ms, then reversing, forever.
            if (effects == null) {
                effects = ObjectAnimator.ofPropertyValuesHolder(this,
                        PropertyValuesHolder.ofFloat(SCALE_X, 1f, 1.15f),
                        PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 1.15f));
                effects.setDuration(600);
                effects.setRepeatMode(ValueAnimator.REVERSE);
                effects.setRepeatCount(ValueAnimator.INFINITE);
            }
            // The isStarted guard keeps repeated refresh calls from restarting the pulse
            // mid-cycle.
            if (!effects.isStarted()) {
                effects.start();
            }
        } else if (effects != null) {
            // cancel leaves the scale wherever the animation stopped, so both axes are reset to 1
            // by hand.
            effects.cancel();
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The endless effects animation would otherwise keep the old window's ball alive.
        if (effects != null) {
            effects.cancel();
        }
        // Also drops a pending sleep task, so no posted work runs for a detached view.
        removeCallbacks(sleepTask);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Waking on press brings a sleeping ball back before any drag or click, and
                // cancels the pending sleep.
                wake();
                downX = event.getRawX();
                downY = event.getRawY();
                startLeft = layout.leftMargin;
                startTop = layout.topMargin;
                dragging = false;
                // Consuming the down event is required to receive the move and up events that
                // follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // A drag begins only after the finger moves further than the system touch slop;
                // with a 24 px slop, a 10 px jitter still ends as a click. The dragging icon loads
                // only at that transition.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    loadIcon(FloatConfig.iconMiddle);
                }
                if (dragging) {
                    // Keeps the ball inside the parent. For a parent 1080 wide and size 144,
                    // leftMargin is limited to 0..936, so a drag to 1000 stops at 936.
                    layout.leftMargin = clamp(startLeft + (int) dx, parent.getWidth() - size);
                    layout.topMargin = clamp(startTop + (int) dy, parent.getHeight() - size);
                    // Re-applying the mutated params makes the parent lay the ball out at the new
                    // margins.
                    setLayoutParams(layout);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dock();
                } else {
                    // A release without a drag goes through performClick, which calls the listener
                    // set in build.
                    performClick();
                }
                // The timer is re-armed after every gesture end, because the press woke the ball.
                scheduleSleep();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never clicks, but a ball cancelled mid-drag still docks so
                // it is not left floating.
                if (dragging) {
                    dock();
                }
                scheduleSleep();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 停靠到最近的左右边缘，离边缘 floatOffset dp。
     */
    private void dock() {
        dragging = false;
        int offset = DensityUtil.dp2px(FloatConfig.floatOffset);
        // The nearer edge is chosen by the ball's center: width 1080, size 144, margin 400 gives a
        // center of 472, below 540, so it docks left.
        dockedLeft = layout.leftMargin + size / 2 < parent.getWidth() / 2;
        // Right-edge example: width 1080, size 144, offset 30 gives a leftMargin of 906.
        layout.leftMargin = dockedLeft ? offset : parent.getWidth() - size - offset;
        setLayoutParams(layout);
        loadIcon(dockedLeft ? FloatConfig.iconLeft : FloatConfig.iconRight);
    }

    private static int clamp(int value, int max) {
        // The inner max(0, max) covers a parent smaller than the ball, or one not yet laid out
        // with width 0; the result is then always 0.
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }

    private void loadIcon(String url) {
        // With icons enabled, each state loads its URL through Glide; otherwise every state shows
        // the same packaged drawable.
        if (FloatConfig.iconsEnabled) {
            Glide.with(activity).load(url).into(this);
        } else {
            setImageResource(ResourceUtil.getDrawableId(activity, "aw_float_ball"));
        }
    }

    private void scheduleSleep() {
        // Removing first means at most one sleep is pending, so each call restarts the delay
        // instead of stacking tasks.
        removeCallbacks(sleepTask);
        if (FloatConfig.isSleep) {
            postDelayed(sleepTask, SLEEP_DELAY);
        }
    }

    /** 半隐藏到停靠的边缘外并变淡 */
    private void sleep() {
        setAlpha(0.5f);
        // Slides half the ball past its docked edge, e.g. size 144 gives -72 on the left.
        // Translation leaves the margins alone, so drag and dock math are unaffected.
        setTranslationX(dockedLeft ? -size / 2f : size / 2f);
    }

    private void wake() {
        removeCallbacks(sleepTask);
        setAlpha(1f);
        // Clearing the translation is enough to restore the position, because sleep never changed
        // the margins.
        setTranslationX(0f);
    }
}
