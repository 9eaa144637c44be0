/*
 * Shows one image full screen in a translucent activity, loaded from a server image id or a direct
 * URL passed as intent extras; tapping the image closes it.
 */
package com.evrovan.nearbylive.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.utils.ServerImages;

import me.relex.photodraweeview.PhotoDraweeView;

public class ImageDialogActivity extends BaseActivity {
    private PhotoDraweeView imageView;
    private View.OnClickListener clickListener = v -> finish();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window and content view
        // are created.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_dialog);

        imageView = findViewById(R.id.imageView_dialog);

        Intent intent = getIntent();
        // The "id" extra wins when both extras are present.
        if(intent.hasExtra("id")) {
            String id  = intent.getStringExtra("id");

            // ServerImages turns the id into a full URL before loading.
            String imageUrl = ServerImages.getImageUri(id, 820, true);
            Log.d("Image", imageUrl);
            imageView.setPhotoUri(Uri.parse(imageUrl));
        }
        else if(intent.hasExtra("url")){
            String url = intent.getStringExtra("url");
            imageView.setPhotoUri(Uri.parse(url));
        }
        else
            finish();

        // This also runs in the finish branch, because finish does not return from onCreate.
        imageView.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        if(imageView != null){
            // Drops the view reference before teardown.
            imageView = null;
        }

        super.onDestroy();
    }
}
