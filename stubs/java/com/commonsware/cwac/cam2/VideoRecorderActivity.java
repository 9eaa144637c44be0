// Stand-in for cwac-cam2's VideoRecorderActivity (library not served): records through the system camera app and hands back the file's Uri.
package com.commonsware.cwac.cam2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records video by launching whatever app answers the platform's video-capture intent, then copies
 * that app's result into the file given to the builder and returns the file's Uri; the cwac-cam2
 * library instead shows its own camera preview and records in-process. Quality goes out as the
 * platform's 0 or 1 extra, defaulting to 1 when unset, and a cancel, a missing capture app or a
 * failed copy each end with RESULT_CANCELED.
 */
public class VideoRecorderActivity extends AbstractCameraActivity {
    private static final String EXTRA_TO = "cam2.to";
    private static final String EXTRA_QUALITY = "cam2.quality";
    private static final String EXTRA_UPDATE_MEDIA_STORE = "cam2.updateMediaStore";
    private static final String EXTRA_ON_ERROR = "cam2.onError";
    private static final int REQUEST_CAPTURE = 1;

    /**
     * The system camera takes no facing, flash, orientation or debug option, so those calls only
     * keep the chain.
     */
    public static class IntentBuilder {
        private final Intent mIntent;

        public IntentBuilder(Context context) {
            mIntent = new Intent(context, VideoRecorderActivity.class);
        }

        public IntentBuilder to(File file) {
            mIntent.putExtra(EXTRA_TO, file.getAbsolutePath());
            return this;
        }

        public IntentBuilder quality(Quality quality) {
            mIntent.putExtra(EXTRA_QUALITY, quality == Quality.HIGH ? 1 : 0);
            return this;
        }

        public IntentBuilder facing(Facing facing) {
            return this;
        }

        public IntentBuilder allowSwitchFlashMode() {
            return this;
        }

        public IntentBuilder orientationLockMode(OrientationLockMode mode) {
            return this;
        }

        public IntentBuilder debug() {
            return this;
        }

        public IntentBuilder updateMediaStore() {
            mIntent.putExtra(EXTRA_UPDATE_MEDIA_STORE, true);
            return this;
        }

        public IntentBuilder onError(ResultReceiver receiver) {
            mIntent.putExtra(EXTRA_ON_ERROR, receiver);
            return this;
        }

        public Intent build() {
            return mIntent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, getIntent().getIntExtra(EXTRA_QUALITY, 1));
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            fail(e);
        }
    }

    /**
     * Copies the recording to the requested file and answers with that file's Uri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        File target = new File(getIntent().getStringExtra(EXTRA_TO));
        try (InputStream in = getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                throw new IOException("Cannot read " + data.getData());
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            fail(e);
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_UPDATE_MEDIA_STORE, false)) {
            MediaScannerConnection.scanFile(this, new String[]{target.getAbsolutePath()}, null, null);
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        finish();
    }

    private void fail(Exception e) {
        ResultReceiver receiver = getIntent().getParcelableExtra(EXTRA_ON_ERROR);
        if (receiver != null) {
            Bundle details = new Bundle();
            details.putString("message", e.toString());
            receiver.send(RESULT_FIRST_USER, details);
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
