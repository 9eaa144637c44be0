// Stand-in for PlaceHolderView's SwipePlaceHolderView (library not served): a stack of cards dragged or swiped in (right) and out (left).
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipePlaceHolderView extends FrameLayout {

    public interface ItemRemovedListener {
        void onItemRemoved(int count);
    }

    public static class SwipeOption {
        int mDisplayViewCount = 3;
        float mWidthSwipeDistFactor = 3;
    }

    /**
     * The frame of one card. It follows the finger once a drag passes the touch slop, also when
     * the drag starts on a clickable child.
     */
    public static class FrameView extends FrameLayout {
        private final int mTouchSlop;
        private float mDownX, mDownY;
        private boolean mDragging;
        View mInMsg, mOutMsg;
        /** 1 while dragged into the swipe-in state, -1 into swipe-out, else 0. */
        int mState;

        FrameView(Context context) {
            super(context);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            track(event);
            return mDragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return track(event);
        }

        /**
         * Returns false when this frame is not the top card, which alone can be moved.
         */
        private boolean track(MotionEvent event) {
            if (!(getParent() instanceof SwipePlaceHolderView) || !((SwipePlaceHolderView) getParent()).isTop(this)) {
                return false;
            }
            SwipePlaceHolderView stack = (SwipePlaceHolderView) getParent();
            float dx = event.getRawX() - mDownX;
            float dy = event.getRawY() - mDownY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mDragging && Math.abs(dx) > mTouchSlop) {
                        mDragging = true;
                        stack.requestDisallowInterceptTouchEvent(true);
                    }
                    if (mDragging) {
                        stack.onDrag(this, dx, dy);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDragging) {
                        mDragging = false;
                        stack.onRelease(this, event.getActionMasked() == MotionEvent.ACTION_UP ? dx : 0);
                    }
                    break;
            }
            return true;
        }
    }

    final SwipeOption mOption = new SwipeOption();
    SwipeDecor mDecor = new SwipeDecor();
    private final List<SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor>> mBinders = new ArrayList<>();
    private final List<ItemRemovedListener> mRemovedListeners = new ArrayList<>();

    public SwipePlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeViewBuilder getBuilder() {
        return new SwipeViewBuilder(this);
    }

    public void addItemRemoveListener(ItemRemovedListener listener) {
        mRemovedListeners.add(listener);
    }

    /**
     * Puts a card at the bottom of the stack. Its binder is the class named after the card's class
     * plus "$SwipeViewBinder", built with the card.
     */
    @SuppressWarnings("unchecked")
    public void addView(Object resolver) {
        try {
            Class<?> binderClass = Class.forName(resolver.getClass().getName() + "$SwipeViewBinder", true, resolver.getClass().getClassLoader());
            mBinders.add((SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor>) binderClass.getConstructor(resolver.getClass()).newInstance(resolver));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No swipe binder for " + resolver.getClass().getName(), e);
        }
        showCards();
        if (mBinders.size() == 1) {
            mBinders.get(0).bindSwipeHead(resolver);
        }
    }

    public List<Object> getAllResolvers() {
        List<Object> resolvers = new ArrayList<>();
        for (SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder : mBinders) {
            resolvers.add(binder.getResolver());
        }
        return resolvers;
    }

    /**
     * Drops every card without reporting a swipe or a removal.
     */
    @Override
    public void removeAllViews() {
        for (SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder : mBinders) {
            binder.mFrame = null;
            binder.unbind();
        }
        mBinders.clear();
        super.removeAllViews();
    }

    /**
     * Swipes the top card in (true) or out (false), shows the next card as the new head and tells
     * the removal listeners how many cards are left.
     */
    public void doSwipe(boolean swipeIn) {
        if (mBinders.isEmpty()) {
            return;
        }
        SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder = mBinders.remove(0);
        removeView(binder.mFrame);
        binder.mFrame = null;
        if (swipeIn) {
            binder.bindSwipeIn(binder.getResolver());
        } else {
            binder.bindSwipeOut(binder.getResolver());
        }
        binder.unbind();
        showCards();
        if (!mBinders.isEmpty()) {
            mBinders.get(0).bindSwipeHead(mBinders.get(0).getResolver());
        }
        for (ItemRemovedListener listener : new ArrayList<>(mRemovedListeners)) {
            listener.onItemRemoved(mBinders.size());
        }
    }

    /**
     * Binds the cards that fit in the display count; a new card goes under those already shown.
     */
    private void showCards() {
        int count = Math.min(mOption.mDisplayViewCount, mBinders.size());
        for (int i = 0; i < count; i++) {
            SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder = mBinders.get(i);
            if (binder.mFrame == null) {
                bindCard(binder, i);
            }
            binder.mFrame.setScaleX(1 - i * mDecor.mRelativeScale);
            binder.mFrame.setScaleY(1 - i * mDecor.mRelativeScale);
        }
    }

    private void bindCard(SwipeViewBinder<Object, FrameView, SwipeOption, SwipeDecor> binder, int position) {
        FrameView frame = new FrameView(getContext());
        LayoutInflater.from(getContext()).inflate(binder.getLayoutId(), frame, true);
        frame.mInMsg = addMessage(frame, mDecor.mSwipeInMsgLayoutId, mDecor.mSwipeInMsgGravity);
        frame.mOutMsg = addMessage(frame, mDecor.mSwipeOutMsgLayoutId, mDecor.mSwipeOutMsgGravity);
        LayoutParams params = new LayoutParams(mDecor.mViewWidth > 0 ? mDecor.mViewWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                mDecor.mViewHeight > 0 ? mDecor.mViewHeight : ViewGroup.LayoutParams.MATCH_PARENT, mDecor.mViewGravity);
        params.topMargin = mDecor.mPaddingTop;
        addView(frame, 0, params);
        binder.mFrame = frame;

        Object resolver = binder.getResolver();
        binder.bindViews(resolver, frame);
        binder.bindSwipeView(frame);
        binder.bindClick(resolver, frame);
        binder.bindLongClick(resolver, frame);
        binder.bindViewPosition(resolver, position);
        binder.resolveView(resolver);
    }

    private static View addMessage(FrameView frame, int layoutId, int gravity) {
        if (layoutId == 0) {
            return null;
        }
        View message = LayoutInflater.from(frame.getContext()).inflate(layoutId, frame, false);
        message.setVisibility(GONE);
        frame.addView(message, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return message;
    }

    private boolean isTop(FrameView frame) {
        return !mBinders.isEmpty() && mBinders.get(0).mFrame == frame;
    }

    /**
     * Moves and tilts the top card; past the message distance it shows the swipe-in (right) or
     * swipe-out (left) message and reports that state once.
     */
    void onDrag(FrameView frame, float dx, float dy) {
        frame.setTranslationX(dx);
        frame.setTranslationY(dy);
        frame.setRotation(mDecor.mSwipeRotationAngle * dx / Math.max(1, frame.getWidth()));
        int state = dx > mDecor.mSwipeDistToDisplayMsg ? 1 : -dx > mDecor.mSwipeDistToDisplayMsg ? -1 : 0;
        if (state != frame.mState) {
            setState(frame, state);
            if (state == 1) {
                mBinders.get(0).bindSwipeInState();
            } else if (state == -1) {
                mBinders.get(0).bindSwipeOutState();
            }
        }
    }

    private static void setState(FrameView frame, int state) {
        frame.mState = state;
        if (frame.mInMsg != null) {
            frame.mInMsg.setVisibility(state == 1 ? VISIBLE : GONE);
        }
        if (frame.mOutMsg != null) {
            frame.mOutMsg.setVisibility(state == -1 ? VISIBLE : GONE);
        }
    }

    /**
     * A drag longer than the card width over the swipe distance factor swipes the card; a shorter
     * one puts it back and reports a cancel.
     */
    void onRelease(FrameView frame, float dx) {
        if (dx != 0 && Math.abs(dx) > frame.getWidth() / mOption.mWidthSwipeDistFactor) {
            doSwipe(dx > 0);
            return;
        }
        frame.setTranslationX(0);
        frame.setTranslationY(0);
        frame.setRotation(0);
        setState(frame, 0);
        mBinders.get(0).bindSwipeCancelState();
    }
}
