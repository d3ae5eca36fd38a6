/*
 * Spins a drawable inside a square view by animating a "degrees" property that is turned into the
 * view's own rotation, so the whole view turns rather than the canvas. Spinning runs only while
 * rotation is enabled and the view is attached; calculateAnimatorRunning checks both flags after
 * either one changes. Pausing records the animator's play time and resuming seeks back to it, so
 * the angle carries on from where it stopped. onDraw insets the image by a gap that depends on
 * effect mode and shadow, and resetStateIfMusicChanged puts the angle back to zero when a
 * different Music is passed in.
 */
package com.prisario.music.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;

import com.prisario.music.entity.Music;

import util.DensityUtil;

/**
 * 旋转图片
 */
public class RotationalView extends View {
    /**
     * Milliseconds for one full turn.
     */
    private static final int DURATION = 30000;
    private Music mMusic;
    private float mDegrees;
    /**
     * Fractions of the half-side the image keeps; with r = 100 the default gives a gap of 18
     * pixels and effect mode a gap of 32.
     */
    private float mDefaultFactor = 0.82f, mEffectModeFactor = 0.68f;
    private Drawable mImageDrawable;
    private ObjectAnimator mObjectAnimator;
    private boolean mRotateEnabled, mAttachToWindow;
    /**
     * Play time saved by pauseAnimator and restored by resumeAnimator; reset to zero only when the
     * animator is idle in resetAnimator.
     */
    private long mCurrPlayTime;
    private boolean isEffectMode = false;

    private Paint mShadowPaint;
    private boolean isShowShadow = false;
    private float mShadowWidth;

    public RotationalView(Context context) {
        super(context);
        init(context, null);
    }

    public RotationalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RotationalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void calculateAnimatorRunning() {
        // Both flags must be true, so enabling rotation on a detached view does nothing until
        // onAttachedToWindow.
        boolean running = mRotateEnabled && mAttachToWindow;
        if (running) {
            resumeAnimator();
        } else {
            pauseAnimator();
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // 播放动画
        mObjectAnimator = ObjectAnimator.ofFloat(this, "degrees", 0, 359);// 这里旋转359度而不是360度
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setRepeatCount(Animation.INFINITE);
        mObjectAnimator.setDuration(DURATION);

        // Extra inset in pixels that leaves a visible shadow ring around the image.
        mShadowWidth = DensityUtil.dp2px(context, 7.0f);
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(0x26000000);
        mShadowPaint.setStyle(Paint.Style.FILL);
    }

    private void pauseAnimator() {
        if (mObjectAnimator != null && mObjectAnimator.isRunning()) {
            // Read before cancel so a later resume can continue from the same angle.
            mCurrPlayTime = mObjectAnimator.getCurrentPlayTime();
            mObjectAnimator.cancel();
        }
    }

    private void resumeAnimator() {
        if (mObjectAnimator != null && !mObjectAnimator.isRunning()) {
            // Seeks to the saved time before start so rotation does not jump back to zero.
            mObjectAnimator.setCurrentPlayTime(mCurrPlayTime);
            mObjectAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachToWindow = true;
        calculateAnimatorRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttachToWindow = false;
        calculateAnimatorRunning();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Half the shorter side; a zero-sized view draws nothing.
        int r = Math.min(w, h) / 2;
        if (r <= 0)
            return;
        // Integer division happens before the float conversion, so odd sizes round down.
        float centerX = w / 2;
        float centerY = h / 2;
        // Pivot at the centre so setRotation spins the view about its middle.
        setPivotX(centerX);
        setPivotY(centerY);

        int gap;
        if (isEffectMode) {
            // Effect mode takes priority and never draws the shadow.
            gap = (int) (r * (1 - mEffectModeFactor));
        } else if (isShowShadow) {
            float realR = r * mDefaultFactor;
            canvas.drawCircle(centerX, centerY, realR, mShadowPaint);
            // With r = 100 the shadow disk has radius 82 and the image is inset by 18 plus the
            // shadow width, so a ring of that width shows around it.
            gap = (int) (r - realR + mShadowWidth);
        } else {
            gap = (int) (r * (1 - mDefaultFactor));
        }
        if (mImageDrawable != null) {
            boolean drawable = false;
            // Skips a BitmapDrawable whose bitmap is missing or recycled; any other drawable type
            // is drawn as is.
            if (mImageDrawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) mImageDrawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    drawable = true;
                }
            } else {
                drawable = true;
            }
            if (drawable) {
                // Uses w and h rather than r; onMeasure keeps them equal, so the bounds form a
                // square.
                mImageDrawable.setBounds(gap, gap, w - gap, h - gap);
                mImageDrawable.draw(canvas);
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int len = Math.min(getMeasuredWidth(), getMeasuredHeight());
        int measureSpec = MeasureSpec.makeMeasureSpec(len, MeasureSpec.EXACTLY);
        // Measures a second time with both sides forced to the smaller measured side, making the
        // view square.
        super.onMeasure(measureSpec, measureSpec);
    }

    public void resetAnimator() {
        if (mObjectAnimator != null) {
            // While running, cancel followed by start replays the animation from its start value.
            if (mObjectAnimator.isRunning()) {
                mObjectAnimator.cancel();
                mObjectAnimator.start();
            } else {
                // While idle, clears the saved time and the angle so the next resume starts at
                // zero.
                mCurrPlayTime = 0;
                setDegrees(0);
            }
        }
    }

    public void resetStateIfMusicChanged(Music music) {
        // music must not be null because equals is called on it.
        if (!music.equals(mMusic)) {
            mMusic = music;
            resetAnimator();
        }
    }

    @Keep
    public void setDegrees(float degrees) {
        // Skips setRotation when the angle is unchanged.
        if (mDegrees != degrees) {
            mDegrees = degrees;
            setRotation(mDegrees);
        }
    }

    public void setEffectMode(boolean mode) {
        this.isEffectMode = mode;
        invalidate();
    }

    public void setImageDrawable(int resId) {
        setImageDrawable(getResources().getDrawable(resId));
    }

    public void setImageDrawable(Drawable drawable) {
        mImageDrawable = drawable;
        invalidate();
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        // Acts only on a change, so repeated calls with the same value do not pause or resume
        // again.
        if (mRotateEnabled != rotateEnabled) {
            mRotateEnabled = rotateEnabled;
            calculateAnimatorRunning();
        }
    }

    public void setShowShadow(boolean showShadow) {
        isShowShadow = showShadow;
        invalidate();
    }
}
