/*
 * Clickable text span that sends a link string to an in-app screen or to the browser. The public
 * text field holds the link, and a click passes it to handleLinkClicked. That method checks
 * prefixes in order: post links open the post viewer with a numeric id, voice links open the voice
 * dialog, and user links open a profile. Any other http link is sent out as a view intent.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evrovan.nearbylive.views.activities.ViewProfileActivity;
import com.evrovan.nearbylive.views.activities.ViewStreamPostActivity;
import com.evrovan.nearbylive.views.activities.VoiceDialogActivity;

public class InternalURLSpan extends ClickableSpan {

    /**
     * Must be set before the span is clicked, because onClick passes it on without a check.
     */
    public String  text;
    private Context context;
    /**
     * When true, post and profile launches add FLAG_ACTIVITY_NEW_TASK. Voice and browser launches
     * add that flag in every case.
     */
    private boolean flag_new_task;

    public InternalURLSpan(Context context, boolean flag_new_task) {
        this.context = context;
        this.flag_new_task = flag_new_task;
    }

    @Override
    public void onClick(View widget) {
        handleLinkClicked(text);
    }

    public void handleLinkClicked(String url) {
        // Strings that do not begin with http are ignored, and nothing opens.
        if(url.startsWith("http") || url.startsWith("https")) {
            if(url.startsWith("http://www.streamsite.example/post/") || url.startsWith("https://www.streamsite.example/post/")) {
                // The id is the text after the last slash in the first space-separated token. For
                // example, a link ending in /post/42 followed by more words gives 42.
                String[] parts = url.split(" ");
                if(parts.length > 0) {
                    String id = parts[0].substring(parts[0].lastIndexOf("/")+1, parts[0].length());
                    // A non-numeric id makes parseInt throw, and the empty catch swallows it, so
                    // nothing opens.
                    try {
                        Intent i = new Intent(context, ViewStreamPostActivity.class);
                        i.putExtra("postId", Integer.parseInt(id));
                        if(flag_new_task){
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(i);
                    } catch (Exception ex) {}
                }
            } else if(url.startsWith("http://www.streamsite.example/v/") || url.startsWith("https://www.streamsite.example/v/")) {
                Intent i = new Intent(context, VoiceDialogActivity.class);
                // The whole string, including anything after a space, goes into the VMURL extra.
                i.putExtra("VMURL", url);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if(url.startsWith("http://www.streamsite.example/user") || url.startsWith("https://www.streamsite.example/user")) {
                String[] parts = url.split(" ");
                if(parts.length > 0) {
                    String id = parts[0].substring(parts[0].lastIndexOf("/")+1, parts[0].length());
                    try {
                        Intent i = new Intent(context, ViewProfileActivity.class);
                        i.putExtra("profileId", id);
                        if(flag_new_task){
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(i);
                    } catch (Exception ex) {}
                }
            } else {
                // Links to other paths or hosts go to whatever app handles ACTION_VIEW for that
                // URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browserIntent);
            }
        }
    }
}
