/*
 * Shows the activity_privacy layout and nothing else, extending AppCompatActivity directly rather
 * than the shared BaseActivity.
 */
package com.evrovan.nearbylive.views.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evrovan.nearbylive.R;

public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}
