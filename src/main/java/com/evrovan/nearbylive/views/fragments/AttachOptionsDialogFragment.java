/*
 * Presents a fully expanded bottom sheet with three attachment choices and reports the chosen kind
 * to the caller. Each choice row carries a word as its tag. A tap stores that tag in result and
 * dismisses the sheet, and onDismiss then passes the tag to the callback. If the sheet closes
 * without a tap, result stays empty and the callback is not called.
 */
package com.evrovan.nearbylive.views.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.interfaces.DataCallback;

public class AttachOptionsDialogFragment  extends BottomSheetDialogFragment implements View.OnClickListener {

    public static AttachOptionsDialogFragment newInstance(DataCallback<String> callback)
    {
        AttachOptionsDialogFragment fragment = new AttachOptionsDialogFragment();
        // The callback is held only in this field and not in the arguments, so a sheet the system
        // recreates has none; onDismiss checks for null.
        fragment.callback = callback;
        return fragment;
    }

    private DataCallback<String> callback;

    private String result = "";

    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);
        View view = View.inflate(getContext(), R.layout.fragment_attach_options_dialog, null);
        dialog.setContentView(view);
        dialog.setTitle("Attach");
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) view.getParent());
        if(mBehavior != null)
        {
            // Skipping the collapsed state and forbidding hiding keep the sheet fully open until a
            // choice is tapped or dismiss is called.
            mBehavior.setSkipCollapsed(true);
            mBehavior.setHideable(false);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        RelativeLayout voiceMessage = view.findViewById(R.id.voice_message);
        voiceMessage.setTag("voice");
        voiceMessage.setOnClickListener(this);

        RelativeLayout videoMessage = view.findViewById(R.id.video_message);
        videoMessage.setTag("video");
        videoMessage.setOnClickListener(this);

        RelativeLayout photoMessage = view.findViewById(R.id.photo_message);
        photoMessage.setTag("photo");
        photoMessage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The tag becomes the value handed to the callback: voice, video or photo.
        result = v.getTag().toString();
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if(result.length() > 0)
        {
            if(callback != null)
            {
                callback.onData(result);
            }
        }
    }
}
