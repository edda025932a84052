/*
 * Wraps the Leanplum Android SDK in one shared instance whose methods are called with plain
 * strings, numbers and hash maps, and reports back through two callback objects. The expected
 * order is: onCreate, which sets the application context and lifecycle hooks; then init_variables,
 * which defines A/B variables from name~~type keys; then init, which picks an app-id mode and
 * starts Leanplum on the UI thread. Start completion goes to the init callback, and variable
 * refreshes go through on_variables_updated to the A/B test callback. The static variable map
 * holds each defined Var, so get_current_variable_values can serialize their current values to
 * JSON.
 */
package com.drarotra;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drarotra.CoreFramework.Utilities.NativeUtilities;
import com.google.gson.Gson;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.Var;
import com.leanplum.annotations.Parser;
import com.leanplum.callbacks.StartCallback;
import com.leanplum.callbacks.VariablesChangedCallback;

import java.util.HashMap;

public class GCLeanplumAndroid
{
    /**
     * Separates the variable name from its type tag in each init_variables key, e.g.
     * "speed~~System.Single".
     */
    private final String NAME_DATA_TYPE_SPLIT_FORMAT = "~~";
    /**
     * The four type tags below are the only types init_variables will define; any other tag is
     * logged and skipped.
     */
    private final String SYSTEM_TYPE_INT = "System.Int32";
    private final String SYSTEM_TYPE_FLOAT = "System.Single";
    private final String SYSTEM_TYPE_BOOL = "System.Boolean";
    private final String SYSTEM_TYPE_STRING = "System.String";

    /**
     * Created lazily by instance(); the other methods are called on this object.
     */
    private static GCLeanplumAndroid s_instance;
    /**
     * Static map from variable name to its Var, written in init_variables and read by
     * get_current_variable_values; a name already present is never redefined.
     */
    private static HashMap<String, Object> s_variables_map = new HashMap<>();

    /**
     * Set only at the end of init's UI-thread work, so init_variables can still run until that
     * work finishes.
     */
    private boolean m_has_inited = false;
    private GCLeanplumAndroidCallback m_c_sharp_callback_object = null;
    private GCLeanplumABTestAndroidCallback m_ab_test_c_sharp_callback_object = null;

    // -------------
    // Statics
    // -------------
    public static GCLeanplumAndroid instance()
    {
        // The first call creates the instance; each later call returns the same one.
        if(s_instance == null)
        {
            s_instance = new GCLeanplumAndroid();
        }

        return s_instance;
    }

    // -------------
    // Callbacks
    // -------------
    /**
     * Gives Leanplum the application context and parses the variables before any calls are made via the API.
     */
    public static void onCreate(Bundle savedInstanceState)
    {
        // setup Leanplum
        Log.v("DraroTra", "GCLeanplumAndroid: onCreate: Setting up initial Leanplum SDK.");
        // NativeUtilities must already hold an activity here, as its context and application are
        // dereferenced straight away.
        Activity activity = NativeUtilities.get_activity();
        Leanplum.setApplicationContext(activity.getApplicationContext());
        LeanplumActivityHelper.enableLifecycleCallbacks(activity.getApplication());
        Parser.parseVariables(GCLeanplumAndroid.class);
    }

