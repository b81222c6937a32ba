/*
 * Draws expanding, fading rings in the view's centre. A repeating linear animator writes its value
 * into the progress field, and onDraw reads it. start creates the animator, stop and detaching
 * discard it, and nothing is drawn while it is null.
 */
package com.prilavio.acr.utis;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.prilavio.acr.R;

/**
 * Ripple of rings that grow from the centre and fade out, over and over, between start() and
 * stop().
 */
public class DiffuseView extends View {
    private static final int RING_COUNT = 3;
    private static final long RING_DURATION = 3000L;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public DiffuseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.colorblue));
    }

    public void start() {
        // A second start while running keeps the existing animator instead of stacking another.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RING_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Redraws once more so the rings already painted are cleared.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here keeps an infinite animator from running on after the view leaves the
        // window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        // The rings are evenly spaced in time; each one is fainter the larger it has grown.
        for (int i = 0; i < RING_COUNT; i++) {
            // With three rings and a 3000 ms cycle, a new ring starts every 1000 ms. At progress
            // 0.5 the fractions are 0.5, 0.833 and 0.167.
            float fraction = (progress + (float) i / RING_COUNT) % 1f;
            // Opacity falls linearly from 40 percent of full at the centre to nothing at the edge;
            // fraction 0.5 gives alpha 51.
            paint.setAlpha((int) (255 * 0.4f * (1f - fraction)));
            canvas.drawCircle(cx, cy, maxRadius * fraction, paint);
        }
    }
}
