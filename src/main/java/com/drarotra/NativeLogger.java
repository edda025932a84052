/*
 * Maps a LOG_LEVEL to android.util.Log under the DraroTra tag: debug, warning and error go through
 * Logger, and verbose goes straight to Log.v.
 */
package com.drarotra;

import android.util.Log;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;

/*
 * NativeLogger - the plugins' log, written at the level given under the CoreFramework's tag
 */
public class NativeLogger
{
	public enum LOG_LEVEL
	{
		VERBOSE,
		DEBUG,
		WARNING,
		ERROR
	}

	public static void log(LOG_LEVEL level, String message)
	{
		switch(level)
		{
			case VERBOSE: Log.v(Logger.TAG, message); break;
			case DEBUG: Logger.log_debug(message); break;
			case WARNING: Logger.log_warning(message); break;
			// Any LOG_LEVEL without its own case lands here and is logged as an error.
			default: Logger.log_error(message); break;
		}
	}
}
