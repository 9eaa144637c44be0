// Stand-in for PlaceHolderView's LoadMoreCallbackBinder (library not served).
package com.mindorks.placeholderview;

public interface LoadMoreCallbackBinder<T> {
    void bindLoadMore(T resolver);
}
