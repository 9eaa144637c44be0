/*
 * Incoming chat row for a follow-on message, using the chat_incoming_cont layout and no avatar.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.util.AttributeSet;

import com.evrovan.nearbylive.R;

public class ChatIncomingContinuedView extends ChatBaseView {

    public ChatIncomingContinuedView(Context context) {
        super(context);
        init();
    }

    public ChatIncomingContinuedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatIncomingContinuedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ChatIncomingContinuedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void init(){
        // Inflating first gives the base init the children it looks up by id.
        inflate(getContext(), R.layout.chat_incoming_cont, this);
        super.init();
    }

    @Override
    protected void onSetMessage() {

    }
}
