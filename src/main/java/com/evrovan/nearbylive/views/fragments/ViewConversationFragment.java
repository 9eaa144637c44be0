/*
 * Shows one chat with another profile and sends text, photo, video and voice messages to it. The
 * profile and image ids come from the arguments that newInstance sets. onViewCreated binds the
 * views, builds a MessagesAdapter that loads the history, and starts lookups for the other side's
 * name, online state and whether messaging is allowed. Each attachment is chosen in a dialog,
 * checks its runtime permissions first, uploads, and then posts a chat message carrying the
 * returned id, after which the adapter reloads. Between onResume and onPause a local broadcast
 * receiver refreshes the list and shows typing and delivery updates.
 */
package com.evrovan.nearbylive.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.commonsware.cwac.cam2.AbstractCameraActivity;
import com.commonsware.cwac.cam2.Facing;
import com.commonsware.cwac.cam2.OrientationLockMode;
import com.commonsware.cwac.cam2.VideoRecorderActivity;
import com.google.android.material.snackbar.Snackbar;
import com.evrovan.nearbylive.NearbyApplication;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.Recorder;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.messaging.MessageStatusEntity;
import com.evrovan.nearbylive.data.entities.profile.ProfileOnlineStatus;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Conversations;
import com.evrovan.nearbylive.data.models.Image;
import com.evrovan.nearbylive.data.models.People;
import com.evrovan.nearbylive.data.transport.VideoMessageUploadRequest;
import com.evrovan.nearbylive.data.transport.VoiceMessageUploadRequest;
import com.evrovan.nearbylive.data.utils.Settings;
import com.evrovan.nearbylive.data.video.UriHelper;
import com.evrovan.nearbylive.views.activities.Alerts;
import com.evrovan.nearbylive.views.activities.BaseActivity;
import com.evrovan.nearbylive.views.activities.ViewProfileActivity;
import com.evrovan.nearbylive.views.adapters.MessagesAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Fragment showing a single conversation.
 * <p/>
 * Use the {@link ViewConversationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ViewConversationFragment extends BaseFragment implements View.OnClickListener, Emptyable {

    /**
     * Request code for the audio and storage permission prompt raised by the voice option;
     * onRequestPermissionsResult matches it to start recording once audio is granted.
     */
    final int RECORD_AUDIO_PERMISSION_REQUEST = 2;
    /**
     * Request code for the audio, storage and camera prompt raised by dispatchTakeVideoIntent,
     * matched in onRequestPermissionsResult to call that method again.
     */
    final int TAKE_VIDEO_PERMISSION_REQUEST = 4;
    final int READ_IMAGES_PERMISSION_REQUEST = 3;
    /**
     * Request code for the storage and camera prompt raised by ShowImagePicker.
     */
    private final int IMAGE_PERMISSION_REQUEST = 16;
    /**
     * Passed to EasyImage as the picker's type and compared against the type each picker callback
     * receives, so only results from this chooser trigger uploads or error messages.
     */
    private final int IMAGE_PICKER_REQUEST = 16;
    /**
     * Request code for the camera activity; onActivityResult sends only this code down the video
     * upload path and hands every other code to EasyImage.
     */
    private final int TAKE_VIDEO_REQUEST = 123;
    /**
     * Bundle keys that newInstance writes and onCreate reads back; both sides must use the same
     * constant.
     */
    private static final String ARG_PROFILE_ID = "profileId";
    private static final String ARG_IMAGE_ID = "imageId";
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_SAMPLERATE = 8000;
    /**
     * Message list, laid out in reverse so it fills upward from the input panel.
     */
    private RecyclerView list;
    /**
     * This fragment's own profile and image ids, read back from the arguments in onCreate, so a
     * fragment the system recreates keeps its conversation.
     */
    private String _profileId;
    private String _imageId;
    /**
     * Created in onViewCreated, so it is null before then; onResume checks it and the send
     * callbacks reload through it.
     */
    private MessagesAdapter messagesAdapter;
    private EditText msgTextBox;
    private ImageButton attachBtn;
    private LinearLayout bottom;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout mNoMessages;
    private TextView mNoMessagesTextView;
    private TextView mNoMessagesAdTextView;
    private TextView title;
    private RelativeLayout onlineBadge;
    private RelativeLayout typing;
    /**
     * Overlay shown while an upload or send is in flight and hidden by each success and error
     * callback; it stays null until onViewCreated, which is why callbacks reach it through
     * getProgressBar with null checks.
     */
    private FrameLayout progressBar;
    /**
     * Voice recording panel; while it is visible the text box and attach button are hidden, and
     * stopRecording restores them.
     */
    private View RecordingPanel;
    /**
     * Shown after the user taps send on a recording and hidden again when the voice upload
     * succeeds or fails.
     */
    private View SendingTextView;
    /**
     * Shown in place of the list and input panel when the permission lookup reports that messaging
     * is not allowed.
     */
    private RelativeLayout notallowed;
    private TextView RecordingStatusText;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ViewConversationFragment.
     */
    public static ViewConversationFragment
    newInstance(String profileId, String imgId) {
        ViewConversationFragment fragment = new ViewConversationFragment();
        // The ids travel in the arguments bundle, which the system keeps when it recreates the
        // fragment, and onCreate reads them from there.
        Bundle args = new Bundle();
        args.putString(ARG_PROFILE_ID, profileId);
        args.putString(ARG_IMAGE_ID, imgId);
        fragment.setArguments(args);
        return fragment;
    }

    public ViewConversationFragment() {
        // Required empty public constructor
    }

    private File imageFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the camera result is handled here; every other request code, the image chooser
        // included, goes to EasyImage in the else branch.
        if (requestCode == TAKE_VIDEO_REQUEST) {
            // A cancelled or failed recording returns another result code and does nothing, so the
            // progress bar is never shown for it.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The camera returns a content Uri, which is turned into a filesystem path so
                    // it can be opened as a stream.
                    String videoFile = UriHelper.ContentUriToFilePath(getActivity(), data.getData());
                    Log.d("Video", videoFile);
                    // The bar is shown before the file is opened, so each catch below must hide it
                    // again; a null result intent or path also fails inside the try and lands in
                    // the general catch.
                    getProgressBar().setVisibility(View.VISIBLE);

                    FileInputStream videoInput = new FileInputStream(videoFile);
                    // Default format when the path has no dot; otherwise the text after the last
                    // dot is used, so ".../vidcap.mp4" gives "mp4".
                    String format = "3gp";

                    if (videoFile.contains(".")) {
                        format = videoFile.substring(videoFile.lastIndexOf(".") + 1);
                    }

                    // Uploads the stream for this conversation; only a result with Success set
                    // posts the chat message, while a failed result or error just hides the bar.
                    new VideoMessageUploadRequest(videoInput, format, new DataCallback<VideoMessageUploadRequest.VideoMessageUploadResult>() {
                        @Override
                        public void onData(VideoMessageUploadRequest.VideoMessageUploadResult obj) {
                            // Upload callbacks can arrive after the fragment has left its
                            // activity, so each checks getActivity and moves back to the UI thread
                            // before touching views.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    getProgressBar().setVisibility(View.GONE);
                                    if (obj.Success) {
                                        sendNewVideoMessage(obj.ID);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> getProgressBar().setVisibility(View.GONE));
                            }
                        }
                    }, _profileId).Upload();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> getProgressBar().setVisibility(View.GONE));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> getProgressBar().setVisibility(View.GONE));
                    }

                }
            }
        } else {
            // EasyImage resolves the chooser result into files and reports through the callbacks
            // below.
            EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
                @Override
                public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                    // The type check limits the error message to failures from this fragment's
                    // chooser.
                    if (type == IMAGE_PICKER_REQUEST) {
                        if (getProgressBar() != null) {
                            getProgressBar().setVisibility(View.GONE);
                        }
                        if (getView() != null) {
                            Snackbar.make(getView(), "Image upload failed.", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                    // Each picked file is uploaded on its own, and each successful upload sends
                    // its own message, so picking several files posts several messages.
                    if (type == IMAGE_PICKER_REQUEST) {
                        getProgressBar().setVisibility(View.VISIBLE);
                        for (int i = 0; i < imageFiles.size(); i++) {
                            //Tag messages with image id so the message knows to put it together for them
                            Image.uploadImage(new DataCallback<String>() {
                                @Override
                                public void onData(String imageId) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(() -> {
                                            Log.i("ViewConversation", "ImageID: " + imageId);
                                            if (getProgressBar() != null) {
                                                getProgressBar().setVisibility(View.GONE);
                                            }
                                            // sendNewMessage also sends the trimmed text currently
                                            // in the box along with the image id, and clears the
                                            // box on success.
                                            sendNewMessage(imageId);
                                        });
                                    }
                                }

                                @Override
                                public void onError() {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(() -> {
                                            if (getProgressBar() != null) {
                                                getProgressBar().setVisibility(View.GONE);
                                            }
                                            if (getView() != null) {
                                                Snackbar.make(getView(), "Image upload failed.", Snackbar.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }, imageFiles.get(i).getPath());
                        }
                    }
                }

                @Override
                public void onCanceled(EasyImage.ImageSource source, int type) {
                    // A cancelled chooser only hides the bar, then lets the default handling run.
                    if (getProgressBar() != null) {
                        getProgressBar().setVisibility(View.GONE);
                    }
                    super.onCanceled(source, type);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Several permissions are requested at once. The pickers ask again for any one missing, so
        // they are called again only when every one was granted; recording starts on the first
        // (audio) alone. A denial leaves the UI as it was.
        switch (requestCode) {
            case IMAGE_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (allGranted(grantResults)) {
                    // Reaching this point means both requested permissions were granted, so the
                    // permission check inside ShowImagePicker passes and the chooser opens.
                    ShowImagePicker();
                }
                break;
            }
            case RECORD_AUDIO_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same UI switch as the voice option in attachCallback: the input row is
                    // hidden and the recording panel shown before recording starts.
                    msgTextBox.setVisibility(View.GONE);
                    attachBtn.setVisibility(View.GONE);
                    RecordingPanel.setVisibility(View.VISIBLE);
                    startRecording();
                }
                break;
            }
            case TAKE_VIDEO_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (allGranted(grantResults)) {
                    dispatchTakeVideoIntent();
                }
                break;
            }
        }
    }

    /**
     * Opens the camera-or-gallery chooser when storage and camera are not denied; otherwise it
     * asks for both, and the answer comes back to onRequestPermissionsResult under
     * IMAGE_PERMISSION_REQUEST.
     */
    private void ShowImagePicker() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED) {
            EasyImage.openChooserWithGallery(this, "Select photo", IMAGE_PICKER_REQUEST);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, IMAGE_PERMISSION_REQUEST);
        }
    }

    /**
     * Set on the first recording and kept afterwards; stopRecording checks its state, so it is
     * harmless while null or idle.
     */
    private Recorder recorder = null;

    /**
     * Receives the choice made in the attach dialog as a plain string; the three handled values
     * start the photo, video or voice flow, and any other string does nothing.
     */
    private DataCallback<String> attachCallback = new DataCallback<String>() {
        @Override
        public void onData(String data) {
            switch (data) {
                case "photo":
                    ShowImagePicker();
                    break;
                case "video":
                    dispatchTakeVideoIntent();
                    break;
                case "voice":
                    // Recording needs audio and storage; if either is denied both are requested,
                    // and the result handler starts recording when audio is granted.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_DENIED
                            && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
                        msgTextBox.setVisibility(View.GONE);
                        attachBtn.setVisibility(View.GONE);
                        RecordingPanel.setVisibility(View.VISIBLE);
                        startRecording();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RECORD_AUDIO_PERMISSION_REQUEST);
                    }
                    break;
            }
        }

        @Override
        public void onError() {

        }
    };

    /**
     * Records into one fixed file in the app cache, so each new recording overwrites the last;
     * stopRecording later returns the captured bytes for upload.
     */
    private void startRecording() {
        RecordingStatusText.setText("Recording...");
        recorder = Recorder.getInstanse();
        recorder.setOutputFile(getActivity().getCacheDir() + "/temp.wav");
        recorder.prepare();
        recorder.start();
    }

    /**
     * Handed to the camera activity as its error channel; it logs the error code and takes no
     * other action.
     */
    private class ErrorResultReceiver extends ResultReceiver {

        /**
         * Creates a receiver whose results are delivered on the main thread.
         */
        public ErrorResultReceiver() {
            // A Handler on the main looper makes onReceiveResult run on the UI thread.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            Log.e("Video", "ERROR: " + resultCode);
        }
    }

    /**
     * Needs audio, storage and camera. If any is missing, they are requested, and the result calls
     * this method again once all are granted.
     */
    private void dispatchTakeVideoIntent() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_DENIED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED) {
            // The recording always goes to the same file in the app's external files directory, so
            // a new capture replaces the previous one.
            File recordedFile = new File(getActivity().getExternalFilesDir(null), "vidcap.mp4");
            Intent intent = new VideoRecorderActivity.IntentBuilder(getActivity())
                    .to(recordedFile)
                    .quality(Settings.getCurrent().getIsHighQualityVideo() ? AbstractCameraActivity.Quality.HIGH : AbstractCameraActivity.Quality.LOW)
                    .facing(Facing.FRONT)
                    .allowSwitchFlashMode()
                    .updateMediaStore()
                    .orientationLockMode(OrientationLockMode.PORTRAIT)
                    .onError(new ErrorResultReceiver())
                    .debug()
                    .build();

            // The result returns to onActivityResult under TAKE_VIDEO_REQUEST.
            startActivityForResult(intent, TAKE_VIDEO_REQUEST);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, TAKE_VIDEO_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids feed the adapter, uploads, menus and broadcast filtering.
        _profileId = getArguments().getString(ARG_PROFILE_ID);
        _imageId = getArguments().getString(ARG_IMAGE_ID);
        // Needed for onCreateOptionsMenu to be called and add the conversation menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_view_conversation, null);
    }

    @Override
    public void onResume() {
        // Marks this profile as the conversation on screen, and onPause clears it with an empty
        // string; the two calls must stay paired.
        NearbyApplication.setCurrentlyViewingConversionID(_profileId);
        // One receiver handles new messages, typing notices and delivery receipts; it is
        // registered here and unregistered in onPause, so updates arrive only while the screen is
        // in the foreground.
        IntentFilter iff = new IntentFilter("new-message");
        iff.addAction("typing");
        iff.addAction("delivered");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, iff);
        // On the first resume the adapter may already exist from onViewCreated; the null check
        // covers the case where it does not, and later resumes reload messages that arrived while
        // paused.
        if (messagesAdapter != null) {
            messagesAdapter.getConversationMessages();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        NearbyApplication.setCurrentlyViewingConversionID("");
        // Leaving the screen discards any recording in progress without uploading it and restores
        // the input row.
        stopRecording(false);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_view_conversation, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
            // Opens the same report-user alert as the report bar added in onViewCreated.
            case R.id.report:
                new Alerts(getActivity(), getView(), Alerts.USER_REPORT).show_alert_report_user(getActivity(), _profileId);
                return true;
            case R.id.view_profile:
                intent = new Intent(getActivity(), ViewProfileActivity.class);
                intent.putExtra("profileId", _profileId);
                startActivity(intent);
                return true;
            case R.id.delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                builder.setMessage("Are you sure you want to delete this conversation?")
                        .setPositiveButton("OK", (dialogInterface, i) -> {
                            Conversations.deleteConversation(_profileId);
                            getActivity().finish();

                        })
                        .setNegativeButton("Cancel", null)
                        .create()
                        .show();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * With upload true, the recorded bytes are sent and the input row is restored when the upload
     * answers; with upload false, or when nothing is recording, the bytes are dropped and the UI
     * is reset at once.
     */
    private void stopRecording(boolean upload) {
        // Only an active recording is stopped and released, so repeated calls from onPause,
        // onDestroy and the cancel button are harmless.
        if (recorder != null && recorder.getState() == Recorder.State.RECORDING) {
            byte[] voiceData = recorder.stop();
            recorder.release();
            if (upload) {
                VoiceMessageUploadRequest request = new VoiceMessageUploadRequest(voiceData, new DataCallback<VoiceMessageUploadRequest.VoiceMessageUploadResult>() {
                    @Override
                    public void onData(VoiceMessageUploadRequest.VoiceMessageUploadResult obj) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                // The view fields stay null until onViewCreated, so every UI reset
                                // checks all four before touching them.
                                if (RecordingPanel != null && msgTextBox != null && attachBtn != null && SendingTextView != null) {
                                    RecordingPanel.setVisibility(View.GONE);
                                    msgTextBox.setVisibility(View.VISIBLE);
                                    attachBtn.setVisibility(View.VISIBLE);
                                    SendingTextView.setVisibility(View.GONE);
                                }
                                // The returned upload id becomes the body of a voice chat message.
                                sendNewVoiceMessage(obj.ID);
                            });
                        }
                    }

                    @Override
                    public void onError() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (RecordingPanel != null && msgTextBox != null && attachBtn != null && SendingTextView != null) {
                                    RecordingPanel.setVisibility(View.GONE);
                                    msgTextBox.setVisibility(View.VISIBLE);
                                    attachBtn.setVisibility(View.VISIBLE);
                                    SendingTextView.setVisibility(View.GONE);
                                }
                                if (getView() != null) {
                                    Snackbar.make(getView(), "Unable to upload voice message.", Snackbar.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
                request.Upload();
            } else {
                if (RecordingPanel != null && msgTextBox != null && attachBtn != null && SendingTextView != null) {
                    RecordingPanel.setVisibility(View.GONE);
                    msgTextBox.setVisibility(View.VISIBLE);
                    attachBtn.setVisibility(View.VISIBLE);
                    SendingTextView.setVisibility(View.GONE);
                }
            }
        } else {
            if (RecordingPanel != null && msgTextBox != null && attachBtn != null && SendingTextView != null) {
                RecordingPanel.setVisibility(View.GONE);
                msgTextBox.setVisibility(View.VISIBLE);
                attachBtn.setVisibility(View.VISIBLE);
                SendingTextView.setVisibility(View.GONE);
            }
        }
    }

    private void sendNewVoiceMessage(String voiceId) {
        Bundle params = new Bundle();
        params.putString("message_type", "voice");
        // The analytics call casts the host activity; any failure there is caught so the message
        // is still sent.
        try {
            if (getActivity() != null){
                ((BaseActivity) getActivity()).LogEvent("message_sent", params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The body is the voice prefix followed by the upload id, with an empty image id; a
        // successful send reloads the conversation.
        Conversations.sendMessage(new DataCallback<Void>() {
            @Override
            public void onData(Void obj) {
                if (getProgressBar() != null) {
                    getProgressBar().setVisibility(View.GONE);
                }

                messagesAdapter.getConversationMessages();
            }

            @Override
            public void onError() {
                if (getProgressBar() != null) {
                    getProgressBar().setVisibility(View.GONE);
                }
            }
        }, _profileId, "[VOICE-MSG]" + voiceId, "");
    }

    /**
     * Returns null until onViewCreated has bound the overlay, so callers check before use.
     */
    public FrameLayout getProgressBar() {
        return progressBar;
    }

    /**
     * Same send as the voice path, but with the video prefix on the upload id; here the analytics
     * call is not wrapped in a try.
     */
    private void sendNewVideoMessage(String videoId) {
        Bundle params = new Bundle();
        params.putString("message_type", "video");
        ((BaseActivity) getActivity()).LogEvent("message_sent", params);

        Conversations.sendMessage(new DataCallback<Void>() {
            @Override
            public void onData(Void obj) {
                if (getProgressBar() != null) {
                    getProgressBar().setVisibility(View.GONE);
                }

                messagesAdapter.getConversationMessages();
            }

            @Override
            public void onError() {
                if (getProgressBar() != null) {
                    getProgressBar().setVisibility(View.GONE);
                }
            }
        }, _profileId, "[VIDEO-MSG]" + videoId, "");
    }

    /**
     * Sends the trimmed box text with the given image id; an empty id logs a "text" event and any
     * other id logs "photo", so sendNewMessage("") is a plain text send.
     */
    private void sendNewMessage(String imgId) {
        if (getView() != null) {
            // Resetting the flag lets the next keystroke send a new typing notice to the other
            // side.
            hasSentTyping = false;
            EditText msg = getView().findViewById(R.id.new_message_text);
            if (msg != null) {
                Bundle params = new Bundle();
                params.putString("message_type", imgId.length() > 0 ? "photo" : "text");
                ((BaseActivity) getActivity()).LogEvent("message_sent", params);

                Conversations.sendMessage(new DataCallback<Void>() {
                    @Override
                    public void onData(Void obj) {
                        if (getProgressBar() != null) {
                            getProgressBar().setVisibility(View.GONE);
                        }

                        if (getView() != null) {
                            EditText msg = getView().findViewById(R.id.new_message_text);
                            if (msg != null) {
                                // The box is cleared only after the server accepts the message, so
                                // failed text stays for another try.
                                msg.setText("");
                            }
                        }

                        messagesAdapter.getConversationMessages();
                    }

                    @Override
                    public void onError() {
                        if (getProgressBar() != null) {
                            getProgressBar().setVisibility(View.GONE);
                        }
                    }
                }, _profileId, msg.getText().toString().trim(), imgId);
            }
        }
    }

    /**
     * Create a file Uri for saving an image or video
     */
    public Uri getOutputMediaFile() {
        // Builds a timestamped Uri in a Nearby folder under the shared Movies directory, creating
        // the folder if needed, and returns null when that creation fails.
        if (Environment.getExternalStorageState() != null) {
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES), "Nearby");
            // This location works best if you want the created images to be shared
            // between applications and persist after your app has been uninstalled.

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("Video", "failed to create directory");
                    return null;
                }
            }

            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File mediaFile;
            mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + "VID_" + timeStamp + ".mp4");
            return Uri.fromFile(mediaFile);
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (getView() != null) {
            EditText msg = getView().findViewById(R.id.new_message_text);
            if (msg != null) {
                if (msg.getText().toString().length() > 0) {
                    getProgressBar().setVisibility(View.VISIBLE);
                    sendNewMessage("");
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        title = view.findViewById(R.id.title_view);
        title.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ViewProfileActivity.class);
            intent.putExtra("profileId", _profileId);
            startActivity(intent);
        });

        onlineBadge = view.findViewById(R.id.online_badge);
        typing = view.findViewById(R.id.typing);

        // The built-in title is blanked and disabled, and the name lookup below fills the custom
        // title view instead.
        toolbar.setTitle(" ");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(v -> getActivity().finish());

        list = view.findViewById(R.id.list);
        msgTextBox = view.findViewById(R.id.new_message_text);
        ImageButton sendBtn = view.findViewById(R.id.sendMessageBtn);
        attachBtn = view.findViewById(R.id.attachBtn);
        bottom = view.findViewById(R.id.bottom_panel);
        notallowed = view.findViewById(R.id.notallowed);
        sendBtn.setOnClickListener(v -> {
            if (msgTextBox.getText().toString().length() > 0) {
                getProgressBar().setVisibility(View.VISIBLE);
                sendNewMessage("");
            }
        });

        msgTextBox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // Only the first change after the screen opens, or after a send, notifies the
                // other side that the user is typing. An emptied box, as a send leaves it, is not
                // typing.
                if (!hasSentTyping && s.length() > 0) {
                    hasSentTyping = true;
                    Conversations.sendIsTyping(_profileId);
                }

                // Pressing enter appends a newline, which sends the message; the newline itself is
                // removed by the trim in sendNewMessage.
                if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
                    if (msgTextBox.getText().toString().length() > 0) {
                        getProgressBar().setVisibility(View.VISIBLE);
                        sendNewMessage("");
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        mNoMessages = view.findViewById(R.id.nomessages);
        mNoMessagesTextView = view.findViewById(R.id.noAdViewMsg);

        attachBtn.setOnClickListener(v -> ShowAttachDialog());

        RelativeLayout reportBar = view.findViewById(R.id.report_bar);
        reportBar.setOnClickListener(v -> new Alerts(getActivity(), getView(), Alerts.USER_REPORT).show_alert_report_user(getActivity(), _profileId));

        progressBar = view.findViewById(R.id.progress_bar_container);

        // The adapter gets the fragment as its last argument, and the fragment implements
        // Emptyable, which lets setHasData show or hide the empty state.
        messagesAdapter = new MessagesAdapter(getActivity(), _profileId, new ArrayList<>(), _imageId, reportBar, this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setReverseLayout(true);

        list.setLayoutManager(linearLayoutManager);
        list.setAdapter(messagesAdapter);
        // Loads the newest messages first; older ones come from swipe-to-refresh.
        messagesAdapter.getConversationMessages();


        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    // The spinner is dismissed at once, and getMoreConversationMessages loads
                    // older messages.
                    swipeRefreshLayout.setRefreshing(false);
                    messagesAdapter.getMoreConversationMessages();
                }
        );

        People.getProfileName(new DataCallback<String>() {
            @Override
            public void onData(String obj) {
                if (title != null) {
                    title.setText(obj);
                }
            }

            @Override
            public void onError() {

            }
        }, _profileId);

        // Only the first returned status is used, and the badge only ever changes from hidden to
        // shown; errors are caught and logged.
        People.getProfileOnlineStatus(new DataCallback<ProfileOnlineStatus[]>() {
            @Override
            public void onData(ProfileOnlineStatus[] obj) {
                Log.i("Online Status", "Online status returned");
                try {
                    if (obj.length > 0) {
                        if (obj[0].isOnline) {
                            if (onlineBadge != null) {
                                onlineBadge.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        }, _profileId);

        RecordingPanel = view.findViewById(R.id.recording);
        Button cancel = view.findViewById(R.id.recording_cancel);
        Button send = view.findViewById(R.id.recording_send);
        SendingTextView = view.findViewById(R.id.sending);
        RecordingStatusText = view.findViewById(R.id.recordingStatusText);

        // Cancel restores the input row and discards the recording without uploading it.
        cancel.setOnClickListener(v -> {
            msgTextBox.setVisibility(View.VISIBLE);
            attachBtn.setVisibility(View.VISIBLE);
            RecordingPanel.setVisibility(View.GONE);
            stopRecording(false);
        });

        // Send hides the panel, shows the sending label and uploads the recording, and the input
        // row returns when the upload answers.
        send.setOnClickListener(v -> {
            RecordingPanel.setVisibility(View.GONE);
            SendingTextView.setVisibility(View.VISIBLE);
            stopRecording(true);
        });

        // When messaging is not allowed, the list and input panel are replaced by the not-allowed
        // view; an error leaves the screen as it is.
        Conversations.getConversationPermissionStatus(new DataCallback<MessageStatusEntity>() {
            @Override
            public void onData(MessageStatusEntity status) {
                if (!status.AllowedToMessage) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            if (bottom != null && list != null && notallowed != null) {
                                bottom.setVisibility(View.GONE);
                                list.setVisibility(View.GONE);
                                notallowed.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError() {

            }
        }, _profileId);
    }

    @Override
    public void onDestroy() {
        // Stops any recording still running when the fragment is destroyed, without uploading it.
        stopRecording(false);
        super.onDestroy();
    }

    private void ShowAttachDialog() {
        // The dialog reports the user's choice back through attachCallback.
        AttachOptionsDialogFragment dialog = AttachOptionsDialogFragment.newInstance(attachCallback);
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public void setHasData(boolean hasData) {
        // Without a session the empty-state view is left unchanged.
        if (!Session.getHasSession()) {
            return;
        }

        if (mNoMessages != null) {
            if (hasData) {
                mNoMessages.setVisibility(View.GONE);
            } else {
                mNoMessages.setVisibility(View.VISIBLE);
                mNoMessagesTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Becomes true after the first non-empty keystroke sends a typing notice, so later keystrokes
     * send none until sendNewMessage resets it.
     */
    private boolean hasSentTyping = false;
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    // A new message reloads the list and hides the typing indicator whatever
                    // conversation it belongs to, and nothing else hides that indicator.
                    if ("new-message".equals(intent.getAction())) {
                        typing.setVisibility(View.GONE);
                        if (messagesAdapter != null) {
                            messagesAdapter.getConversationMessages();
                        }

                    } else if ("typing".equals(intent.getAction())) {
                        String profile = intent.getStringExtra("conversationId");
                        // Typing and delivery broadcasts carry a conversationId, and only those
                        // matching this profile are acted on.
                        if (_profileId.equals(profile)) {
                            typing.setVisibility(View.VISIBLE);
                        }
                    } else if ("delivered".equals(intent.getAction())) {
                        String profileId = intent.getStringExtra("conversationId");
                        if (_profileId.equals(profileId)) {
                            messagesAdapter.updateMessageDeliveryStatus(2);
                        }
                    }
                });
            }

        }
    };
}
