/*
 * Hosts a SendGiftFragment for the profile id taken from the intent, placed in the container of
 * the conversation layout. The id is saved with instance state, and on restore a new fragment
 * built from it replaces the one in the container. allowInAppPurchase starts false and can be
 * changed only through its private setter.
 */
package com.evrovan.nearbylive.views.activities;

import android.content.Intent;
import android.os.Bundle;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.fragments.SendGiftFragment;

public class SendGiftActivity extends BaseActivity {
    /**
     * Key for the intent extra and also for the saved instance state.
     */
    public static final String PROFILE_ID = "profileId";
    /**
     * This screen's own profile id, from its intent or its saved state.
     */
    private String profileId;    

    private SendGiftFragment fragment = null;
    private boolean allowInAppPurchase =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_conversation);

        final Intent intent = getIntent();

        profileId = intent.getStringExtra(PROFILE_ID);        
        fragment = SendGiftFragment.newInstance(profileId);

        // This commit runs during onCreate, before any state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }


    @Override public void onRestoreInstanceState(Bundle savedInstanceState) {
        // getString returns null if the key is absent; the new fragment replaces the one committed
        // in onCreate.
        profileId = savedInstanceState.getString(PROFILE_ID);
        fragment = SendGiftFragment.newInstance(profileId);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the id so that onRestoreInstanceState can rebuild the fragment for the same
        // profile.
        savedInstanceState.putString(PROFILE_ID, profileId);
        super.onSaveInstanceState(savedInstanceState);
    }

    public boolean isAllowInAppPurchase() {
        return allowInAppPurchase;
    }

    private void setAllowInAppPurchase(boolean allowInAppPurchase) {
        this.allowInAppPurchase = allowInAppPurchase;
    }
}
