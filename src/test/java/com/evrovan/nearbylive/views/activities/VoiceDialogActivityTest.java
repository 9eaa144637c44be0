/*
 * Robolectric tests of the voice message dialog, which plays the URL in its "VMURL" extra through
 * the MediaPlayer in its player field. pollers() counts live threads whose stack contains a
 * VoiceDialogActivity$MediaObserver frame, so the tests can check that these threads stop along
 * with playback.
 */
package com.evrovan.nearbylive.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

public class VoiceDialogActivityTest extends AppTestBase {

    private static Intent voice(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), VoiceDialogActivity.class).putExtra("VMURL", url);
    }

    /**
     * Counts threads: a thread with such a frame anywhere in its stack counts once.
     */
    private static long pollers() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().endsWith("VoiceDialogActivity$MediaObserver"))).count();
    }

    @Test
    public void aVoiceMessageWithoutItsAddressClosesTheDialog() {
        // With no URL, the dialog finishes itself during setup.
        VoiceDialogActivity dialog = Robolectric.buildActivity(VoiceDialogActivity.class, voice(null)).setup().get();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void playingAgainAfterAPauseLeavesNoOldPlayerOrPollerBehind() {
        String url = "http://127.0.0.1:9/media/long.wav";
        // Registers this URL with ShadowMediaPlayer as a 60-second clip with no preparation delay,
        // so the shadow plays it and it is still playing at the pause.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ActivityController<VoiceDialogActivity> controller = Robolectric.buildActivity(VoiceDialogActivity.class, voice(url)).setup();
        VoiceDialogActivity dialog = controller.get();
        waitFor("playing", () -> shadowOf(dialog.player).getState() == ShadowMediaPlayer.State.STARTED);
        MediaPlayer first = dialog.player;
        // After a pause and resume, the play button must create a new player and put the first one
        // in the END state.
        controller.pause().resume();
        dialog.findViewById(R.id.play_button).performClick();
        waitFor("playing again", () -> dialog.player != first && shadowOf(dialog.player).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = dialog.player;
        // Destroying the activity must end the second player as well, and every poller thread must
        // then finish.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        waitFor("the pollers to end", () -> pollers() == 0);
    }
}
