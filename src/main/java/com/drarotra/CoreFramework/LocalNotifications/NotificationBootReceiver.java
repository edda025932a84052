package com.drarotra.CoreFramework.LocalNotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;

/**
 * Re-registers alarms after a reboot, because the system drops AlarmManager alarms then. Only
 * entries from the notifications file are restored.
 */
public class NotificationBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            //  Get the list of notifications currently in the system, and start any that haven't happened yet.
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if(am == null) {
                Logger.log_error("NotificationBootReceiver: onReceive: alarm manager is null");
                return;
            }

            LocalNotification[] current_notifications = NotificationsFileHelper.get_notifications_from_file(context);
            for(int i=0; i<current_notifications.length; i++) {
                //  because we are going to reset all notifications, we only want to re-schedule the ones that haven't happened yet.
                LocalNotification notification = current_notifications[i];
                // Past fire times are skipped. Their entries stay in the file and are still
                // reported as received.
                if(notification.m_fire_time_ms_since_epoch > System.currentTimeMillis()) {
                    //  now that we have the notification, we use the same process to schedule the local notification again as with the
                    //  LocalNotifications.schedule_local_notifications function.
                    Intent alarm_intent = new Intent(context, NotificationAlarmReceiver.class);
                    alarm_intent.putExtra(LocalNotification.JSON_KEY_HASH_CODE, notification.hashCode());
                    alarm_intent.putExtra(LocalNotification.JSON_KEY_CONTEXT_CLASS_NAME, notification.m_target_class);
                    // These must match the schedule and cancel paths, or
                    // cancel_all_local_notifications cannot cancel the rescheduled alarms.
                    int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                            ? (PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE)
                            : PendingIntent.FLAG_ONE_SHOT;
                    PendingIntent pending_intent = PendingIntent.getBroadcast(context, notification.hashCode(), alarm_intent , flags);
                    am.set(AlarmManager.RTC_WAKEUP, notification.m_fire_time_ms_since_epoch, pending_intent);
                }
            }
        } catch(Exception ex) {
            Logger.log_error("NotificationBootReceiver: onReceive: error restarting notifications: " + ex.getMessage());
        }
    }
}
