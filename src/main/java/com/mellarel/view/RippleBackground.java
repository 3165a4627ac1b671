/*
 * Draws filled circles that grow outward and fade behind the layout's children while an endlessly
 * repeating linear animator runs. startRippleAnimation creates that animator, and each of its
 * updates stores a progress from 0 to 1 in mProgress and invalidates the view. dispatchDraw reads
 * that progress before drawing the children. stopRippleAnimation, which also runs on detach,
 * cancels and drops the animator, and that ends the drawing.
 */
package com.mellarel.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * 加载时的水波纹背景: 几个圆从中心向外扩散并逐渐透明, 画在子控件下面.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;// 同时存在的圆的个数
    private static final int DURATION = 3000;// 一个圆从出现到消失的时间
    private static final int RIPPLE_COLOR = 0xFFFE5352;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mProgress;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(RIPPLE_COLOR);
    }

    public void startRippleAnimation() {
        // The guard keeps a second call from starting another animator while the first is still
        // running.
        if (isRippleAnimationRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopRippleAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Invalidating even when nothing was running makes sure the next frame is drawn without
        // circles.
        invalidate();
    }

    public boolean isRippleAnimationRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Circles are drawn only while an animator exists, so after a stop the last mProgress is
        // left unused.
        if (mAnimator != null) {
            float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
            float minRadius = maxRadius * 0.3f;
            for (int i = 0; i < RIPPLE_COUNT; i++) {
                // 各圆错开相位, 半径由小变大, 透明度由深变浅
                float f = (mProgress + (float) i / RIPPLE_COUNT) % 1f;
                // The phases are offset by i/3, so at progress 0.5 they are 0.5, 0.833 and 0.167.
                // The radius runs from 30% to 100% of half the shorter side, and alpha runs from
                // 120 down to 0 (60 at f = 0.5).
                mPaint.setAlpha((int) (120 * (1f - f)));
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, minRadius + (maxRadius - minRadius) * f, mPaint);
            }
        }
        // The parent is drawn after the circles so the children paint on top of them.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops the repeating animator from invalidating a view that is no
        // longer shown.
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }
}
