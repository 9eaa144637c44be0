/*
 * Holds one profile shown as a swipe card and reacts to the calls its binders make. A binder fills
 * the four view fields first, then onResolved shows the profile image, the name with age, and the
 * distance. Swiping in or out calls Resolve with liked set to true or false. Resolve logs the
 * choice and submits it, and the outcome reaches the Callback. A tap on the image opens the
 * profile screen.
 */
package com.evrovan.nearbylive.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.NearbyApplication;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.People;
import com.evrovan.nearbylive.data.utils.ServerImages;
import com.evrovan.nearbylive.views.activities.ViewProfileActivity;

public class MatchCardView {

    /**
     * These fields are package-private so the binders in this package can assign and clear them.
     */
    SimpleDraweeView profileImageView;

    TextView nameAgeTxt;

    TextView locationNameTxt;

    View mSwipeView;

    private Context mContext;
    private ProfileEntity mProfile;
    private Point mCardViewHolderSize;
    private Callback mCallback;

    public ProfileEntity getProfile() {
        return mProfile;
    }

    public interface Callback {
        void onMatch(String profileId, String imageId);
        void onCardShown();
    }

    /**
     * Logs a "swipe" event whose action is "liked" or "pass", then submits the decision for this
     * profile. A match passes the profile and image ids to onMatch; no match calls onCardShown. A
     * failed request is reported to the user.
     */
    public void Resolve(boolean liked) {

        Bundle bundle = new Bundle();
        bundle.putString("action", liked ? "liked" : "pass");
        // The event is logged before the request is sent, so it is recorded even when saving
        // fails.
        NearbyApplication.getTracker().logEvent("swipe", bundle);

        People.resolveMatch(new DataCallback<Boolean>() {
            @Override
            public void onData(Boolean matched) {

                if (matched) {
                    mCallback.onMatch(mProfile.deviceProfileID, mProfile.displayImageID);
                } else {
                    mCallback.onCardShown();
                }

            }

            @Override
            public void onError() {
                Toast.makeText(mContext, "Unable to save your choice.", Toast.LENGTH_SHORT).show();
            }
        }, mProfile.deviceProfileID, liked);
    }

    public MatchCardView(Context context, ProfileEntity profile, Callback callback) {
        mContext = context;
        mProfile = profile;
        mCallback = callback;
    }

    public void onResolved(){
        // This needs bindViews, and bindSwipeView for the frame, to have run first; until then
        // these fields are null.
        profileImageView.setImageURI(ServerImages.getImageUri(mProfile.displayImageID, 400));
        // The text is the display name, a comma and a space, then the age.
        nameAgeTxt.setText(mProfile.displayName + ", " + mProfile.getAge());
        locationNameTxt.setText(mProfile.getDistance());

        // Resets the frame to full opacity, the same reset a cancelled swipe does.
        mSwipeView.setAlpha(1.0f);
    }

    public void onClick(){
        Intent i = new Intent(mContext, ViewProfileActivity.class);
        // The profile id is the only extra, passed under the key "profileId".
        i.putExtra("profileId", mProfile.deviceProfileID);
        mContext.startActivity(i);
    }

    public void onSwipeOutState(){
        Resolve(false);
    }

    public void onSwipeCancelState(){
        Log.d("DEBUG", "onSwipeCancelState");

        mSwipeView.setAlpha(1.0f);
    }

    public void onSwipeInState(){

        Resolve(true);

    }

}
