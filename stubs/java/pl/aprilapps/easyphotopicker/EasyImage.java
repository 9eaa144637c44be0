// Stand-in for EasyImage (library not served): picks an image through the system chooser and hands it back as a file in the cache dir.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public final class EasyImage {
    public enum ImageSource { GALLERY }

    private static final int REQUEST_PICK = 0x3a91;
    private static final String PREFS = "easyimage";
    private static final String KEY_TYPE = "type";

    private EasyImage() {
    }

    /**
     * The caller's type is kept in preferences, so it is handed back even if the app was stopped
     * while the chooser was open.
     */
    public static void openChooserWithGallery(Fragment fragment, String chooserTitle, int type) {
        fragment.requireContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_TYPE, type).apply();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(Intent.createChooser(pick, chooserTitle), REQUEST_PICK);
    }

    /**
     * Ignores results of other requests. A picked image is copied to the cache dir and handed on
     * as a file.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callback) {
        if (requestCode != REQUEST_PICK) {
            return;
        }
        int type = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_TYPE, 0);
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            callback.onCanceled(ImageSource.GALLERY, type);
            return;
        }
        try {
            File file = copyToCache(activity, data.getData());
            callback.onImagesPicked(Collections.singletonList(file), ImageSource.GALLERY, type);
        } catch (IOException e) {
            callback.onImagePickerError(e, ImageSource.GALLERY, type);
        }
    }

    private static File copyToCache(Context context, Uri uri) throws IOException {
        String mimeType = context.getContentResolver().getType(uri);
        String extension = mimeType != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) : MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        File dir = new File(context.getCacheDir(), "EasyImage");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = new File(dir, "picked_" + System.currentTimeMillis() + "." + (extension != null && !extension.isEmpty() ? extension : "jpg"));
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot read " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
