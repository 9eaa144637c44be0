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
        setPaintFlags(getPaintFlags());
    }

    public LinkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintFlags(getPaintFlags());
    }

    public LinkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPaintFlags(getPaintFlags());
    }

    @Override
    public int getPaintFlags()
    {
        int flags = super.getPaintFlags();
        // The underline flag is OR'd onto the flags the superclass reports, keeping the other flags.
        // The constructors hand these flags to the text paint, so the text is drawn underlined.
        flags |= Paint.UNDERLINE_TEXT_FLAG;
        return flags;
    }
}
