/*
 * Plays the video at the URL from the "url" extra in a VideoView with standard media controls, and
 * starts playback as soon as the activity is created.
 */
package com.evrovan.nearbylive.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evrovan.nearbylive.R;

@SuppressWarnings("ConstantConditions")
public class VideoViewActivity extends BaseActivity
{

    private VideoView video;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        video = findViewById(R.id.videoView);

        Intent intent;
        String url = "";

        try
        {
            intent = getIntent();

            // finish only schedules closing. The setup below still runs, with an empty path when
            // the extra is absent.
            if( intent.hasExtra("url") )
                url = intent.getStringExtra("url");
            else
                this.finish();
        }
        catch( Exception e )
        {
            e.printStackTrace();
            this.finish();
        }

        MediaController controller = new MediaController(this);

        // Anchoring the controller to the video view positions its controls over the video.
        controller.setAnchorView(video);
        video.setMediaController(controller);
        video.setVideoPath(url);

        startPlayingVideo();
    }

    private void startPlayingVideo()
    {
        video.start();
    }

}
