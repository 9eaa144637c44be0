package com.evrovan.nearbylive.views.activities;

import android.content.Intent;
import android.os.Bundle;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.fragments.StreamCommentsFragment;

public class ViewStreamPostActivity extends BaseActivity
{
    public static final String POST_ID = "postId";

    /**
     * This activity's own post id, from its intent or saved state. -1 marks a missing id.
     */
    private int postId;

    private StreamCommentsFragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_stream_post);

        Intent intent = getIntent();

        // -1 when the extra is absent. The value is passed to the fragment unchanged.
        postId = intent.getIntExtra(POST_ID, -1);

        // A recreated activity gets its fragment and back stack entry back from the fragment
        // manager, so none is added again.
        if (savedInstanceState != null)
            return;

        fragment = StreamCommentsFragment.newInstance(postId);

        // Added to the back stack, so the first Back pops this fragment instead of leaving
        // immediately.
        getSupportFragmentManager().beginTransaction()
          .replace(R.id.container, fragment, "viewpost")
          .addToBackStack(null)
          .commit();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        postId = savedInstanceState.getInt("postId", -1);

        // Only when the fragment manager brought no fragment back is one added here.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null)
            return;

        fragment = StreamCommentsFragment.newInstance(postId);

        getSupportFragmentManager().beginTransaction()
          .replace(R.id.container, fragment, "viewpost")
          .addToBackStack(null)
          .commit();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putInt("postId", postId);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Once Back has emptied the fragment stack, the activity finishes so no empty container is
        // shown.
        if( getSupportFragmentManager().getBackStackEntryCount() == 0 )
            finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
