// Stand-in for PlaceHolderView's SwipeDecor (library not served): size, place, tilt and swipe messages of the cards.
package com.mindorks.placeholderview;

import android.view.Gravity;

public class SwipeDecor {
    int mViewWidth;
    int mViewHeight;
    int mViewGravity = Gravity.CENTER;
    int mPaddingTop;
    int mSwipeInMsgLayoutId;
    int mSwipeOutMsgLayoutId;
    int mSwipeInMsgGravity = Gravity.TOP;
    int mSwipeOutMsgGravity = Gravity.TOP;
    int mSwipeDistToDisplayMsg;
    int mSwipeRotationAngle;
    float mRelativeScale;

    public SwipeDecor setViewWidth(int width) {
        mViewWidth = width;
        return this;
    }

    public SwipeDecor setViewHeight(int height) {
        mViewHeight = height;
        return this;
    }

    public SwipeDecor setViewGravity(int gravity) {
        mViewGravity = gravity;
        return this;
    }

    public SwipeDecor setPaddingTop(int paddingTop) {
        mPaddingTop = paddingTop;
        return this;
    }

    public SwipeDecor setSwipeInMsgLayoutId(int layoutId) {
        mSwipeInMsgLayoutId = layoutId;
        return this;
    }

    public SwipeDecor setSwipeOutMsgLayoutId(int layoutId) {
        mSwipeOutMsgLayoutId = layoutId;
        return this;
    }

    public SwipeDecor setSwipeInMsgGravity(int gravity) {
        mSwipeInMsgGravity = gravity;
        return this;
    }

    public SwipeDecor setSwipeOutMsgGravity(int gravity) {
        mSwipeOutMsgGravity = gravity;
        return this;
    }

    public SwipeDecor setSwipeDistToDisplayMsg(int distance) {
        mSwipeDistToDisplayMsg = distance;
        return this;
    }

    public SwipeDecor setSwipeRotationAngle(int degrees) {
        mSwipeRotationAngle = degrees;
        return this;
    }

    /**
     * Each card below the top one is drawn this much smaller than the card above it.
     */
    public SwipeDecor setRelativeScale(float scale) {
        mRelativeScale = scale;
        return this;
    }

    /**
     * Cards leave and return without animation here, so the timing is not used.
     */
    public SwipeDecor setSwipeAnimTime(int millis) {
        return this;
    }

    public SwipeDecor setSwipeAnimFactor(float factor) {
        return this;
    }
}
