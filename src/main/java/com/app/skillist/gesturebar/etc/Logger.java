package com.app.skillist.gesturebar.etc;

/**
 * Callers still evaluate the arguments they build, even though the body discards them.
 */
public class Logger {
    // Logging is disabled; calls are no-ops
    public static final void log( String tag, String message )
    {
    }
}
