/*
 * Runs the bottom sheet for writing a stream post, or a comment on a post when a positive parent
 * post id is given. An attachment comes either from the photo picker or from the Gfycat picker.
 * Both upload it through Image.uploadImage and keep the returned id in post_image_id; a Gfycat
 * choice also keeps its URL. The send button passes the text, with any Gfycat URL in front, and
 * the image id to Stream.postComment or Stream.post. On dismiss, a successful send makes the
 * parent refresh. setupDialog assigns every view, so it must run before the pickers or the button
 * are used.
 */
package com.evrovan.nearbylive.views.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gfycat.core.FeedIdentifier;
import com.gfycat.core.gfycatapi.pojo.Gfycat;
import com.gfycat.picker.GfycatPickerFragment;
import com.gfycat.picker.OnGfycatSelectedListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Image;
import com.evrovan.nearbylive.data.models.Stream;
import com.evrovan.nearbylive.data.utils.ServerImages;

import java.io.File;
import java.util.List;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class ComposeStreamPostDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener, OnGfycatSelectedListener {

    /**
     * This callback receives a new Object on every dismiss, whether or not anything was sent.
     */
    public void setDismissCallback(DataCallback dismissCallback)
    {
        this._dismissCallback = dismissCallback;
    }

    private DataCallback<Boolean> _callback;
    private DataCallback _dismissCallback;

    /**
     * parent and the callback live only in fields, so a sheet recreated by the system neither
     * refreshes its parent nor reports success.
     */
    public static ComposeStreamPostDialogFragment newInstance(Refreshable parent, int parentPostId, String group_id, DataCallback<Boolean> callback)
    {

        ComposeStreamPostDialogFragment fragment = new ComposeStreamPostDialogFragment();
        fragment.parent = parent;
        fragment.parentPostId = parentPostId;
        fragment.group_id = group_id;
        fragment._callback = callback;
        // Kept in the arguments too, so a sheet the system recreates still comments on its post or
        // posts to its group.
        Bundle args = new Bundle();
        args.putInt("parentPostId", parentPostId);
        args.putString("group_id", group_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reading the ids back restores them after recreation. The default of -1 means no parent
        // post, so the sheet makes a post rather than a comment.
        parentPostId = getArguments().getInt("parentPostId", -1);
        group_id = getArguments().getString("group_id");
    }

    private Refreshable parent;
    private SimpleDraweeView newPostPicture;
    private EditText new_post_text;
    private Button btn;
    private RelativeLayout imageContainer;
    private ProgressWheel progressWheel;

    /**
     * Both request codes get the same handling in onRequestPermissionsResult.
     */
    final int READ_IMAGES_PERMISSION_REQUEST = 3;
    final int CAMERA_PERMISSIONS_REQUEST = 4;

    /**
     * An empty post_image_id means no image is sent. gfycat_image_url holds the chosen Gfycat URL,
     * which goes in front of the text on send.
     */
    private String post_image_id = "";
    private String gfycat_image_url = "";
    private GfycatDialogFragment gfycatDialogFragment;

    private String group_id = "";

    /**
     * Set only after the server accepts the post or comment; onDismiss refreshes the parent only
     * when this is true.
     */
    private boolean isCreated = false;

    private int parentPostId = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("ComposeStreamPost", "onActivityResult");
        // EasyImage reads the picker's result and reports it through one of the three callbacks
        // below. The type given when the chooser was opened comes back as type.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback()
        {

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type)
            {
                // A failed pick clears both attachment values, so a send carries no image. It also
                // re-enables the text field that a photo comment may have disabled.
                post_image_id = "";
                gfycat_image_url = "";
                // newPostPicture is null until setupDialog runs. The views are assigned together,
                // so one check covers all of them.
                if(newPostPicture != null)
                {
                    newPostPicture.setVisibility(View.GONE);
                    imageContainer.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.GONE);
                    new_post_text.setEnabled(true);
                }
                if(getView() != null)
                    Snackbar.make(getView(), "Image upload failed.", Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onImagesPicked(List<File> list, EasyImage.ImageSource source, int type)
            {

                // Only picks from the chooser opened by ShowImagePicker, which passes this same
                // type, are handled. Only the first file is uploaded.
                if(type == COMPOSE_STREAM_POST_DIALOG_FRAGMENT)
                {
                    // The spinner shows while the upload runs; the preview stays hidden until an
                    // id comes back.
                    imageContainer.setVisibility(View.VISIBLE);
                    newPostPicture.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);
                    Image.uploadImage(new DataCallback<String>() {
                        @Override
                        public void onData(String imageId) {
                            if(getActivity() != null) {
                                // Views are changed through runOnUiThread. If the fragment has no
                                // activity by then, the reply is dropped.
                                getActivity().runOnUiThread(()->{
                                    Log.i("ComposeStreamPost", "ImageID: " + imageId);
                                    post_image_id = imageId;
                                    // A photo replaces any Gfycat choice, so the Gfycat URL is
                                    // cleared and not sent with the text.
                                    gfycat_image_url = "";
                                    if (newPostPicture != null) {
                                        imageContainer.setVisibility(View.VISIBLE);
                                        progressWheel.setVisibility(View.GONE);
                                        newPostPicture.setVisibility(View.VISIBLE);
                                        newPostPicture.setImageURI(ServerImages.getImageUri(imageId, 120));
                                        // For a comment, the typed text is cleared and the field
                                        // disabled, so a photo comment is sent with empty text.
                                        if(parentPostId > 0)
                                        {
                                            new_post_text.setText("");
                                            new_post_text.setEnabled(false);
                                            new_post_text.setHint("Note: No text allowed with photo comment.");
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError() {

                            if(getActivity() != null) {
                                getActivity().runOnUiThread(()-> {
                                    post_image_id = "";
                                    if (newPostPicture != null)
                                    {
                                        newPostPicture.setVisibility(View.GONE);
                                        imageContainer.setVisibility(View.GONE);
                                        progressWheel.setVisibility(View.GONE);
                                    }
                                    if(getView()!= null)
                                        Snackbar.make(getView(), "Image upload failed.", Snackbar.LENGTH_SHORT).show();
                                });
                            }

                        }
                    }, list.get(0).getPath());
                }
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // Cancelling the picker drops any attachment already chosen, photo or Gfycat, and
                // unlocks the text field.
                post_image_id = "";
                gfycat_image_url = "";
                if(newPostPicture != null)
                {
                    newPostPicture.setVisibility(View.GONE);
                    imageContainer.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.GONE);
                    new_post_text.setEnabled(true);
                }
                super.onCanceled(source, type);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode)
        {
            case READ_IMAGES_PERMISSION_REQUEST:
            // ShowImagePicker rechecks both permissions and asks again if either is still missing,
            // so it is called only when every requested permission was granted.
            case CAMERA_PERMISSIONS_REQUEST:

                if (BaseFragment.allGranted(grantResults))
                {
                    ShowImagePicker();
                }
                break;

        }
    }

    private void ShowImagePicker()
    {
        Log.i("StreamPost", "ShowImagePicker()");
        // The chooser opens only when both storage writing and camera are already granted.
        // Otherwise both are requested together, and the answer arrives in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            //If permission is granted
            Log.i("StreamPost", "ShowImagePicker().EasyImage.Open");
            EasyImage.openChooserWithGallery(this, "Select photo", COMPOSE_STREAM_POST_DIALOG_FRAGMENT);

        }
        else
        {
            Log.i("StreamPost", "ShowImagePicker().RequestPermissions");
            //Request permission if it is denied
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, CAMERA_PERMISSIONS_REQUEST);
        }
    }

    /**
     * Passed to EasyImage as the picker type and checked again in onImagesPicked to recognise this
     * fragment's picks.
     */
    private final int COMPOSE_STREAM_POST_DIALOG_FRAGMENT = 456;

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.button)
        {
            // The button is disabled so a second tap cannot send twice. Only the error callbacks
            // enable it again; success dismisses the sheet.
            btn.setEnabled(false);
            String txt = "";
            // With Gfycat URL U and typed text hi, the sent text is U, two newlines, then hi.
            // Without a Gfycat it is just the typed text.
            if(gfycat_image_url != null && gfycat_image_url.length() > 0)
            {
                txt = gfycat_image_url + "\n\n";
            }
            txt += new_post_text.getText().toString();
            // A positive parentPostId sends a comment on that post. Zero or -1 sends a new post to
            // group_id.
            if(parentPostId > 0)
            {
                Stream.postComment(new DataCallback<Void>() {
                    @Override
                    public void onData(Void data) {
                        // Any exception thrown here, including one from dismiss, is dropped.
                        try
                        {
                            isCreated = true;
                            // Only the comment path reports success through _callback; a new post
                            // relies on the parent refresh in onDismiss.
                            if(_callback != null)
                                _callback.onData(true);
                            dismiss();
                        }
                        catch (Exception ignored)
                        {

                        }
                    }

                    @Override
                    public void onError() {
                        try
                        {
                            if(btn != null)
                                btn.setEnabled(true);
                            if(getActivity() != null) {
                                Toast.makeText(getActivity(), "Unable to create comment.", Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch(Exception ignored)
                        {

                        }
                    }
                }, parentPostId, txt, post_image_id);
            }
            else {
                Stream.post(new DataCallback<Void>() {
                    @Override
                    public void onData(Void data) {
                        try
                        {
                            isCreated = true;
                            dismiss();
                        }
                        catch (Exception ignored)
                        {

                        }
                    }

                    @Override
                    public void onError() {
                        try {
                            if (btn != null)
                                btn.setEnabled(true);
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Unable to create post.", Toast.LENGTH_SHORT).show();
                        }
                        catch(Exception ignored){

                        }
                    }
                }, txt, post_image_id, group_id);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // toggleSoftInput flips the keyboard's state, so it is called only while the input method
        // is active, to hide the keyboard rather than show it.
        InputMethodManager imm = (InputMethodManager) new_post_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onDismiss(dialog);
        // The parent is refreshed only after a successful send, so its list can show the new post
        // or comment.
        if(isCreated)
        {
            if(parent != null)
                parent.refresh();
        }

        if(_dismissCallback != null)
        {
            _dismissCallback.onData(new Object());
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        View view = View.inflate(getContext(), R.layout.fragment_compose_stream_post_dialog, null);
        dialog.setContentView(view);
        // Resizing the window for the keyboard keeps the text field and send button above it while
        // typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        imageContainer = view.findViewById(R.id.image_container);
        progressWheel = view.findViewById(R.id.progressBar);
        newPostPicture = view.findViewById(R.id.new_post_picture);
        view.findViewById(R.id.imageView_choose).setOnClickListener((v)->
        {
            ShowImagePicker();
        });
        new_post_text = view.findViewById(R.id.new_post_text);
        ImageButton gfycatBtn = view.findViewById(R.id.gfycat_button);
        gfycatBtn.setOnClickListener((v)->
        {
            GfycatPickerFragment pickerFragment = new GfycatPickerFragment();
            // This fragment listens for the choice, so onGfycatSelected runs when a Gfycat is
            // picked.
            pickerFragment.addOnGfycatSelectedListener(this);

            gfycatDialogFragment = GfycatDialogFragment.newInstance(pickerFragment);
            // The picker is shown through the activity's fragment manager, so it is not a child of
            // this sheet.
            gfycatDialogFragment.show(getActivity().getSupportFragmentManager(), "gfycat_dialog");
        });
        btn = view.findViewById(R.id.button);
        btn.setOnClickListener(this);

        // Comments get their own title and no Gfycat button, so a comment's attachment can come
        // only from the photo picker.
        if(parentPostId > 0)
        {
            dialog.setTitle("New Comment");
            gfycatBtn.setVisibility(View.GONE);
        }
        else
        {
            dialog.setTitle("New Post");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The style must be set before super.onCreateDialog builds the dialog, or it would not
        // apply.
        setStyle(BottomSheetDialogFragment.STYLE_NO_FRAME, R.style.DialogStyle);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Expanding in the show listener, once the design_bottom_sheet container exists, opens the
        // sheet fully rather than at its peek height.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }

    @Override
    public void onGfycatSelected(@NonNull FeedIdentifier feedIdentifier, @NonNull Gfycat gfycat, int i)
    {
        if(gfycatDialogFragment != null)
            gfycatDialogFragment.dismiss();

        // The URL is kept to go in front of the text. The Gfycat is also uploaded, and the
        // returned id is stored in post_image_id and shown as the preview.
        gfycat_image_url = gfycat.getGif2mbUrl();
        imageContainer.setVisibility(View.VISIBLE);
        newPostPicture.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        Image.uploadImage(new DataCallback<String>() {
            @Override
            public void onData(String imageId) {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(()->{
                        Log.i("ComposeStreamPost", "ImageID: " + imageId);
                        post_image_id = imageId;
                        if (newPostPicture != null) {
                            imageContainer.setVisibility(View.VISIBLE);
                            progressWheel.setVisibility(View.GONE);
                            newPostPicture.setVisibility(View.VISIBLE);
                            newPostPicture.setImageURI(ServerImages.getImageUri(imageId, 120));
                        }
                    });
                }
            }

            @Override
            public void onError() {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(()-> {
                        // A failed upload clears both values, so the send carries neither the URL
                        // nor an image.
                        post_image_id = "";
                        gfycat_image_url = "";
                        if (newPostPicture != null)
                        {
                            newPostPicture.setVisibility(View.GONE);
                            imageContainer.setVisibility(View.GONE);
                            progressWheel.setVisibility(View.GONE);
                        }
                        if(getView()!= null)
                            Snackbar.make(getView(), "Image upload failed.", Snackbar.LENGTH_SHORT).show();
                    });
                }
            }
        }, gfycat);
    }
}