    // -------------
    // Interface
    // -------------
    public void init(final String app_id, final String production_type_key, final boolean is_dev_build, final String unused, final String device_id, final String user_id, final HashMap user_attributes, GCLeanplumAndroidCallback c_sharp_callback_object)
    {
        // Stored before the UI-thread work is queued, so the start handler below can read it once
        // Leanplum responds.
        m_c_sharp_callback_object = c_sharp_callback_object;

        NativeUtilities.get_activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(is_dev_build)
                {
                    Leanplum.enableVerboseLoggingInDevelopmentMode();
                    Leanplum.setDeviceId(device_id);
                }
                else
                {
                    Leanplum.setDeviceId(device_id);
                }

                if(is_dev_build)
                {
                    // The development or production app-id call is made before start, so the SDK
                    // knows which key and mode to use when it starts.
                    Leanplum.setAppIdForDevelopmentMode(app_id, production_type_key);
                    
                }
                else
                {
                    Leanplum.setAppIdForProductionMode(app_id, production_type_key);
                }

                // Both handlers are added before any start call below, so they are registered by
                // the time start runs.
                Leanplum.addStartResponseHandler
                (
                    new StartCallback()
                    {
                        @Override
                        public void onResponse(boolean success)
                        {
                            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCLeanplumAndroid: Leanplum start finished. Success: " + success);

                            if(m_c_sharp_callback_object != null)
                            {
                                m_c_sharp_callback_object.on_system_initialized_event();
                            }
                        }
                    }
                );

                // Leanplum calls this once changed variables have arrived and no downloads are
                // pending; it forwards the change to the A/B test callback.
                Leanplum.addVariablesChangedAndNoDownloadsPendingHandler
                (
                    new VariablesChangedCallback()
                    {
                        @Override
                        public void variablesChanged()
                        {
                            on_variables_updated();
                        }
                    }
                );

                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCLeanplumAndroid: Leanplum start calling.");

                // Picks the start overload from which inputs are present, e.g. an empty user_id
                // with attributes {level: 3} calls start(activity, attributes); a null or empty
                // map counts as no attributes.
                if(TextUtils.isEmpty(user_id))
                {
                    if(user_attributes == null || user_attributes.isEmpty())
                    {
                        Leanplum.start(NativeUtilities.get_activity());
                    }
                    else
                    {
                        Leanplum.start(NativeUtilities.get_activity(), user_attributes);
                    }
                }
                else
                {
                    if(user_attributes == null || user_attributes.isEmpty())
                    {
                        Leanplum.start(NativeUtilities.get_activity(), user_id);
                    }
                    else
                    {
                        Leanplum.start(NativeUtilities.get_activity(), user_id, user_attributes);
                    }
                }

                m_has_inited = true;
            }
        });
    }

    public void set_user_id(String user_id)
    {
        String current_user_id = Leanplum.getUserId();

        // Skips the update only when the SDK already has this same non-empty id; e.g. a current id
        // of null and a new id "abc" falls through to set it and force a content refresh.
        if(TextUtils.isEmpty(current_user_id) == false && current_user_id.equals(user_id))
        {
            return;
        }

        Leanplum.setUserId(user_id);
        Leanplum.forceContentUpdate();
    }

    public void set_user_attributes(HashMap attributes)
    {
        // A null or empty map is ignored, so the SDK attributes are left unchanged rather than
        // sent empty.
        if(attributes == null || attributes.isEmpty())
        {
            return;
        }

        Leanplum.setUserAttributes(attributes);
    }

    public void advance_to_state(String state_name, String info, HashMap params)
    {
        // Empty info or a null or empty params map counts as absent, so the narrowest advanceTo
        // overload is used; e.g. info "boss" with null params calls advanceTo(state_name, "boss").
        boolean has_info = TextUtils.isEmpty(info) == false;
        boolean has_params = params != null && params.isEmpty() == false;

        if(has_info && has_params)
        {
            Leanplum.advanceTo(state_name, info, params);
        }
        else if(has_info)
        {
            Leanplum.advanceTo(state_name, info);
        }
        else if(has_params)
        {
            Leanplum.advanceTo(state_name, params);
        }
        else
        {
            Leanplum.advanceTo(state_name);
        }
    }

    /**
     * Pause or Unpause the current Leanplum state.
     */
    public void set_pause_state(boolean is_paused)
    {
        if(is_paused)
        {
            Leanplum.pauseState();
        }
        else
        {
            Leanplum.resumeState();
        }
    }

    public void init_variables(final HashMap<String, ?> ab_variables, GCLeanplumABTestAndroidCallback ab_test_c_sharp_callback_object)
    {
        // The callback is stored even when the definitions below are refused.
        m_ab_test_c_sharp_callback_object = ab_test_c_sharp_callback_object;

        // Once init has finished its UI-thread work, new variables are rejected with an error log.
        if(m_has_inited == true)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCLeanplumAndroid: init_variables: Cannot set new variables after Leanplum has been Inited.");

            return;
        }

        if(ab_variables != null && ab_variables.isEmpty() == false)
        {
            NativeUtilities.get_activity().runOnUiThread
            (
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        for(HashMap.Entry<String, ?> entry : ab_variables.entrySet())
                        {
                            String key = entry.getKey();
                            // Each key must hold the separator; the limit of 2 keeps any later
                            // "~~" inside the type part, e.g. "a~~b~~c" gives name "a" and type
                            // "b~~c".
                            String[] key_split = key.split(NAME_DATA_TYPE_SPLIT_FORMAT, 2);

                            String variable_name = key_split[0];
                            String variable_type = key_split[1];

                            // A name that is already defined keeps its first Var, and the new
                            // entry is skipped with a warning.
                            if(s_variables_map.containsKey(variable_name) == true)
                            {
                                NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCLeanplumAndroid: init_variables: Setting a variable that has already been created: " + variable_name);

                                continue;
                            }

                            Var var = null;

                            // Each value must be the boxed type matching its tag, e.g. a Float for
                            // System.Single; the cast is made before Var.define, so another boxed
                            // type throws at the cast.
                            switch(variable_type)
                            {
                                case SYSTEM_TYPE_BOOL: { var = Var.define(variable_name, (Boolean)entry.getValue()); } break;

                                case SYSTEM_TYPE_INT: { var = Var.define(variable_name, (Integer)entry.getValue()); } break;

                                case SYSTEM_TYPE_FLOAT: { var = Var.define(variable_name, (Float)entry.getValue()); } break;

                                case SYSTEM_TYPE_STRING: { var = Var.define(variable_name, (String)entry.getValue()); } break;

                                // The continue skips the put below, so a variable with an unknown
                                // type tag never enters the map.
                                default:
                                {
                                    NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCLeanplumAndroid: set_variables: Unknown data type for variable: " + variable_name + " - " + variable_type);
                                } continue;
                            }

                            s_variables_map.put(variable_name, var);
                        }
                    }
                }
            );
        }
    }

    public void request_new_values_from_server()
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, "GCLeanplumAndroid: request_new_values_from_server: Requesting new variable values from Leanplum.");
        Leanplum.forceContentUpdate();
    }

    public String get_current_variable_values()
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, "GCLeanplumAndroid: get_variable_values: Getting current variable state.");

        // An empty map gives an empty string rather than "{}".
        if(s_variables_map == null || s_variables_map.isEmpty() == true)
        {
            return "";
        }

        HashMap<String, Object> hash_map = new HashMap<>();

        for(HashMap.Entry<String, Object> entry : s_variables_map.entrySet())
        {
            String key = entry.getKey();

            // Reads each Var's current value, so a variable holds its default until the server
            // sends a different one; e.g. a map with speed defined as 1.5 gives {"speed":1.5}.
            hash_map.put(key, ((Var)entry.getValue()).value());
        }

        Gson gson = new Gson();
        return gson.toJson(hash_map);
    }

    public void set_variable_download_network_timeout(int max_connect_timeout, int max_response_timeout)
    {
        // Negative timeouts are clamped to 0 before they reach the SDK; e.g. (-5, 30) is sent as
        // (0, 30).
        if(max_connect_timeout < 0)
        {
            max_connect_timeout = 0;
        }

        if(max_response_timeout < 0)
        {
            max_response_timeout = 0;
        }

        Leanplum.setNetworkTimeout(max_connect_timeout, max_response_timeout);
    }

    // -------------
    // Private Funcs
    // -------------
    private void on_variables_updated()
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, "GCLeanplumAndroid: on_variables_updated: New variable values downloaded.");

        // Nothing is forwarded until init_variables has stored an A/B test callback.
        if(m_ab_test_c_sharp_callback_object != null)
        {
            m_ab_test_c_sharp_callback_object.on_variables_updated_event();
        }
    }

    /**
     * Tracks an Event in Leanplum.
     */
    public void track_event(final String event_name, final double numeric_value, final HashMap event_params)
    {
        // Posted to the UI thread like init, so it runs after any UI-thread work queued before it;
        // the params map is passed as given, even when null or empty.
        NativeUtilities.get_activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Leanplum.track(event_name, numeric_value, event_params);
            }
        });
    }
}
