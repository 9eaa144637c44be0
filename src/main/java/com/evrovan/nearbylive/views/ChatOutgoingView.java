/*
 * Outgoing chat row with a circular avatar of the signed-in user and a sent or delivered tick. The
 * avatar comes from the current session's profile, not from the image id passed to setMessage, so
 * every row bound under the same session shows the same picture.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.utils.ServerImages;

public class ChatOutgoingView extends ChatBaseView implements ChatDeliveryStatusView {

    private SimpleDraweeView userPhoto;
    protected ImageView sent;
    protected ImageView delivered;

    public ChatOutgoingView(Context context) {
        super(context);
        init();
    }

    public ChatOutgoingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatOutgoingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ChatOutgoingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Falls back to an empty image id when there is no session, no profile or no display image,
     * and that empty id is still passed to ServerImages.
     */
    @Override
    protected void onSetMessage() {
        String imageId = "";
        if(Session.getHasSession() && Session.getCurrent().profile != null
                && Session.getCurrent().profile.displayImageID != null){
            imageId = Session.getCurrent().profile.displayImageID;
        }
        if(userPhoto != null) {
            //load image for user
            userPhoto.setImageURI(ServerImages.getImageUri(imageId, 120));
        }
    }

    @Override
    protected void init(){
        // Inflates before the lookups; super.init then finds the shared message views in the same
        // layout.
        inflate(getContext(), R.layout.chat_outgoing, this);
        userPhoto = findViewById(R.id.user_photo);
        userPhoto.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        sent = findViewById(R.id.sent);
        delivered = findViewById(R.id.delivered);
        super.init();
    }

    /**
     * Same mapping as the continued row: 1 shows only the sent tick, 2 only the delivered tick,
     * and anything else neither.
     */
    @Override
    public void setDeliveryStatus(int deliveryStatus) {
        // 1 = sent, 2 = delivered
        if(deliveryStatus == 1){
            sent.setVisibility(VISIBLE);
            delivered.setVisibility(GONE);
        }else if(deliveryStatus == 2){
            sent.setVisibility(GONE);
            delivered.setVisibility(VISIBLE);
        }else{
            sent.setVisibility(GONE);
            delivered.setVisibility(GONE);
        }
    }
}
