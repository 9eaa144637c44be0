/*
 * Shows one stream post in a bottom sheet, fetched by the id passed to newInstance. onViewCreated
 * binds the views and asks Stream.getPost for the post. The callback hands the result to populate,
 * which fills the text and images and wires the report, feature and watch buttons. Until that
 * callback succeeds, post is null and those buttons have no click listeners, so each action works
 * on the fetched post.
 */
package com.evrovan.nearbylive.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.livestream.PostEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Stream;
import com.evrovan.nearbylive.data.utils.ServerImages;

public class StreamPostDialogFragment extends BottomSheetDialogFragment {

    private SimpleDraweeView photo;
    private TextView name;
    private TextView timestamp;
    private TextView text;
    private RelativeLayout postImageContainer;
    private SimpleDraweeView postImage;
    private TextView featured;
    private Button watchBtn;
    private Button reportBtn;
    private Button featureBtn;

    /**
     * Holds the fetched post once populate has run. The button handlers read and update it in
     * place.
     */
    PostEntity post;

    public static StreamPostDialogFragment newInstance(int postId) {
        StreamPostDialogFragment f = new StreamPostDialogFragment();

        Bundle b = new Bundle();
        b.putInt("postId", postId);

        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_dialog_stream_post, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        photo = view.findViewById(R.id.photo);
        name = view.findViewById(R.id.name);
        timestamp = view.findViewById(R.id.timestamp);
        text = view.findViewById(R.id.text);
        postImageContainer = view.findViewById(R.id.post_image_container);
        postImage = view.findViewById(R.id.post_image);
        featured = view.findViewById(R.id.featured);

        // A missing argument gives -1, which is still passed to the fetch.
        int postId = getArguments().getInt("postId", -1);

        watchBtn = view.findViewById(R.id.watchBtn);
        reportBtn = view.findViewById(R.id.reportBtn);
        featureBtn = view.findViewById(R.id.featureBtn);

        getDialog().setTitle("Post");
        // Keeps the soft keyboard hidden while the sheet is shown.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        Stream.getPost(new DataCallback<PostEntity>() {
            @Override
            public void onData(PostEntity data) {
                populate(data);
            }

            @Override
            public void onError() {

                if(getView() != null) {
                    // Checks for a view first, since the fragment may be gone by the time the
                    // request fails.
                    Snackbar.make(getView(), "Unable to retrieve this post.", Snackbar.LENGTH_SHORT).show();
                }
            }
        }, postId);

    }

    private void populate(PostEntity data) {

        post = data;

        name.setText(post.displayName);

        photo.setImageURI(ServerImages.getImageUri(post.displayImageId, 120));
        text.setText(post.postText);

        timestamp.setText(post.getTimestampString());

        // The attached image area appears only when imageID has more than three characters; for
        // example, an empty id hides both the container and the image.
        if(post.imageID.length() > 3) {

            postImageContainer.setVisibility(View.VISIBLE);
            postImage.setImageURI(ServerImages.getImageUri(post.imageID, 200));
            postImage.setVisibility(View.VISIBLE);

        } else {
            postImage.setVisibility(View.GONE);
            postImageContainer.setVisibility(View.GONE);
        }

        setupWatchBtn();
        // Each tap sends a report for the current post id. The snackbar calls are wrapped so that
        // a missing view does not throw out of the callback.
        reportBtn.setOnClickListener(v -> Stream.report(new DataCallback<PostEntity>() {
            @Override
            public void onData(PostEntity data) {
                try {
                    Snackbar.make(getView(), "Thank you for reporting this post.", Snackbar.LENGTH_LONG).show();
                } catch (Exception ex) {}
            }

            @Override
            public void onError() {
                try {
                    Snackbar.make(getView(), "Unable to report this post.", Snackbar.LENGTH_LONG).show();
                } catch (Exception ex) {}
            }
        }, Integer.toString(post.postID)));

        // An already featured post has its feature button disabled and the badge shown.
        if(post.featured) {
            featureBtn.setEnabled(false);
            featured.setVisibility(View.VISIBLE);
        }
        featureBtn.setOnClickListener(v -> {

            // Featuring needs at least one available point in the current session; with zero the
            // user only sees an explanation dialog.
            if(Session.getCurrent().points.AvailablePoints > 0) {

                new AlertDialog.Builder(getContext())
                    .setMessage("Are you sure you want to feature this post?  Doing so will cost you 1 Nearby point.")
                    .setPositiveButton("OK", (d, i) -> {
                        // On confirmation the request is sent and the local state is updated at
                        // once, without waiting for a result. With 1 point the session count drops
                        // to 0 and the button is disabled.
                        Stream.feature(Integer.toString(post.postID));
                        post.featured = true;
                        featureBtn.setEnabled(false);
                        featured.setVisibility(View.VISIBLE);
                        Session.getCurrent().points.AvailablePoints--;
                    })
                    .setNegativeButton("Cancel", null)
                    .create()
                    .show();

            } else {

                new AlertDialog.Builder(getContext())
                    .setMessage("Sorry, you need at least one Nearby point to feature this post.")
                    .setNegativeButton("OK", null)
                    .create()
                    .show();

            }


        });
    }

    /**
     * Re-binds the watch button to match post.isFollowing. On success the flag is flipped and this
     * method runs again, so the label and action toggle. On error it runs again with the unchanged
     * flag, leaving the button as it was. It requires post to be set.
     */
    final void setupWatchBtn() {

        if(post.isFollowing) {
            watchBtn.setText("UNWATCH");
            watchBtn.setOnClickListener(v -> Stream.unwatch(new DataCallback<PostEntity>() {
                @Override
                public void onData(PostEntity data) {
                    post.isFollowing = false;
                    setupWatchBtn();
                }

                @Override
                public void onError() {

                    setupWatchBtn();
                }
            }, post.postID));
        } else {
            watchBtn.setText("WATCH");
            watchBtn.setOnClickListener(v -> Stream.watch(new DataCallback<PostEntity>() {
                @Override
                public void onData(PostEntity data) {
                    post.isFollowing = true;
                    setupWatchBtn();
                }

                @Override
                public void onError() {

                    setupWatchBtn();
                }
            }, post.postID));
        }

    }
}
