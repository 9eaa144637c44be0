/*
 * Incoming chat row with a circular sender avatar loaded from the image id given to setMessage.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.utils.ServerImages;

public class ChatIncomingView extends ChatBaseView {

    private SimpleDraweeView userPhoto;

    public ChatIncomingView(Context context) {
        super(context);
        init();
    }

    public ChatIncomingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatIncomingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ChatIncomingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Uses the imageId the base class stored just before calling this, at size 120; the base
     * message photo uses size 200.
     */
    @Override
    protected void onSetMessage() {
        //load image
        userPhoto.setImageURI(ServerImages.getImageUri(imageId, 120));
    }

    @Override
    protected void init(){
        // The avatar is found and rounded before super.init, which looks up the shared views in
        // the same inflated layout.
        inflate(getContext(), R.layout.chat_incoming, this);
        userPhoto = findViewById(R.id.user_photo);
        userPhoto.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        super.init();
    }
}
