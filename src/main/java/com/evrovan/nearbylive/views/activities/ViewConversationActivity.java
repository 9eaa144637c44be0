/*
 * Opens a conversation by passing a profile id and an image id from the intent to a
 * ViewConversationFragment in the container. Both ids are written to the saved state bundle. On
 * restore they are read back, and a new fragment built from them replaces the current one.
 */
package com.evrovan.nearbylive.views.activities;

import android.content.Intent;
import android.os.Bundle;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.fragments.ViewConversationFragment;

@SuppressWarnings({"WeakerAccess", "CanBeFinal"})
public class ViewConversationActivity extends BaseActivity
{
    // These key values match the literal saved state keys below and the extras that
    // ViewProfileActivity puts when it starts this activity.
    public static final String PROFILE_ID = "profileId";
    public static final String IMAGE_ID   = "imageId";

    // Each instance keeps its own ids, so a later launch cannot change what this one saves.
    private String profileId;
    private String imageId;

    private ViewConversationFragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_conversation);

        Intent intent = getIntent();

        // Either id is null when its extra is absent; the fragment receives them unchanged.
        profileId = intent.getStringExtra(PROFILE_ID);
        imageId = intent.getStringExtra(IMAGE_ID);

        fragment = ViewConversationFragment.newInstance(profileId, imageId);

        getSupportFragmentManager().beginTransaction()
          .replace(R.id.container, fragment)
          .commit();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Runs after onCreate, so the fragment created there is replaced. A missing key yields a
        // null id.
        profileId = savedInstanceState.getString("profileId");
        imageId = savedInstanceState.getString("imageId");

        fragment = ViewConversationFragment.newInstance(profileId, imageId);

        getSupportFragmentManager().beginTransaction()
          .replace(R.id.container, fragment)
          .commit();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putString("profileId", profileId);
        savedInstanceState.putString("imageId", imageId);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
