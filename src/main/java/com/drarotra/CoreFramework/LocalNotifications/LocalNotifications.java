package com.drarotra.CoreFramework.LocalNotifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;
import com.drarotra.CoreFramework.Utilities.NativeUtilities;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Static entry points for scheduling, cancelling and reporting local notifications. Context and
 * alarm manager are cached on first use.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class LocalNotifications {

    private static AlarmManager s_alarm_manager;
    private static Context s_context;
    // The identifier of the notification that launched or resumed the activity. Empty means none.
    private static String m_tapped_notification_identifier = "";

    // Alarms are cancelled by rebuilding each PendingIntent with the same receiver class, request
    // code and flags used when scheduling. Extras do not take part in PendingIntent matching. The
    // notifications file itself is kept.
    public static void cancel_all_local_notifications() {
        Context cntxt = get_context();
        if(cntxt == null) {
            Logger.log_error("LocalNotifications: cancel_all_local_notifications: error getting context object.");
            return;
        }

        AlarmManager am = get_alarm_manager(cntxt);
        if(am == null) {
            Logger.log_error("LocalNotifications: cancel_local_notification: error getting alarm manager.");
            return;
        }

        LocalNotification[] current_notifications = NotificationsFileHelper.get_notifications_from_file(cntxt);
        if(current_notifications == null || current_notifications.length == 0) { return; }
        Logger.log_debug("LocalNotifications: cancel_all_local_notifications: cancelling " + current_notifications.length + " notifications.");
        for(int i=0; i<current_notifications.length; i++) {
            try {
                //  Cancel the notification, prepping the intent to be cancelled with necessary bundle information...
                Intent intent = new Intent(cntxt, NotificationAlarmReceiver.class);
                intent.putExtra(LocalNotification.JSON_KEY_HASH_CODE, current_notifications[i].hashCode());
                intent.putExtra(LocalNotification.JSON_KEY_CONTEXT_CLASS_NAME, current_notifications[i].m_target_class);
                // These flags must stay identical in schedule, cancel and boot rescheduling. From
                // API 31 a mutability flag is required when creating a PendingIntent.
                int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        ? (PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE)
                        : PendingIntent.FLAG_ONE_SHOT;
                PendingIntent pending_intent = PendingIntent.getBroadcast(cntxt, current_notifications[i].hashCode(), intent, flags);
                am.cancel(pending_intent);
            } catch(Exception ex) {
                Logger.log_error("LocalNotifications: cancel_local_notification: error cancelling notification: " + ex.getMessage());
            }
        }

        // Also removes every notification already shown by this app, including ones not in the
        // file.
        NotificationManager notification_manager = (NotificationManager)cntxt.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notification_manager != null) {
            notification_manager.cancelAll();
        }
    }

    // Forgets the tapped identifier and deletes the stored file. Pending alarms are untouched, and
    // when they fire their file lookup finds nothing.
    public static void clear_local_notifications() {
        m_tapped_notification_identifier = "";

        Context context = get_context();
        if(context == null) {
            Logger.log_error("LocalNotifications: clear_local_notifications: error getting context object.");
            return;
        }
        NotificationsFileHelper.remove_notification_file(context);
    }

    // Returns null only when there is no cached instance and either the context is null or the
    // lookup throws.
    private static AlarmManager get_alarm_manager(Context cntxt) {
        if(s_alarm_manager == null) {
            if(cntxt == null) {
                Logger.log_error("LocalNotifications: get_alarm_manager: Can't get alarm manager with null context.");
                return null;
            }

            try {
                s_alarm_manager = (AlarmManager)cntxt.getSystemService(Context.ALARM_SERVICE);
            } catch(Exception ex) {
                Logger.log_error("LocalNotifications: get_alarm_manager: error getting alarm manager: " + ex.getMessage());
            }
        }
        return s_alarm_manager;
    }

    // Only notifications whose fire time has passed are reported. Each one is marked pressed when
    // its identifier equals the last tapped identifier.
    public static String[] get_all_received_local_notifications() {
        //  Get received notifications from the device's JSON file
        Context context = get_context();
        if(context == null) {
            Logger.log_error("LocalNotifications: get_all_received_local_notifications: error getting application context.");
            return new String[0];
        }
        LocalNotification[] local_notifications = NotificationsFileHelper.get_notifications_from_file(context);
        LinkedList<String> received_notifications = new LinkedList<>();

        for(int i=0; i<local_notifications.length; i++) {
            //  If the fire date of the notification has already happened, we know we can support this as received
            if(local_notifications[i].m_fire_time_ms_since_epoch < System.currentTimeMillis()) {
                local_notifications[i].m_was_pressed = local_notifications[i].m_identifier.equals(m_tapped_notification_identifier);
                received_notifications.add(local_notifications[i].to_json());
            }
        }

        return received_notifications.toArray(new String[received_notifications.size()]);
    }

    // The application context is cached rather than the activity, so the static reference does not
    // hold an activity. This stays null if no activity is available yet.
    private static Context get_context() {
        if(s_context == null) {
            try {
                s_context = NativeUtilities.get_activity().getApplicationContext();
            } catch(Exception ex) {
                Logger.log_error("LocalNotifications: get_context: error getting application context: " + ex.getMessage());
            }
        }

        return s_context;
    }

    public static void initialize() { }

    public static void onCreate(Bundle savedInstanceState) {
        //  Now, to set the tapped notification, when the activity is created, the main app and
        //  the device do not need to be synced, as the notification will be launched externally.
        Intent start_intent = NativeUtilities.get_activity().getIntent();
        // A launch without extras leaves the tapped identifier unchanged.
        Bundle extras = start_intent.getExtras();
        if(extras == null) {
            return;
        }
        // A missing hash_code extra reads as 0, and a lookup with 0 normally finds no match.
        LocalNotification last_tapped_notification = NotificationsFileHelper.get_notification_from_file(extras.getInt(LocalNotification.JSON_KEY_HASH_CODE), get_context());
        if(last_tapped_notification != null) {
            m_tapped_notification_identifier = last_tapped_notification.m_identifier;
        }
    }

    // Extras are read from the activity's current intent, not from the intent argument.
    public static void onNewIntent(Intent intent) {
        //  This function is only called if the application was resumed from a paused/slept state.
        //  This means that we can also just check the notifications file for the tapped notification,
        //  since we know that the application process is not starting.
        Bundle extras = NativeUtilities.get_activity().getIntent().getExtras();
        if(extras == null) {
            return;
        }
        LocalNotification last_tapped_notification = NotificationsFileHelper.get_notification_from_file(extras.getInt(LocalNotification.JSON_KEY_HASH_CODE), get_context());
        if(last_tapped_notification != null) {
            m_tapped_notification_identifier = last_tapped_notification.m_identifier;
        }
    }

    // Each entry is saved to the file before its alarm is set. The receiver resolves the alarm
    // only through the file, so an alarm without a file entry posts nothing. A failure on one
    // entry is logged, and the loop goes on to the rest.
    public static void schedule_local_notifications(String[] notifications_json) {
        //  Validate our assumptions
        Context context = get_context();
        if(context == null) {
            Logger.log_error("LocalNotifications: schedule_local_notifications: error getting application context.");
            return;
        }

        //  Validate our assumptions again
        AlarmManager am = get_alarm_manager(context);
        if(am == null) {
            Logger.log_error("LocalNotifications: schedule_local_notifications: error getting alarm manager.");
            return;
        }

        //  Make sure we have some notifications set up to be scheduled...
        if(notifications_json == null || notifications_json.length == 0) {
            Logger.log_error("LocalNotifications: schedule_local_notifications: no notification jsons found.");
            return;
        }

        //  Process and schedule all the notifications
        for (String s : notifications_json) {
            Logger.log_debug("LocalNotifications: schedule_local_notifications: Scheduling " + s);
            try {
                JSONObject json_object = new JSONObject(s);
                // Overwrites any supplied class name with the current activity's class, so tapping
                // the notification reopens this activity.
                json_object.put(LocalNotification.JSON_KEY_CONTEXT_CLASS_NAME, NativeUtilities.get_activity().getClass().getName());
                LocalNotification notification = new LocalNotification(json_object);

                //  Now that we have the notification, save it into the notifications file because
                //  we want it to be persisting through a reboot.
                NotificationsFileHelper.add_notification_to_file(notification, context);

                //  How the below section works:
                //  1.) To reboot persist notifications, you have to re-create the same parameters you use for basic scheduling
                //  2.) Cancelling the notification is done by re-creating the pending intent the same way.
                //  3.) An intent is created carrying the notification's hash code and target activity class
                //  4.) A pending intent is created with the notification's hash code as request code, so multiple notifications can coexist
                //  5.) The alarm manager is told to fire the pending intent at the notification's fire time
                //  6.) The intent goes to the NotificationAlarmReceiver, which looks the notification up in the file by its hash code
                //  7.) The NotificationAlarmReceiver creates a response intent (so that the source of opening the app can be verified)
                //  8.) The NotificationAlarmReceiver then builds the system notification from the stored data
                //  (the data is how it knows which icon to use and all the text info)

                //  So, first things first... create the alarm that will alert the notification for this identifier.
                Intent intent = new Intent(context, NotificationAlarmReceiver.class);
                intent.putExtra(LocalNotification.JSON_KEY_HASH_CODE, notification.hashCode());
                intent.putExtra(LocalNotification.JSON_KEY_CONTEXT_CLASS_NAME, notification.m_target_class);
                int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        ? (PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE)
                        : PendingIntent.FLAG_ONE_SHOT;
                // Using hashCode() as the request code keeps each notification's alarm distinct.
                // Two equal notifications share one code, and the later set() replaces the earlier
                // alarm.
                PendingIntent pending_intent = PendingIntent.getBroadcast(context, notification.hashCode(), intent, flags);
                // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
                am.set(AlarmManager.RTC_WAKEUP, notification.m_fire_time_ms_since_epoch, pending_intent);
            } catch (Exception ex) {
                Logger.log_error("LocalNotifications: schedule_local_notifications: error scheduling notification: " + ex.getMessage());
            }
        }
    }
}
