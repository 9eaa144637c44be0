/*
 * Keeps named files in the app-private files directory, using a Gson that routes Date fields
 * through DateDeserializer. Reads never throw: the text reader returns "", and the typed readers
 * return null or the given default. A caller therefore cannot tell a missing file from a corrupt
 * one. Writes log a failure and return normally.
 */
package com.evrovan.nearbylive.data.utils;

import android.content.Context;
import android.util.Log;

import com.evrovan.nearbylive.NearbyApplication;
import com.evrovan.nearbylive.data.transport.DateDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Files in the app's private files directory. Strings are stored as they are, anything else as
 * JSON.
 */
public class Storage {
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .create();

    /**
     * The file's text, or "" when it is absent or unreadable.
     */
    public static String readFromDisk(String name) {
        Context context = NearbyApplication.getAppContext();
        try (FileInputStream input = context.openFileInput(name)) {
            byte[] data = new byte[(int) input.getChannel().size()];
            // One read() call may return fewer bytes than asked for, so the loop keeps reading
            // until the buffer is full.
            int read = 0;
            while (read < data.length) read += input.read(data, read, data.length - read);
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Null when the file is absent or does not parse.
     */
    public static <T> T readFromDisk(String name, Class<T> type) {
        try {
            // An absent file gives "", and Gson's fromJson returns null for empty text instead of
            // throwing. So a missing file yields null without a log line, while malformed JSON is
            // logged and also yields null.
            return gson.fromJson(readFromDisk(name), type);
        } catch (Exception e) {
            Log.e("Storage", "Cannot read " + name + ": " + e);
            return null;
        }
    }

    public static <T> T readFromDisk(String name, Class<T> type, T defaultValue) {
        T value = readFromDisk(name, type);
        // A stored JSON literal null also falls back to defaultValue.
        return value != null ? value : defaultValue;
    }

    public static void saveToDisk(String name, Object value) {
        // A String is written raw, not as a quoted JSON string. Read it back with the one-argument
        // readFromDisk, because the typed reader would parse the text as JSON.
        String text = value instanceof String ? (String) value : gson.toJson(value);
        // MODE_PRIVATE replaces any earlier content of the file instead of appending to it.
        try (OutputStream output = NearbyApplication.getAppContext().openFileOutput(name, Context.MODE_PRIVATE)) {
            output.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("Storage", "Cannot write " + name + ": " + e);
        }
    }

    public static boolean doesFileExist(String name) {
        return NearbyApplication.getAppContext().getFileStreamPath(name).exists();
    }

    public static void delete(String name) {
        NearbyApplication.getAppContext().deleteFile(name);
    }

    public static void deleteAll() {
        // Deletes every file in the private directory, including files that other code wrote
        // there.
        for (String name : NearbyApplication.getAppContext().fileList()) {
            delete(name);
        }
    }
}
