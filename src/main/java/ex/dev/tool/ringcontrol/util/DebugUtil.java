/*
 * Sends every message to Logcat at debug level under the given tag.
 */
package ex.dev.tool.ringcontrol.util;

import android.util.Log;

public class DebugUtil {
    public static void Log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
