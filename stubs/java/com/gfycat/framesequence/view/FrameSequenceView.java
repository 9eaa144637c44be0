// Stand-in for the GIF SDK's FrameSequenceView (SDK not served): an ImageView that plays a GIF with android.graphics.Movie.
package com.gfycat.framesequence.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.gfycat.webp.GfycatWebpFrameSequenceSource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the whole GIF at setup through android.graphics.Movie and, while playing, redraws the
 * frame at the elapsed time modulo the duration, stretched to the view's size, so the scale type
 * from setupPreview shapes only the placeholder.
 */
public class FrameSequenceView extends ImageView {
    private Movie mMovie;
    /** Uptime at which playing began, or -1 while paused. */
    private long mStart = -1;
    private boolean mShouldLoadPreview = true;
    private OnStartAnimationListener mOnStartAnimationListener;

    public FrameSequenceView(Context context) {
        super(context);
    }

    public FrameSequenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameSequenceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnStartAnimationListener(OnStartAnimationListener listener) {
        mOnStartAnimationListener = listener;
    }

    public void setup(GfycatWebpFrameSequenceSource source) {
        try (InputStream in = new BufferedInputStream(source.open())) {
            mMovie = Movie.decodeStream(in);
        } catch (IOException e) {
            Log.w("FrameSequenceView", "Cannot read GIF", e);
            mMovie = null;
        }
        invalidate();
    }

    public void setShouldLoadPreview(boolean shouldLoad) {
        mShouldLoadPreview = shouldLoad;
    }

    /**
     * The placeholder shows until a GIF is set up, unless previews are off.
     */
    public void setupPreview(Drawable placeholder, boolean isScaleTypeCenterCrop) {
        if (mShouldLoadPreview) {
            setImageDrawable(placeholder);
        }
        setScaleType(isScaleTypeCenterCrop ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }

    public void play() {
        if (mMovie != null && mStart < 0) {
            mStart = SystemClock.uptimeMillis();
            if (mOnStartAnimationListener != null) {
                mOnStartAnimationListener.onStartAnimation();
            }
            invalidate();
        }
    }

    public void pause() {
        mStart = -1;
    }

    public void release() {
        pause();
        mMovie = null;
        invalidate();
    }

    /**
     * Draws the current frame stretched over the view, and keeps drawing while playing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() == 0 || mMovie.height() == 0) {
            super.onDraw(canvas);
            return;
        }
        int duration = mMovie.duration();
        mMovie.setTime(mStart < 0 || duration == 0 ? 0 : (int) ((SystemClock.uptimeMillis() - mStart) % duration));
        canvas.save();
        canvas.scale(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        if (mStart >= 0) {
            postInvalidateOnAnimation();
        }
    }
}
