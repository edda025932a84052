/*
 * Keeps scheduled notifications in one private file as a JSON array whose elements are each
 * notification's to_json text. Adding reads the whole array, rebuilds every entry, appends the new
 * one unless an equal one is present and rewrites the file. The readers reparse every entry on
 * each call and match by hashCode. Scheduling, both receivers and the activity callbacks read
 * through this file, and remove_notification_file deletes it.
 */
package com.drarotra.CoreFramework.LocalNotifications;

import android.content.Context;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONTokener;

public class NotificationsFileHelper {
    /**
     * Lives in the app's internal files directory, which is where openFileInput and openFileOutput
     * look.
     */
    private static final String STORAGE_FILE_NAME = "notifications.dat";

    public static void add_notification_to_file(LocalNotification notification, Context context) {
        //  Validate arguments
        if(context == null) {
            Logger.log_error("NotificationsFileHelper: add_notification_to_file: null context provided.");
            return;
        }
        if(notification == null) {
            Logger.log_error("NotificationsFileHelper: add_notification_to_file: null notification provided.");
            return;
        }

        //  First, let's see if the file already exists, then read the old notifications and append the new one...
        LinkedList<LocalNotification> current_notifications = new LinkedList<>();
        try {
            // Without an existing file the list starts empty, and the new notification becomes the
            // first entry.
            File file = new File(context.getFilesDir(), STORAGE_FILE_NAME);
            if(file.exists()) {
                JSONArray notifications_json_array = get_jsons_from_file(context);
                for(int i=0; i<notifications_json_array.length(); i++) {
                    // Entries are stored as strings, so each one is read with getString and parsed
                    // again.
                    current_notifications.add(new LocalNotification(notifications_json_array.getString(i)));
                }
            }
        } catch(Exception ex) {
            // After a read or parse error the list holds only the entries rebuilt before it, and
            // the write below stores just those plus the new one.
            Logger.log_error("NotificationsFileHelper: add_notification_to_file: error getting list of current file notifications: " + ex.getMessage());
        }

        //  Now that we have all the old notifications from the file, add the new one.
        try {
            // contains uses LocalNotification.equals, so an already stored notification with the
            // same time and texts leaves the file untouched.
            if (!current_notifications.contains(notification)) {
                current_notifications.add(notification);
                JSONArray json_array = new JSONArray();
                for (int i = 0; i < current_notifications.size(); i++) {
                    json_array.put(current_notifications.get(i).to_json());
                }

                // MODE_PRIVATE replaces the file's contents with the full array on each write.
                try(FileOutputStream outputStream = context.openFileOutput(STORAGE_FILE_NAME, Context.MODE_PRIVATE)) {
                    outputStream.write(json_array.toString().getBytes());
                }
            }
        } catch(Exception ex) {
            Logger.log_error("NotificationsFileHelper: add_notification_to_file: error adding notification to file: " + ex.getMessage());
        }
    }

    /**
     * Returns an empty array for a null context, a missing or unreadable file, empty contents, or
     * text whose top-level value is not an array, because the failing cast is caught too.
     */
    private static JSONArray get_jsons_from_file(Context context) {
        JSONArray output = new JSONArray();
        if(context == null) {
            Logger.log_error("NotificationsFileHelper: get_jsons_from_file: null context provided.");
            return output;
        }
        try(FileInputStream inputStream = context.openFileInput(STORAGE_FILE_NAME);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String notifications_json = "";
            String line = reader.readLine();
            while (line != null) {
                // Lines are joined without separators; the writer emits the array as a single
                // line.
                notifications_json += line;
                line = reader.readLine();
            }
            if(notifications_json.length() > 0) {
                //  The notifications exist as a JSON array.
                output = (JSONArray) new JSONTokener(notifications_json).nextValue();
            }
        } catch(Exception ex) {
            Logger.log_warning("NotificationsFileHelper: get_jsons_from_file: error reading notifications from file: " + ex.getMessage());
        }
        return output;
    }

    /**
     * Rebuilds the stored entries in order and returns the first whose hashCode equals hash_code.
     * Returns null when none matches or an entry throws.
     */
    public static LocalNotification get_notification_from_file(int hash_code, Context context) {
            if(context == null) {
            Logger.log_error("NotificationsFileHelper: get_notification_from_file: null context provided.");
            return null;
        }

        JSONArray notifications_json_array = get_jsons_from_file(context);
        try {
            for (int i = 0; i < notifications_json_array.length(); i++) {
                LocalNotification notification = new LocalNotification(notifications_json_array.getString(i));
                if(notification.hashCode() == hash_code) {
                    return notification;
                }
            }
        } catch(Exception ex) {
            Logger.log_error("NotificationsFileHelper: get_notification_from_file: error getting notification from file:  " + ex.getMessage());
        }
        return null;
    }

    /**
     * Returns one rebuilt notification per stored entry, in file order, or an empty array for a
     * null context or a missing file. If an entry throws, the loop stops and the later slots stay
     * null.
     */
    public static LocalNotification[] get_notifications_from_file(Context context) {
        if(context == null) {
            Logger.log_error("NotificationsFileHelper: get_notification_from_file: null context provided.");
            return new LocalNotification[0];
        }

        LocalNotification[] output = null;
        JSONArray notifications_json_array = get_jsons_from_file(context);
        try {
            output = new LocalNotification[notifications_json_array.length()];
            for (int i = 0; i < notifications_json_array.length(); i++) {
                output[i] = new LocalNotification(notifications_json_array.getString(i));
            }
        } catch(Exception ex) {
            Logger.log_error("NotificationsFileHelper: get_notifications_from_file: error getting notification from file:  " + ex.getMessage());
        }
        return output;
    }

    /**
     * Deletes the whole store. A missing file is not an error, because deleteFile just returns
     * false.
     */
    public static void remove_notification_file(Context context) {
        if(context == null) {
            Logger.log_error("NotificationsFileHelper: remove_notification_file: null context provided.");
            return;
        }

        try {
            context.deleteFile(STORAGE_FILE_NAME);
        } catch(Exception ex) {
            Logger.log_error("NotificationsFileHelper: remove_notification_file: error removing the file: " + ex.getMessage());
        }
    }
}
