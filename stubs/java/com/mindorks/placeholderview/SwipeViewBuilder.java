// Stand-in for PlaceHolderView's SwipeViewBuilder (library not served): sets the options of one SwipePlaceHolderView.
package com.mindorks.placeholderview;

public class SwipeViewBuilder {
    private final SwipePlaceHolderView mView;

    SwipeViewBuilder(SwipePlaceHolderView view) {
        mView = view;
    }

    /**
     * This stand-in has one kind of stack and no undo, so the type and the undo flag change nothing.
     */
    public SwipeViewBuilder setSwipeType(int swipeType) {
        return this;
    }

    public SwipeViewBuilder setIsUndoEnabled(boolean undoEnabled) {
        return this;
    }

    public SwipeViewBuilder setDisplayViewCount(int count) {
        mView.mOption.mDisplayViewCount = count;
        return this;
    }

    /**
     * A card is swiped away once dragged further than its width divided by this factor.
     */
    public SwipeViewBuilder setWidthSwipeDistFactor(float factor) {
        mView.mOption.mWidthSwipeDistFactor = factor;
        return this;
    }

    public SwipeViewBuilder setSwipeDecor(SwipeDecor decor) {
        mView.mDecor = decor;
        return this;
    }
}
