// Stand-in for PlaceHolderView's ViewBinder (library not served): base of the card binders, holding the card and its layout.
package com.mindorks.placeholderview;

import android.view.View;

public abstract class ViewBinder<T, V extends View> {
    private T mResolver;
    private final int mLayoutId;
    private final boolean mNullable;

    public ViewBinder(T resolver, int layoutId, boolean nullable) {
        mResolver = resolver;
        mLayoutId = layoutId;
        mNullable = nullable;
    }

    protected T getResolver() {
        return mResolver;
    }

    protected void setResolver(T resolver) {
        mResolver = resolver;
    }

    /**
     * Cards move here without animation, so there is no animation resolver to keep.
     */
    protected void setAnimationResolver(Object animationResolver) {
    }

    protected boolean isNullable() {
        return mNullable;
    }

    int getLayoutId() {
        return mLayoutId;
    }

    protected abstract void bindViews(T resolver, V itemView);

    protected abstract void bindClick(T resolver, V itemView);

    protected abstract void bindLongClick(T resolver, V itemView);

    protected abstract void bindViewPosition(T resolver, int viewPosition);

    protected abstract void resolveView(T resolver);

    protected abstract void unbind();
}
