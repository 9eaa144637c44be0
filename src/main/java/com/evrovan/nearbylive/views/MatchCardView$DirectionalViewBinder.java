/*
 * Binds the match card layout to a MatchCardView in a directional swipe deck. It copies the card's
 * image and two text views into the card object and stores the swipe frame on it, then resolveView
 * asks the card to fill those views. Swipe-in and swipe-out go to the card's like and pass
 * handlers, and a cancelled swipe goes to its cancel handler. The direction, touch, head and
 * position hooks are empty, so those events never reach the card. unbind releases the references
 * this binder wrote.
 */
package com.evrovan.nearbylive.views;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipeDirection;
import com.mindorks.placeholderview.SwipeDirectionalView;
import com.mindorks.placeholderview.SwipeDirectionalViewBinder;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.evrovan.nearbylive.R;

public class MatchCardView$DirectionalViewBinder extends SwipeDirectionalViewBinder<MatchCardView, SwipePlaceHolderView.FrameView, SwipeDirectionalView.SwipeDirectionalOption, SwipeDecor> {
    public MatchCardView$DirectionalViewBinder(MatchCardView resolver) {
        super(resolver, R.layout.match_card_view, true);
    }

    protected void bindViews(MatchCardView resolver, SwipePlaceHolderView.FrameView itemView) {
        // These lookups must run before resolveView, because onResolved writes into all three
        // fields.
        resolver.profileImageView = (SimpleDraweeView) itemView.findViewById(R.id.profileImageView);
        resolver.nameAgeTxt = (TextView) itemView.findViewById(R.id.nameAgeTxt);
        resolver.locationNameTxt = (TextView) itemView.findViewById(R.id.locationNameTxt);
    }

    /**
     * The card needs this frame in onResolved and onSwipeCancelState, which both set its alpha.
     */
    protected void bindSwipeView(SwipePlaceHolderView.FrameView swipeView) {
        ((MatchCardView)this.getResolver()).mSwipeView = swipeView;
    }

    protected void bindLongClick(MatchCardView resolver, SwipePlaceHolderView.FrameView itemView) {
    }

    protected void bindClick(MatchCardView resolver, SwipePlaceHolderView.FrameView itemView) {
        // Only the image gets this listener, so a tap on it opens the full profile screen.
        itemView.findViewById(R.id.profileImageView).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                resolver.onClick();
            }
        });
    }

    protected void bindSwipeHead(MatchCardView resolver) {
    }

    protected void bindSwipingDirection(SwipeDirection swipingDirection) {
    }

    protected void bindSwipeTouch(float x, float y, float dx, float dy) {
    }

    /**
     * Swipe-in counts as a like and swipe-out as a pass; both go through MatchCardView.Resolve,
     * which logs the choice and submits it.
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

    protected void bindSwipeInDirectional(SwipeDirection direction) {
    }

    protected void bindSwipeOutDirectional(SwipeDirection direction) {
    }

    protected void bindSwipeCancelState() {
        // A cancelled swipe does not call Resolve, so no decision is sent; the card only resets
        // its frame's opacity.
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
        // References are cleared only when the resolver is still set and the binder is nullable;
        // otherwise the card keeps its view references.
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
