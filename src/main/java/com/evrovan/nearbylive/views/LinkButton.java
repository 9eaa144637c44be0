package com.evrovan.nearbylive.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button whose text is always drawn underlined.
 */
public class LinkButton extends AppCompatButton {

    public LinkButton(Context context) {
        super(context);
    }

    public LinkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getPaintFlags()
    {
        int flags = super.getPaintFlags();
        // The underline flag is OR'd onto the flags the superclass reports. This keeps other flags
        // and restores the underline even if setPaintFlags clears it.
        flags |= Paint.UNDERLINE_TEXT_FLAG;
        return flags;
    }
}
