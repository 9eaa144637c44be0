/*
 * FrameLayout whose height follows the width it is offered, so grid cells come out square.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GridViewItemLayout extends FrameLayout {

    public GridViewItemLayout(Context context) {
        super(context);
    }

    public GridViewItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With an exact width spec of 120px, both dimensions are measured against that spec, so the
     * cell measures 120 by 120.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for both dimensions so items stay square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
