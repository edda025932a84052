/*
 * Writes the CoreFramework's messages to android.util.Log at debug, warning or error level, all
 * under one tag.
 */
package com.drarotra.CoreFramework.DraroTraLogger;

import android.util.Log;

/*
 * Logger - the CoreFramework's log, written to android.util.Log under the DraroTra tag
 */
public class Logger
{
	/**
	 * Tests find these messages with ShadowLog.getLogsForTag("DraroTra"), so renaming the tag
	 * breaks them.
	 */
	public static final String TAG = "DraroTra";

	public static void log_debug(String message)
	{
		Log.d(TAG, message);
	}

	public static void log_warning(String message)
	{
		Log.w(TAG, message);
	}

	public static void log_error(String message)
	{
		Log.e(TAG, message);
	}
}
