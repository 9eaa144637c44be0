/*
 * Remembers which notification IDs the user has read, as a Gson-serialized set in the private file
 * notifications.txt. loadManager is the only way to get an instance; it fills the set from that
 * file, or starts empty if the file is missing or empty. setNotificationRead adds an ID and
 * rewrites the whole file.
 */
package com.evrovan.nearbylive.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.nearbylive.NearbyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashSet;

public class NotificationStatusManager {
    private HashSet<Integer> _readNotifications;

    private NotificationStatusManager() {

    }

    public static NotificationStatusManager loadManager() {
        NotificationStatusManager manager = new NotificationStatusManager();
        String notificationJson = readFile();
        if (notificationJson.length() > 0) {
            Gson gson = new Gson();
            // Reads a JSON array of integers; text that is not valid JSON makes Gson throw here.
            manager._readNotifications = gson.fromJson(notificationJson, new TypeToken<HashSet<Integer>>(){}.getType());
        } else {
            manager._readNotifications = new HashSet<>();
        }

        return manager;
    }

    private static String readFile() {
        String ret = "";

        try {
            // A missing file throws FileNotFoundException, an IOException, so readFile returns the
            // empty string.
            InputStream inputStream = NearbyApplication.getAppContext().openFileInput("notifications.txt");

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();

                // Lines are joined without separators, which still yields valid JSON because
                // newlines between numbers are only whitespace.
                while ((receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (IOException e) {

        }

        return ret;
    }

    private void saveFile() {
        Gson gson = new Gson();
        String json = gson.toJson(_readNotifications);

        try {
            // MODE_PRIVATE replaces the file's previous content with the full current set.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(NearbyApplication.getAppContext().openFileOutput("notifications.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(json);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    public boolean hasReadNotification(Integer notificationId) {
        return _readNotifications.contains(notificationId);
    }

    public void setNotificationRead(Integer notificationId) {
        // Already-read IDs return without rewriting the file.
        if (!hasReadNotification(notificationId)) {
            _readNotifications.add(notificationId);
            saveFile();
        }
    }
}
