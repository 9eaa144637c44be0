/*
 * Robolectric tests for the one-to-one conversation screen: loading and paging messages, read and
 * delivery marks, typing notices, sending text, photo, voice and video messages, permission
 * requests, and deleting a conversation. Each test starts with two stub-server users, the first
 * signed in, and messages() reads their shared conversation from the server for the checks. attach
 * drives the attachment sheet after granting chosen permissions, and row and shown read a list row
 * by adapter position, giving null and false while that row is not bound.
 */
package com.evrovan.nearbylive.views.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.commonsware.cwac.cam2.VideoRecorderActivity;
import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.stubserver.Model;
import com.evrovan.nearbylive.views.activities.VideoViewActivity;
import com.evrovan.nearbylive.views.activities.ViewConversationActivity;
import com.evrovan.nearbylive.views.activities.VoiceDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class ViewConversationFragmentTest extends AppTestBase {
    /**
     * User ids of the signed-in user and the conversation partner, made fresh before each test.
     */
    private String ann, bob;

    @Before
    public void twoUsers() {
        ann = newUser("Ann", 3, 30, 51.5, -0.12);
        bob = newUser("Bob", 2, 32, 51.51, -0.12);
        signIn(ann);
    }

    private static View row(Activity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers must allow a null row.
        RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(R.id.list)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static boolean shown(View row, int id) {
        // A null row counts as not shown, so a wait goes on until the row is bound.
        return row != null && row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private List<Model.Msg> messages() {
        return server().conversation(ann, bob);
    }

    private static void attach(ViewConversationActivity activity, int option, String... permissions) {
        // Permissions are granted before the attach button is pressed, so the chosen option sees
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity.findViewById(R.id.attachBtn).performClick();
        // Idling the main looper lets the sheet fragment be added before it is looked up; the
        // second idle lets the option's click work run.
        shadowOf(getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        sheet.getDialog().findViewById(option).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static byte[] fetch(String url) throws Exception {
        // try-with-resources closes the stream from the stub server's URL once all bytes are read.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void openingAConversationShowsItsMessagesMarksThemReadAndTicksMyReadMessage() {
        server().sendMessage(ann, bob, "Are you free?");
        // Both messages from the viewer are marked read on the server, leaving the partner's
        // middle message unread.
        messages().get(0).read = true;
        server().sendMessage(bob, ann, "Hello Ann");
        server().sendMessage(ann, bob, "Great");
        messages().get(2).read = true;
        ViewConversationActivity activity = openConversation(bob);
        waitFor("the messages and name", () -> texts(activity.getWindow().getDecorView()).containsAll(List.of("Bob", "Online", "Are you free?", "Hello Ann")));
        // Opening the screen must mark the partner's message read on the server, and the row at
        // position 0 must show the delivered mark.
        waitFor("the read mark", () -> messages().get(1).read);
        waitFor("the delivered tick", () -> shown(row(activity, 0), R.id.delivered));
    }

    @Test
    public void pullingDownLoadsOlderMessages() throws Exception {
        // 55 messages against a first page of 50 leave 5 older ones for the pull to load.
        for (int i = 1; i <= 55; i++) server().sendMessage(bob, ann, "Message " + i);
        ViewConversationActivity activity = openConversation(bob);
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor("the newest page", () -> list.getAdapter().getItemCount() == 50);
        // The pull gesture ends in the layout's refresh listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // setAccessible opens the private listener field so onRefresh can be called without a
        // touch gesture.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        waitFor("the older messages", () -> list.getAdapter().getItemCount() == 55);
        // Position 54 is the last of 55; scrolling there lays out the row with the oldest message.
        list.scrollToPosition(54);
        waitFor("the oldest shown", () -> texts(list).contains("Message 1"));
    }

    @Test
    public void aConversationThePrivacyOfTheOtherForbidsShowsTheNotice() {
        // With the partner's privacy value set to 5, the screen must show the not-allowed notice
        // and hide the input panel.
        server().user(bob).privacy = 5;
        ViewConversationActivity activity = openConversation(bob);
        waitFor("the notice", () -> activity.findViewById(R.id.notallowed).getVisibility() == View.VISIBLE);
        assertTrue(screenText(activity).contains("You cannot send messages to this user."));
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_panel).getVisibility());
    }

    @Test
    public void typingTellsTheOtherAndSendingShowsTheMessage() {
        // The partner gets a push token; the typing notices are then read from the pushes the
        // server records for the partner.
        server().user(bob).pushToken = "device-bob";
        ViewConversationActivity activity = openConversation(bob);
        EditText box = activity.findViewById(R.id.new_message_text);
        // The trailing space is dropped on send: the stored body has no space at its end.
        box.setText("Hi Bob ");
        waitFor("the typing notice", () -> server().pushes(bob).stream().anyMatch(p -> ann.equals(p.get("IS-TYPING"))));
        activity.findViewById(R.id.sendMessageBtn).performClick();
        waitFor("the message", () -> messages().size() == 1 && messages().get(0).body.equals("Hi Bob"));
        // Sending must show the bubble, empty the text box, and then mark row 0 as sent.
        waitFor("the bubble", () -> screenText(activity).contains("Hi Bob") && box.getText().length() == 0);
        waitFor("the sent tick", () -> shown(row(activity, 0), R.id.sent));
        // Emptying the box after the send is no typing; the next keystroke is.
        assertEquals(1, typingNotices());
        box.setText("A");
        waitFor("the next typing notice", () -> typingNotices() == 2);
    }

    private long typingNotices() {
        // Counts the partner's pushes whose IS-TYPING value is the viewer's id.
        return server().pushes(bob).stream().filter(p -> ann.equals(p.get("IS-TYPING"))).count();
    }

    private static void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.new_message_text)).setText(text);
        activity.findViewById(R.id.sendMessageBtn).performClick();
    }

    @Test
    public void twoOpenConversationsEachWriteToTheirOwnPartnerAlsoWhenRecreated() {
        String cat = newUser("Cat", 3, 28, 51.52, -0.12);
        // The first screen is built directly with a profileId and an empty imageId, then a second
        // is opened for a third user, so both exist at once.
        ActivityController<ViewConversationActivity> first = Robolectric.buildActivity(ViewConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewConversationActivity.class).putExtra("profileId", bob).putExtra("imageId", "")).setup();
        openConversation(cat);
        send(first.get(), "Hi Bob");
        waitFor("the message to Bob", () -> messages().size() == 1);
        // After recreate rebuilds the first screen, its sends must still reach its own partner,
        // and the third user's conversation must stay empty.
        first.recreate();
        shadowOf(getMainLooper()).idle();
        send(first.get(), "Still Bob");
        waitFor("the second message to Bob", () -> messages().size() == 2);
        assertTrue(server().conversation(ann, cat).isEmpty());
    }

    @Test
    public void aDeniedCameraIsNotAskedForAgainAndAgain() {
        ViewConversationActivity activity = openConversation(bob);
        // Only audio and storage are granted, so the video option must ask for the camera.
        attach(activity, R.id.video_message, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A new int array is all zeros, which is PERMISSION_GRANTED, so every asked permission
        // reads as granted except the camera, set to denied.
        int[] results = new int[asked.requestedPermissions.length];
        results[Arrays.asList(asked.requestedPermissions).indexOf(Manifest.permission.CAMERA)] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        shadowOf(getMainLooper()).idle();
        // The last request must be the very same object, showing the denial caused no new
        // permission request.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void emptyOrBlankMessagesAreNotSent() {
        ViewConversationActivity activity = openConversation(bob);
        EditText box = activity.findViewById(R.id.new_message_text);
        View progress = activity.findViewById(R.id.progress_bar_container);
        // One send with an empty box and one with only spaces; after the progress container is
        // gone, the server must hold no message.
        activity.findViewById(R.id.sendMessageBtn).performClick();
        box.setText("   ");
        activity.findViewById(R.id.sendMessageBtn).performClick();
        waitFor("the answer", () -> progress.getVisibility() == View.GONE);
        assertTrue(messages().isEmpty());
    }

    @Test
    public void aPickedPhotoIsSentAsAPhotoBubble() throws Exception {
        ViewConversationActivity activity = openConversation(bob);
        attach(activity, R.id.photo_message, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The photo option starts a chooser for a result, which the test answers with a file it
        // writes to the cache.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        File photo = new File(activity.getCacheDir(), "beach.png");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
        Files.write(photo.toPath(), png);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("the photo message", () -> messages().size() == 1 && messages().get(0).body.startsWith("[PHOTO-MSG]"));
        waitFor("the photo bubble", () -> shown(row(activity, 0), R.id.photo));
        // The body is the 11-character prefix "[PHOTO-MSG]" then an image id, so substring(11)
        // leaves the id, and the image served under it must equal the bytes written.
        assertTrue(Arrays.equals(png, fetch(server().address() + "/api/images/" + messages().get(0).body.substring(11))));
    }

    @Test
    public void aRecordedVoiceMessageIsSentAndPlays() throws Exception {
        // The fake microphone sleeps 5 ms per read and fills the buffer with 7, so every recorded
        // byte is 7; if interrupted it returns 0 bytes.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });
        ViewConversationActivity activity = openConversation(bob);
        attach(activity, R.id.voice_message, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first attach must show the recording state, and cancelling must bring the text box
        // back.
        assertTrue(screenText(activity).contains("Recording..."));
        activity.findViewById(R.id.recording_cancel).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_message_text).getVisibility());
        attach(activity, R.id.voice_message);
        // The second recording is sent once the cached temp.wav passes 1000 bytes.
        waitFor("some sound", () -> new File(activity.getCacheDir(), "temp.wav").length() > 1000);
        activity.findViewById(R.id.recording_send).performClick();
        waitFor("the voice message", () -> messages().size() == 1 && messages().get(0).body.startsWith("[VOICE-MSG]"));
        waitFor("the bubble", () -> screenText(activity).contains("Voice Message"));

        row(activity, 0).findViewById(R.id.play_button).performClick();
        // The play button starts an activity whose VMURL extra points at the sound on the stub
        // server.
        Intent played = nextStarted();
        String url = played.getStringExtra("VMURL");
        ByteBuffer wav = ByteBuffer.wrap(fetch(url)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        // In the 44-byte WAV header, bytes 24 to 27 hold the sample rate and 40 to 43 the data
        // size, so the data is the file length less 44 and its first byte, at 44, is a recorded 7.
        assertEquals(List.of(8000, wav.capacity() - 44, 7), List.of(wav.getInt(24), wav.getInt(40), (int) wav.get(44)));

        // The fake player is told the URL lasts 2000 ms; 3 s of looper time runs past its end,
        // after which the voice dialog must be finishing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        VoiceDialogActivity dialog = Robolectric.buildActivity(VoiceDialogActivity.class, played).setup().get();
        waitFor("playing", () -> dialog.findViewById(R.id.pause_button).getVisibility() == View.VISIBLE);
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aRecordedVideoIsSentAndPlays() throws Exception {
        ViewConversationActivity activity = openConversation(bob);
        attach(activity, R.id.video_message, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The video option starts the recorder for a result, and the recorder starts a capture for
        // a result; each is answered in turn, and the recorder's reply is passed back to the
        // conversation.
        ShadowActivity.IntentForResult recorder = shadowOf(activity).getNextStartedActivityForResult();
        VideoRecorderActivity camera = Robolectric.buildActivity(VideoRecorderActivity.class, recorder.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        byte[] mp4 = "\0\0\0\u0018ftypmp42 some frames".getBytes();
        Files.write(clip.toPath(), mp4);
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        shadowOf(activity).receiveResult(recorder.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        waitFor("the video message", () -> messages().size() == 1 && messages().get(0).body.startsWith("[VIDEO-MSG]"));
        waitFor("the bubble", () -> screenText(activity).contains("Video Message"));

        row(activity, 0).findViewById(R.id.play_button).performClick();
        Intent played = nextStarted();
        String url = played.getStringExtra("url");
        // The url extra must end in .mp4 and serve the exact bytes written; the video viewer then
        // loads that path and starts it.
        assertTrue(url.endsWith(".mp4") && Arrays.equals(mp4, fetch(url)));
        VideoViewActivity viewer = Robolectric.buildActivity(VideoViewActivity.class, played).setup().get();
        ShadowVideoView video = shadowOf((VideoView) viewer.findViewById(R.id.videoView));
        assertEquals(url, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void deletingAConversationHidesItAndCloses() {
        server().sendMessage(bob, ann, "Hello Ann");
        ViewConversationActivity activity = openConversation(bob);
        waitFor("the message", () -> screenText(activity).contains("Hello Ann"));
        // The delete menu item asks for confirmation; after its positive button the screen closes
        // and the server hides the partner for the viewer only, not the viewer for the partner.
        shadowOf(activity).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", activity::isFinishing);
        waitFor("the delete", () -> server().user(ann).hidden.containsKey(bob));
        assertFalse(server().user(bob).hidden.containsKey(ann));
    }
}
