/*
 * Draws a round-capped, 270-degree stroke arc inside its bounds and, while running, turns it a
 * full circle each second. start records the start time and schedules this Runnable about every 16
 * ms through scheduleSelf. Each run invalidates, and draw computes the angle from elapsed uptime
 * rather than counting frames, so a late frame does not slow the spin. stop clears the flag and
 * unschedules, and the next draw shows the arc at angle 0.
 */
package com.beldano.sdk.ui.view.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;

/**
 * 加载动画: a three-quarter arc that spins (one turn per second) between start() and stop().
 * It has no size of its own; it fills the bounds its view gives it.
 */
public class ProgressDrawable extends Drawable implements Animatable, Runnable {

    private static final long FRAME_DELAY = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean running;
    private long startTime;

    public ProgressDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // The stroke is a tenth of the shorter side but never under 2 px; bounds of 48x64 give
        // 4.8, and bounds of 10x10 give 2.
        float stroke = Math.max(2f, Math.min(bounds.width(), bounds.height()) / 10f);
        paint.setStrokeWidth(stroke);
        // The oval is inset by half the stroke on every side, so the stroke's outer edge lands on
        // the bounds instead of being clipped.
        oval.set(bounds.left + stroke / 2, bounds.top + stroke / 2, bounds.right - stroke / 2, bounds.bottom - stroke / 2);
        // Elapsed ms modulo 1000, scaled to degrees; 1250 ms after start gives 250 * 0.36 = 90.
        float angle = running ? (SystemClock.uptimeMillis() - startTime) % 1000 * 360f / 1000 : 0;
        canvas.drawArc(oval, angle, 270, false, paint);
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        invalidateSelf();
        if (running) {
            // The next frame is scheduled only while running, so a run already queued when stop is
            // called ends the chain.
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
