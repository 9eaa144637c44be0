/*
 * Base row for a chat message: each subclass inflates its own layout, then calls init here to find
 * the shared message text, photo and play button. setMessage stores the message and image id and
 * picks one of four displays: image, voice, video or plain text. It sets the matching visibility
 * and click handler, then calls onSetMessage so the subclass can draw its own parts, such as an
 * avatar. Click handlers open the image, voice or video activity with the id or URL taken from the
 * message.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.messaging.ConversationMessageEntity;
import com.evrovan.nearbylive.data.utils.ServerImages;
import com.evrovan.nearbylive.views.activities.ImageDialogActivity;
import com.evrovan.nearbylive.views.activities.VideoViewActivity;
import com.evrovan.nearbylive.views.activities.VoiceDialogActivity;

public abstract class ChatBaseView extends RelativeLayout {

    private ConversationMessageEntity messageEntity;
    private TextView msg;
    private SimpleDraweeView photo;
    private ImageButton playButton;

    public ConversationMessageEntity getMessageEntity() {
        return messageEntity;
    }

    public ChatBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ChatBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatBaseView(Context context) {
        super(context);
    }

    /**
     * Must run after the subclass has inflated its layout into this view, because the lookups
     * search this view's children and return null before that.
     */
    protected void init(){
        LinearLayout box = findViewById(R.id.msgbox);
        msg = findViewById(R.id.msg);
        photo = findViewById(R.id.photo);
        playButton = findViewById(R.id.play_button);
    }

    /**
     * Set by setMessage just before onSetMessage, which reads it; this class only stores it.
     */
    protected String imageId;
    public void setMessage(ConversationMessageEntity message, String imageId){
        messageEntity = message;
        this.imageId = imageId;

        // A non-empty image id makes this an image message whatever the text says.
        if(message.getImageID().length() > 0){
            String id = message.getImageID();
            photo.setImageURI(ServerImages.getImageUri(id, 200));
            photo.setVisibility(VISIBLE);
            photo.setOnClickListener(selected -> {
                //show a dialog for the image
                Intent intent = new Intent(getContext(), ImageDialogActivity.class);
                intent.putExtra("id", id);
                getContext().startActivity(intent);
            });
            // An image message shows only the picture; its text view and play button are hidden.
            msg.setVisibility(GONE);
            playButton.setVisibility(GONE);
        }else {
            msg.setVisibility(VISIBLE);
            photo.setVisibility(GONE);

            if (message.messageText.startsWith("VOICE MESSAGE: ")) {
                // The prefix is replaced, so 'VOICE MESSAGE: abc' yields the URL 'abc', which is
                // sent to the voice dialog under the key VMURL.
                String url = message.messageText.replace("VOICE MESSAGE: ", "");
                msg.setText("Voice Message");
                playButton.setVisibility(VISIBLE);
                playButton.setOnClickListener(view -> {
                    Intent intent = new Intent(getContext(), VoiceDialogActivity.class);
                    intent.putExtra("VMURL", url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                });
            } else if (message.messageText.startsWith("VIDEO MESSAGE: ")) {
                // Same scheme as voice: the rest of the text after the prefix is the URL, passed
                // under the key url.
                String url = message.messageText.replace("VIDEO MESSAGE: ", "");
                msg.setText("Video Message");
                playButton.setVisibility(VISIBLE);
                playButton.setOnClickListener(view -> {
                    Intent intent = new Intent(getContext(), VideoViewActivity.class);
                    intent.putExtra("url", url);
                    getContext().startActivity(intent);
                });
            } else {
                msg.setText(message.messageText);
                playButton.setVisibility(GONE);
            }
        }
        // Runs last, after every visibility and field above is set.
        onSetMessage();
    }

    protected abstract void onSetMessage();

}
