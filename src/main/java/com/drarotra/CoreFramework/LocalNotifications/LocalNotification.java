/*
 * Holds one scheduled local notification: channel, identifier, icon, target activity class, fire
 * time, texts and optional custom data. The JSON constructors fill it, using defaults for channel,
 * identifier and icon, and to_json writes it back under the same keys, so the notifications file
 * can store and rebuild it. equals and hashCode compare its time and texts, and the hash code is
 * the key that ties an alarm, its pending intents and the stored entry together; id gives the
 * number handed to the notification manager.
 */
package com.drarotra.CoreFramework.LocalNotifications;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class LocalNotification {
    public String m_channel_id;
    public String m_channel_title;
    public String m_identifier;
    public String m_icon_name;
    /**
     * Fully qualified name of the activity class to open on tap; an empty string when the JSON
     * lacks context_class_name.
     */
    public String m_target_class;
    /**
     * Parsed from fire_date with DATE_FORMAT; m_fire_time_ms_since_epoch caches getTime() of this
     * date and is the alarm trigger time.
     */
    public Date m_fire_date;
    public long m_fire_time_ms_since_epoch;
    public String m_ticker_text;
    public String m_alert_title;
    public String m_alert_body;
    /**
     * Never read from JSON; a caller sets it before to_json so the written entry reports whether
     * this notification opened the app.
     */
    public boolean m_was_pressed;
    public Hashtable<String, Object> m_custom_data;

    public static final String DEFAULT_CHANNEL_ID = "game_circus";
    public static final String DEFAULT_CHANNEL_TITLE = "Game Notifications";
    public static final String DEFAULT_ICON_NAME = "default_notification_icon";
    public static final String DEFAULT_ALERT_TYPE = "default";

    private static final String JSON_KEY_CHANNEL_ID = "channel_id";
    private static final String JSON_KEY_CHANNEL_TITLE = "channel_title";
    private static final String JSON_KEY_IDENTIFIER = "identifier_name";
    private static final String JSON_KEY_ICON_NAME = "icon_name";
    public static final String JSON_KEY_CONTEXT_CLASS_NAME = "context_class_name";
    private static final String JSON_KEY_FIRE_DATE = "fire_date";
    private static final String JSON_KEY_TICKER_TEXT = "ticker_text";
    private static final String JSON_KEY_ALERT_TITLE = "alert_title";
    private static final String JSON_KEY_ALERT_BODY = "alert_body";
    private static final String JSON_KEY_WAS_PRESSED = "was_pressed";
    public static final String JSON_KEY_HASH_CODE = "hash_code";
    private static final String JSON_KEY_CUSTOM_DATA = "custom_data";
    /**
     * The pattern has no zone, so parsing and formatting use the device's default time zone; this
     * one instance is shared by every notification.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Unlike the JSONObject constructor below, malformed text throws here instead of being logged.
     */
    public LocalNotification(String notification_as_string) throws Exception {
        this(new JSONObject(notification_as_string));
    }

    /**
     * Channel id, channel title, identifier and icon fall back to the DEFAULT_ constants.
     * fire_date, ticker_text, alert_title and alert_body are required: a missing key or an
     * unparsable date throws, the catch logs it, and the fields not yet assigned stay null or
     * zero.
     */
    public LocalNotification(JSONObject notification_as_json) {
        try {
            m_channel_id = notification_as_json.has(JSON_KEY_CHANNEL_ID) ? notification_as_json.getString(JSON_KEY_CHANNEL_ID) : DEFAULT_CHANNEL_ID;
            m_channel_title = notification_as_json.has(JSON_KEY_CHANNEL_TITLE) ? notification_as_json.getString(JSON_KEY_CHANNEL_TITLE) : DEFAULT_CHANNEL_TITLE;
            m_identifier = notification_as_json.has(JSON_KEY_IDENTIFIER) ? notification_as_json.getString(JSON_KEY_IDENTIFIER) : DEFAULT_ALERT_TYPE;
            m_icon_name = notification_as_json.has(JSON_KEY_ICON_NAME) ? notification_as_json.getString(JSON_KEY_ICON_NAME) : DEFAULT_ICON_NAME;
            if(notification_as_json.has(JSON_KEY_CONTEXT_CLASS_NAME)) {
                m_target_class = notification_as_json.getString(JSON_KEY_CONTEXT_CLASS_NAME);
            } else {
                Logger.log_warning("LocalNotification: constructor: local notification does not have a valid entry for context class name.");
                m_target_class = "";
            }
            m_fire_date = DATE_FORMAT.parse(notification_as_json.getString(JSON_KEY_FIRE_DATE));
            m_fire_time_ms_since_epoch = m_fire_date.getTime();
            m_ticker_text = notification_as_json.getString(JSON_KEY_TICKER_TEXT);
            m_alert_title = notification_as_json.getString(JSON_KEY_ALERT_TITLE);
            m_alert_body = notification_as_json.getString(JSON_KEY_ALERT_BODY);
            // optJSONObject gives null when custom_data is absent or not an object, so
            // m_custom_data is created only when there is something to copy.
            JSONObject json_custom_data = notification_as_json.optJSONObject(JSON_KEY_CUSTOM_DATA);
            if(json_custom_data != null) {
                m_custom_data = new Hashtable<>();
                Iterator<String> it = json_custom_data.keys();
                String key;
                while (it.hasNext()) {
                    key = it.next();
                    m_custom_data.put(key, json_custom_data.get(key));
                }
            }
        } catch (Exception ex) {
            Logger.log_error("LocalNotification: constructor: error creating LocalNotification: " + ex.getMessage());
        }
    }

    /**
     * Equal when fire date, channel id and title, identifier, ticker, title, body and icon all
     * match. Target class, custom data and m_was_pressed are ignored. NotificationsFileHelper
     * relies on this through LinkedList.contains to skip duplicates.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        if (o.getClass() != getClass()) {
            return false;
        }

        LocalNotification n = (LocalNotification) o;
        return (m_fire_date.equals(n.m_fire_date) &&
                m_channel_id.equals(n.m_channel_id) &&
                m_channel_title.equals(n.m_channel_title) &&
                m_identifier.equals(n.m_identifier) &&
                m_ticker_text.equals(n.m_ticker_text) &&
                m_alert_title.equals(n.m_alert_title) &&
                m_alert_body.equals(n.m_alert_body) &&
                m_icon_name.equals(n.m_icon_name));
    }

    /**
     * Adds the low 32 bits of the fire time to the string hashes of ticker, title, body and
     * channel title, letting int overflow wrap. Every field used here is also compared in equals,
     * so equal notifications share a hash. Example: a fire time of 4294967297 ms casts to 1, so it
     * hashes like 1 ms with the same texts.
     */
    @Override
    public int hashCode() {
        return ((int)m_fire_time_ms_since_epoch + m_ticker_text.hashCode() + m_alert_title.hashCode() + m_alert_body.hashCode() + m_channel_title.hashCode());
    }

    /**
     * Depends only on the identifier, so the receiver posts notifications with the same identifier
     * under one id, and a later one replaces the earlier.
     */
    public int id() {
        return m_identifier.hashCode();
    }

    /**
     * Writes the keys the constructor reads, plus was_pressed as the string "true" or "false",
     * which the constructor does not read back. Custom data is copied entry by entry into a nested
     * object. A failing put is logged and the partly filled object is still returned as text.
     */
    public String to_json() {
        JSONObject json_notification = new JSONObject();
        try {
            json_notification.put(JSON_KEY_CHANNEL_ID, m_channel_id);
            json_notification.put(JSON_KEY_CHANNEL_TITLE, m_channel_title);
            json_notification.put(JSON_KEY_IDENTIFIER, m_identifier);
            json_notification.put(JSON_KEY_FIRE_DATE, LocalNotification.DATE_FORMAT.format(m_fire_date));
            json_notification.put(JSON_KEY_TICKER_TEXT, m_ticker_text);
            json_notification.put(JSON_KEY_ALERT_TITLE, m_alert_title);
            json_notification.put(JSON_KEY_ALERT_BODY, m_alert_body);
            json_notification.put(JSON_KEY_ICON_NAME, m_icon_name);
            json_notification.put(JSON_KEY_WAS_PRESSED, (m_was_pressed) ? "true" : "false");
            json_notification.put(JSON_KEY_CONTEXT_CLASS_NAME, m_target_class);
            if(m_custom_data != null) {
                JSONObject json_obj = new JSONObject();
                for(Enumeration<String> it = m_custom_data.keys(); it.hasMoreElements();) {
                    String key = it.nextElement();
                    json_obj.put(key, m_custom_data.get(key));
                }
                json_notification.put(JSON_KEY_CUSTOM_DATA, json_obj);
            }
        } catch (Exception ex) {
            Logger.log_error("LocalNotification: to_json: error converting LocalNotification to JSON: " + ex.getMessage());
        }
        return json_notification.toString();
    }
}
