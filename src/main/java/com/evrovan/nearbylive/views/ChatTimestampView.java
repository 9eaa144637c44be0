/*
 * Chat row that shows a single line of time text, set through setTime.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.nearbylive.R;

public class ChatTimestampView extends RelativeLayout {

    private TextView timestamp;

    public ChatTimestampView(Context context) {
        super(context);
        init();
    }

    public ChatTimestampView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatTimestampView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ChatTimestampView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Private, so it runs once per constructor and cannot be overridden the way the chat message
     * rows override theirs.
     */
    private void init(){
        inflate(getContext(), R.layout.chat_timestamp, this);
        timestamp = findViewById(R.id.timestamp);
    }

    public void setTime(String text){
        // The text is shown as given and not formatted here; nothing happens if the lookup found
        // no view.
        if(timestamp != null) timestamp.setText(text);
    }

}
