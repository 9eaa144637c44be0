/*
 * Outgoing chat row for a follow-on message, with no avatar, that shows a sent or delivered tick
 * through setDeliveryStatus.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrovan.nearbylive.R;

public class ChatOutgoingContinuedView extends ChatBaseView implements ChatDeliveryStatusView {

    protected ImageView sent;
    protected ImageView delivered;

    public ChatOutgoingContinuedView(Context context) {
        super(context);
        init();
    }

    public ChatOutgoingContinuedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatOutgoingContinuedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ChatOutgoingContinuedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void init(){
        // The tick views and the base views all come from this layout, so it is inflated before
        // any lookup.
        inflate(getContext(), R.layout.chat_outgoing_cont, this);
        sent = findViewById(R.id.sent);
        delivered = findViewById(R.id.delivered);
        super.init();
    }

    @Override
    protected void onSetMessage() {
    }

    /**
     * Exactly one tick shows for 1 or 2; any other value, such as 0 or 3, hides both. It relies on
     * init having set both fields.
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
