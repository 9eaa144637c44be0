package com.evrovan.nearbylive.data.video;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriHelper {
    /**
     * Returns the file-system path behind a recorder result: a file:// uri gives its path, a
     * content:// uri the MediaStore data column of its row. Without such a row the uri's own path
     * is returned, which the caller then fails to open.
     */
    public static String ContentUriToFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();

        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null)
            return uri.getPath();
        try {
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : uri.getPath();
        } finally {
            cursor.close();
        }
    }
}
