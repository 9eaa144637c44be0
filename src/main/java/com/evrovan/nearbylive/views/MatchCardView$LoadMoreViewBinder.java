/*
 * Keeps all card binding from the plain card binder and adds a load-more hook that does nothing
 * here.
 */
package com.evrovan.nearbylive.views;

import com.mindorks.placeholderview.LoadMoreCallbackBinder;

public class MatchCardView$LoadMoreViewBinder extends MatchCardView$ViewBinder implements LoadMoreCallbackBinder<MatchCardView> {
    public MatchCardView$LoadMoreViewBinder(MatchCardView resolver) {
        super(resolver);
    }

    public void bindLoadMore(MatchCardView resolver) {
    }
}
