// Stand-in for PlaceHolderView's ExpandableViewBinder (library not served): a binder that keeps an expanded flag.
package com.mindorks.placeholderview;

import android.view.View;

/**
 * Expand and collapse set the flag, then run the matching bind hook.
 */
public abstract class ExpandableViewBinder<T, V extends View> extends ViewBinder<T, V> {
    private boolean mExpanded;

    public ExpandableViewBinder(T resolver, int layoutId, boolean nullable, boolean expanded, boolean singleTop) {
        super(resolver, layoutId, nullable);
        mExpanded = expanded;
    }

    protected boolean isExpanded() {
        return mExpanded;
    }

    protected void expand() {
        mExpanded = true;
        bindExpand(getResolver());
    }

    protected void collapse() {
        mExpanded = false;
        bindCollapse(getResolver());
    }

    protected abstract void bindExpand(T resolver);

    protected abstract void bindCollapse(T resolver);
}
