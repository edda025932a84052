/*
 * Handles the alarm broadcast for one scheduled notification. It looks the notification up in the
 * notifications file by the hash code in the intent, builds a tap intent that reopens the stored
 * activity class, picks the icon and channel, and posts the system notification. When no stored
 * entry matches the hash, it only logs.
 */
package com.drarotra.CoreFramework.LocalNotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;

//  Special class for alarms, this will be what receives the alarm information and can generate the notification to alert the user of game events.
public class NotificationAlarmReceiver extends BroadcastReceiver {
    /**
     * A missing hash extra reads as 0, which matches a stored entry only if that notification
     * hashes to 0.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        LocalNotification notification = NotificationsFileHelper.get_notification_from_file(intent.getIntExtra(LocalNotification.JSON_KEY_HASH_CODE, 0), context);
        if(notification != null) {
            try {
                //  The message is good, so we now create an intent that will categorize this as a specific message for this specific instance.
                Bundle bdl = intent.getExtras();
                // The class name comes from the alarm intent's extras, filled in by the scheduler,
                // and is resolved inside this app's own package.
                ComponentName comp_name = new ComponentName(context.getPackageName(), bdl.getString(LocalNotification.JSON_KEY_CONTEXT_CLASS_NAME));
                Intent open_app_intent = new Intent().setComponent(comp_name);
                // The hash is passed on so the activity's onCreate or onNewIntent can look up
                // which notification was tapped.
                open_app_intent.putExtra(LocalNotification.JSON_KEY_HASH_CODE, notification.hashCode());
                // Android 12 and later require a mutability flag on pending intents, so
                // FLAG_IMMUTABLE is added there along with FLAG_ONE_SHOT; older versions get no
                // flags.
                int intent_flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        ? (PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE)
                        : 0;
                // Using the hash as the request code keeps the tap intents of different
                // notifications distinct instead of letting one replace another.
                PendingIntent pending_intent = PendingIntent.getActivity(context, notification.hashCode(), open_app_intent, intent_flags);

                //  Set the icon for the message to be the one that corresponds to the identifier/context
                int drawableId;
                Resources resources = context.getResources();
                // getIdentifier returns 0 when no drawable has that name, in which case the
                // default icon name is tried.
                drawableId = resources.getIdentifier(notification.m_icon_name, "drawable", context.getPackageName());
                if(drawableId == 0) {
                    Logger.log_error("NotificationAlarmReceiver: onReceive: could not find matching icon resource for identifier: " + notification.m_icon_name);
                    drawableId = resources.getIdentifier(LocalNotification.DEFAULT_ICON_NAME, "drawable", context.getPackageName());
                }

                //  Get the notification builder settings and details in place
                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder;
                // From Android 8 a notification must belong to a channel, so the stored channel is
                // created with high importance before the builder is bound to its id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(notification.m_channel_id, notification.m_channel_title, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                    builder = new Notification.Builder(context, notification.m_channel_id);
                } else {
                    builder = new Notification.Builder(context);
                }
                builder.setContentTitle(notification.m_alert_title);
                builder.setTicker(notification.m_ticker_text);
                builder.setContentText(notification.m_alert_body);
                builder.setSmallIcon(drawableId);
                builder.setContentIntent(pending_intent);
                // Default sound, vibration and lights; auto-cancel removes the notification once
                // it is tapped.
                builder.setDefaults(Notification.DEFAULT_ALL);
                builder.setAutoCancel(true);

                // Buzz on vibration devices
                notificationManager.notify(notification.id(), builder.build());
            } catch (Exception ex) {
                Logger.log_error("NotificationAlarmReceiver: onReceive: error sending notification: " + ex);
                ex.printStackTrace();
            }
        } else {
            Logger.log_error("NotificationAlarmReceiver: onReceive: couldn't get notification from file for hash code: " + intent.getIntExtra(LocalNotification.JSON_KEY_HASH_CODE, 0));
        }
    }
}
