/*
 * Compound view that inflates image_button and fills its image and text children. Each constructor
 * resolves a label and a drawable, either from fixed defaults or from the android:text and
 * android:src XML attributes, then passes them to init.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrovan.nearbylive.R;

public class ImageButtonView extends RelativeLayout {

    /**
     * When built from code, the view uses the placeholder label Test and the reply_gray drawable.
     */
    public ImageButtonView(Context context) {
        super(context);

        init("Test", ContextCompat.getDrawable(context, R.drawable.reply_gray));
    }

    public ImageButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Styleable index 1 holds the label, index 0 the image resource.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageButtonView, 0, 0);
        // If android:text is missing, the label is null, which TextView shows as empty text.
        String txt = a.getString(R.styleable.ImageButtonView_android_text);
        // If android:src is missing, the reply_gray resource id is used instead.
        Drawable drawable = ContextCompat.getDrawable(getContext(), a.getResourceId(R.styleable.ImageButtonView_android_src, R.drawable.reply_gray));
        // Recycled only after both values are read, because a recycled TypedArray must not be used
        // again.
        a.recycle();

        init(txt, drawable);
    }

    public ImageButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Passes defStyleAttr so a theme style can supply the text or src when the XML leaves them
        // out.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageButtonView, defStyleAttr, 0);
        String txt = a.getString(R.styleable.ImageButtonView_android_text);
        Drawable drawable = ContextCompat.getDrawable(getContext(), a.getResourceId(R.styleable.ImageButtonView_android_src, R.drawable.reply_gray));
        a.recycle();

        init(txt, drawable);
    }

    public ImageButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Also passes defStyleRes, which is used when the theme attribute gives no style.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageButtonView, defStyleAttr, defStyleRes);
        String txt = a.getString(R.styleable.ImageButtonView_android_text);
        Drawable drawable = ContextCompat.getDrawable(getContext(), a.getResourceId(R.styleable.ImageButtonView_android_src, R.drawable.reply_gray));
        a.recycle();

        init(txt, drawable);
    }

    private void init(String txt, Drawable drawable) {
        inflate(getContext(), R.layout.image_button, this);

        ImageView img = findViewById(R.id.img);
        // If no drawable resolves, the image set in the layout stays in place.
        if (drawable != null)
            img.setImageDrawable(drawable);

        TextView txtView = findViewById(R.id.txt);
        txtView.setText(txt);

    }

}
