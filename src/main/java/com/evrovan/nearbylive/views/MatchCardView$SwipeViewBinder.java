/*
 * Binds the match card layout to a MatchCardView in a plain swipe deck. It fills the card's view
 * fields and stores the swipe frame on it, then resolveView lets the card show the profile.
 * Swipe-in sends a like and swipe-out a pass through the card, and a cancelled swipe only restores
 * the card's opacity. Unlike the directional binder, it overrides no direction or touch hooks.
 */
package com.evrovan.nearbylive.views;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.SwipeViewBinder;
import com.evrovan.nearbylive.R;

public class MatchCardView$SwipeViewBinder extends SwipeViewBinder<MatchCardView, SwipePlaceHolderView.FrameView, SwipePlaceHolderView.SwipeOption, SwipeDecor> {
    public MatchCardView$SwipeViewBinder(MatchCardView resolver) {
        super(resolver, R.layout.match_card_view, true);
    }

    protected void bindViews(MatchCardView resolver, SwipePlaceHolderView.FrameView itemView) {
        resolver.profileImageView = (SimpleDraweeView) itemView.findViewById(R.id.profileImageView);
        resolver.nameAgeTxt = (TextView) itemView.findViewById(R.id.nameAgeTxt);
        resolver.locationNameTxt = (TextView) itemView.findViewById(R.id.locationNameTxt);
    }

    /**
     * onResolved and onSwipeCancelState both set this frame's alpha, so it must be stored before
     * either runs.
     */
    protected void bindSwipeView(SwipePlaceHolderView.FrameView swipeView) {
        ((MatchCardView)this.getResolver()).mSwipeView = swipeView;
    }

    protected void bindLongClick(MatchCardView resolver, SwipePlaceHolderView.FrameView itemView) {
    }

    protected void bindClick(MatchCardView resolver, SwipePlaceHolderView.FrameView itemView) {
        itemView.findViewById(R.id.profileImageView).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                resolver.onClick();
            }
        });
    }

    protected void bindSwipeHead(MatchCardView resolver) {
    }

    /**
     * Each of these calls Resolve once, with true for swipe-in and false for swipe-out; the empty
     * state hooks below add nothing more.
     */
    protected void bindSwipeIn(MatchCardView resolver) {
        resolver.onSwipeInState();
    }

    protected void bindSwipeOut(MatchCardView resolver) {
        resolver.onSwipeOutState();
    }

    protected void bindSwipeInState() {
    }

    protected void bindSwipeOutState() {
    }

    protected void bindSwipeCancelState() {
        // No decision is submitted for a cancelled swipe.
        this.getResolver().onSwipeCancelState();
    }

    protected void bindViewPosition(MatchCardView resolver, int viewPosition) {
    }

    protected void resolveView(MatchCardView resolver) {
        resolver.onResolved();
    }

    protected void recycleView() {
        MatchCardView resolver = (MatchCardView)this.getResolver();
    }

    protected void unbind() {
        MatchCardView resolver = (MatchCardView)this.getResolver();
        boolean isNullable = this.isNullable();
        // Clearing needs both a live resolver and a nullable binder; when it happens, the view and
        // frame references are dropped along with the binder's resolver and animation resolver.
        if (resolver != null && isNullable) {
            resolver.profileImageView = null;
            resolver.nameAgeTxt = null;
            resolver.locationNameTxt = null;
            resolver.mSwipeView = null;
            this.setResolver(null);
            this.setAnimationResolver(null);
        }

    }
}
