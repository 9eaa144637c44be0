/*
 * A LinearLayout measured with its width constraint used for the height as well, so it comes out
 * square.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {

    public SquareLinearLayout (final Context context) {
        super(context);
    }

    public SquareLinearLayout (final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLinearLayout (final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Example: an exact width of 300 px gives a height of 300 px, whatever height the parent
     * offered.
     */
    @Override
    public void onMeasure (final int widthMeasureSpec, final int heightMeasureSpec) {
        // Set a square layout.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
