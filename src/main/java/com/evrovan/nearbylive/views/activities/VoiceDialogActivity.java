/*
 * Plays a voice message from the "VMURL" extra in a small dialog-sized window with a seek bar and
 * play and pause buttons. play_music builds and prepares a MediaPlayer. Once prepared, it starts
 * playback, sets the seek bar to the duration and starts a MediaObserver thread that moves the
 * seek bar each second. In onClick, the static counter decides what a press does: zero rebuilds
 * the player, an odd value pauses and an even value resumes. Completion, onPause and onDestroy
 * each stop the observer, and completion also closes the dialog.
 */
package com.evrovan.nearbylive.views.activities;

import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.evrovan.nearbylive.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("ConstantConditions")
public class VoiceDialogActivity extends AppCompatActivity implements View.OnClickListener
{
    int progresss = 0;

    ImageButton pause_button;
    ImageButton play_button;

    MediaPlayer player;
    SeekBar     seek_bar;

    /**
     * Static, so every instance of this activity shares the value; onPause resets it to 0.
     */
    private static int counter = 0;
    private        String     vmurl;
    private        TimerTask  task;
    private        Timer      timer    = null;
    private        MediaObserver observer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setUpWindow();

        setContentView(R.layout.activity_voice_dialog);

        Intent intent = getIntent();
        vmurl = intent.getStringExtra("VMURL");

        getInit();

        // The buttons switch to pause at once, although sound starts only after asynchronous
        // preparation.
        play_music(vmurl);
        pause_button.setVisibility(View.VISIBLE);
        play_button.setVisibility(View.GONE);

        counter++;
    }

    private void getInit()
    {
        seek_bar = findViewById(R.id.seek_bar);
        play_button = findViewById(R.id.play_button);
        pause_button = findViewById(R.id.pause_button);

        play_button.setOnClickListener(this);
        pause_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch( v.getId() )
        {
            case R.id.play_button:
            case R.id.pause_button:

                // Zero, as left by onPause, rebuilds the player through play_music. Otherwise
                // parity decides: counter 1 becomes 2 and pauses, and 2 becomes 3 and resumes with
                // player.start.
                if( counter == 0 )
                {
                    play_music(vmurl);
                    pause_button.setVisibility(View.VISIBLE);
                    play_button.setVisibility(View.GONE);
                    counter++;
                }
                else
                {
                    boolean pause = false;

                    if( counter % 2 == 1 )
                    {
                        counter++;
                        pause = true;
                    }
                    else
                    {
                        counter++;
                        pause = false;
                    }

                    if( !pause )
                    {
                        pause_button.setVisibility(View.VISIBLE);
                        play_button.setVisibility(View.GONE);
                        player.start();
                    }
                    else
                    {
                        pause_button.setVisibility(View.GONE);
                        play_button.setVisibility(View.VISIBLE);
                        pause_music();
                    }
                }
                break;
        }
    }

    private void play_music(String vmurl)
    {
        try
        {
            // Each call creates a new player and replaces the field, releasing the one before.
            if( player != null )
                player.release();
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(vmurl);
        }
        catch( IOException | IllegalArgumentException | NullPointerException e )
        {
            // Nothing to play, e.g. no VMURL extra: the dialog closes instead of preparing a
            // player that has no source.
            finish();
            return;
        }

        player.prepareAsync();
        player.setOnPreparedListener(mediaPlayer ->
        {
            mediaPlayer.start();
            // The seek bar maximum is the duration in milliseconds, the same unit as the
            // getCurrentPosition values the observer writes.
            seek_bar.setMax(mediaPlayer.getDuration());
            observer = new MediaObserver();
            new Thread(observer).start();
        });

        // Returning false from an error listener makes MediaPlayer call the completion listener,
        // which stops the observer and closes the dialog.
        player.setOnErrorListener((MediaPlayer mediaPlayer, int i, int i1) ->
                    {
                        //TODO load error
                        return false;
                    }
        );

        player.setOnCompletionListener(mp ->
        {
            // The observer is stopped before finish so its loop ends at its next check.
            if( observer != null )
                observer.stop();

            finish();
        });
    }

    private void pause_music()
    {
        if( player != null )
        {
            player.pause();
        }
    }

    @Override
    protected void onDestroy()
    {
        // The field is nulled after release so progress updates the observer has already posted
        // skip the player.
        if( player != null )
        {
            player.stop();
            player.release();
            player = null;
        }
        if( timer != null )
        {
            timer.cancel();
            timer = null;
        }
        if( task != null )
        {
            task.cancel();
            task = null;
        }
        if( observer != null )
            observer.stop();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Reset to 0 so the next press goes through play_music, because the player and its
        // observer are stopped below; play_music starts both again.
        counter = 0;
        pause_button.setVisibility(View.GONE);
        play_button.setVisibility(View.VISIBLE);
        // Shows the start again, since the stopped player is rebuilt on the next press.
        seek_bar.setProgress(0);
        if( player != null )
        {
            player.stop();
        }
        if( timer != null )
        {
            timer.cancel();
        }
        if( task != null )
        {
            task.cancel();
        }
        if( observer != null )
            observer.stop();
    }

    private class MediaObserver implements Runnable
    {
        /**
         * An AtomicBoolean, because stop is called on the main thread while run reads the flag on
         * the observer thread.
         */
        private AtomicBoolean stop = new AtomicBoolean(false);

        public void stop()
        {
            stop.set(true);
        }

        @SuppressWarnings("BusyWait")
        @Override
        public void run()
        {
            while( !stop.get() && seek_bar != null )
            {
                // Progress is written on the UI thread through post. The null checks there cover a
                // player released between posting and running.
                seek_bar.post(() ->
                {
                    if( seek_bar != null && player != null )
                    {
                        seek_bar.setProgress(player.getCurrentPosition());
                    }
                });
                try
                {
                    // One update per 1000 ms; an interrupt ends the loop as well.
                    Thread.sleep(1000);
                }
                catch( InterruptedException e )
                {
                    break;
                }
            }
        }
    }

    public void setUpWindow()
    {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        // Dimming is flagged, but the dimAmount of 0 below leaves the background undimmed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams windowParams = getWindow().getAttributes();

        windowParams.alpha = 1.0f;
        windowParams.dimAmount = 0.0f;
        getWindow().setAttributes(windowParams);

        Display default_display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        default_display.getSize(point);

        // The window size comes from the screen. Portrait 1080x1920 gives 0.9*1080 by 0.1*1920,
        // which is 972 by 192. Landscape 1920x1080 gives 0.8*1080 by 0.1*1920, which is 864 by
        // 192.
        int width = point.x;
        int height = point.y;

        // modify window width and height
        if( height > width )
        {
            getWindow().setLayout((int) (0.9 * width), (int) (0.1 * height));
        }
        else
        {
            getWindow().setLayout((int) (0.8 * height), (int) (0.1 * width));
        }
    }
}
