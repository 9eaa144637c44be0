/*
 * Binds the match card layout to a MatchCardView in a list that does not swipe. It finds the image
 * and two text views, makes taps on the image open the profile, and calls onResolved to fill the
 * views. The load-more binder extends this class unchanged. unbind clears the card's view fields
 * and the binder's resolvers.
 */
package com.evrovan.nearbylive.views;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mindorks.placeholderview.ViewBinder;
import com.evrovan.nearbylive.R;

public class MatchCardView$ViewBinder extends ViewBinder<MatchCardView, View> {
    public MatchCardView$ViewBinder(MatchCardView resolver) {
        super(resolver, R.layout.match_card_view, true);
    }

    protected void bindViews(MatchCardView resolver, View itemView) {
        resolver.profileImageView = (SimpleDraweeView) itemView.findViewById(R.id.profileImageView);
        resolver.nameAgeTxt = (TextView) itemView.findViewById(R.id.nameAgeTxt);
        resolver.locationNameTxt = (TextView) itemView.findViewById(R.id.locationNameTxt);
    }

    protected void bindLongClick(MatchCardView resolver, View itemView) {
    }

    protected void bindClick(MatchCardView resolver, View itemView) {
        itemView.findViewById(R.id.profileImageView).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // The listener calls the card that was passed to bindClick, so each bound item
                // opens its own profile.
                resolver.onClick();
            }
        });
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
        // Nothing is released unless the resolver is still set and the binder is nullable.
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
