/*
 * Binds the match card layout to a MatchCardView in an expandable list and makes a tap on the
 * whole item switch it between expanded and collapsed. bindViews fills the card's three view
 * fields, then resolveView lets the card populate them. The expand, collapse, position and unbind
 * hooks are empty, so unlike the other card binders this one clears none of the card's fields.
 */
package com.evrovan.nearbylive.views;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mindorks.placeholderview.ExpandableViewBinder;
import com.evrovan.nearbylive.R;

public class MatchCardView$ExpandableViewBinder extends ExpandableViewBinder<MatchCardView, View> {
    public MatchCardView$ExpandableViewBinder(MatchCardView resolver) {
        super(resolver, R.layout.match_card_view, true, false, false);
    }

    protected void bindViews(MatchCardView resolver, View itemView) {
        resolver.profileImageView = (SimpleDraweeView) itemView.findViewById(R.id.profileImageView);
        resolver.nameAgeTxt = (TextView) itemView.findViewById(R.id.nameAgeTxt);
        resolver.locationNameTxt = (TextView) itemView.findViewById(R.id.locationNameTxt);
    }

    protected void bindLongClick(MatchCardView resolver, View itemView) {
    }

    protected void bindClick(MatchCardView resolver, View itemView) {
        // The image has its own listener, which takes the tap, so tapping the image opens the
        // profile rather than toggling the item.
        itemView.findViewById(R.id.profileImageView).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                resolver.onClick();
            }
        });
    }

    protected void bindToggle(MatchCardView resolver, View itemView) {
        itemView.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // The state is read on each click, so taps alternate: a collapsed item expands,
                // and the next tap collapses it again.
                if (MatchCardView$ExpandableViewBinder.this.isExpanded()) {
                    MatchCardView$ExpandableViewBinder.this.collapse();
                } else {
                    MatchCardView$ExpandableViewBinder.this.expand();
                }

            }
        });
    }

    protected void bindExpand(MatchCardView resolver) {
    }

    protected void bindCollapse(MatchCardView resolver) {
    }

    protected void bindParentPosition(int parentPosition) {
    }

    protected void bindChildPosition(int childPosition) {
    }

    protected void bindViewPosition(MatchCardView resolver, int viewPosition) {
    }

    @Deprecated
    protected void bindAnimation(int animationType, int duration, View itemView) {
    }

    protected void resolveView(MatchCardView resolver) {
        // This runs after bindViews has filled the card's fields, which onResolved writes to.
        resolver.onResolved();
    }

    protected void recycleView() {
        MatchCardView resolver = (MatchCardView)this.getResolver();
    }

    @Deprecated
    protected void unbind() {
    }
}
