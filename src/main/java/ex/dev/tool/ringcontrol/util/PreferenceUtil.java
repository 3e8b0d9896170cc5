/*
 * Wraps the app's default SharedPreferences in typed get and put helpers keyed by the string
 * constants here. Instance methods go through one lazily created shared instance, while the static
 * pair reads and writes the same default preferences through any Context. Every write calls
 * commit, which stores the change synchronously and blocks the calling thread until it is done.
 * Missing values default to null for strings, false for booleans and 0 for numbers, unless a
 * default is passed in or the static string getter is used.
 */
package ex.dev.tool.ringcontrol.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    /**
     * Each value here is the literal key written to the preferences file; changing one leaves data
     * saved under the old key unread.
     */
    public static final String SCAN_BARCODE = "SCAN_BARCODE";
    public static final String RINGCONTROL_INTENT_SOURCE = "INTENT_SOURCE";
    public static final String RINGCONTROL_INTENT_CATEGORY = "INTENT_CATEGORY";
    public static final String RINGCONTROL_INTENT_ACTION = "INTENT_ACTION";
    public static final String RINGCONTROL_INTENT_DECODE = "INTENT_DECODE";
    public static final String RINGCONTROL_INTENT_DECODE_BYTE = "INTENT_DECODE_BYTE";
    public static final String RINGCONTROL_RESULT_TYPE = "RESULT_TYPE";
    public static final String RINGCONTROL_RESULT_CHARSET = "RESULT_CHARSET";

    public static final String BLUETOOTH_DISCONNECTION_TIMEOUT = "BLUETOOTH_DISCONNECTION_TIMEOUT";
    public static final String CONNECTED_DEVICE = "CONNECTED_DEVICE";
    private SharedPreferences mPref;
    private static PreferenceUtil mInstance;

    private Context mContext;

    /**
     * Returns the single instance, which holds the Context from the first call for the life of the
     * process.
     */
    public static PreferenceUtil getInstance(Context context){
        if(mInstance == null){
            mInstance = new PreferenceUtil(context);
        }
        return mInstance;
    }

    private PreferenceUtil(Context context){
        mContext = context;
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putStringPrefrence(String key, String value){
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getStringPreference(String key) {
        return mPref.getString(key, null);
    }

    public String getStringPreference(String key, String defaultValue){
        return mPref.getString(key, defaultValue);
    }

    public void deletePreference(String key){
        SharedPreferences.Editor editor = mPref.edit();
        editor.remove(key);
        editor.commit();
    }

    public void putBooleanPreference(String key, boolean value){
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBooleanPreference(String key){
        return mPref.getBoolean(key, false);
    }

    public boolean getBooleanPreference(String key, boolean defaultValue){
        return mPref.getBoolean(key, defaultValue);
    }

    public int getIntPreference(String key){
        // A missing key and a stored 0 both give 0; the two-argument form tells them apart through
        // another default. Reading a key stored under another type throws ClassCastException.
        return mPref.getInt(key, 0);
    }

    public int getIntPreference(String key, int defaultValue){
        return mPref.getInt(key, defaultValue);
    }

    public void putIntPreference(String key, int value){
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public long getLongPreference(String key){
        return mPref.getLong(key, 0);
    }

    public long getLongPreference(String key, long defaultValue){
        return mPref.getLong(key, defaultValue);
    }

    public void putLongPreference(String key, long value){
        SharedPreferences.Editor editor = mPref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * The static forms go straight to the default preferences through the Context passed in, with
     * no need for the instance.
     */
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setStringPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key,value);
        editor.commit();
    }

    public static String getStringPreference(Context context, String key) {
        SharedPreferences prefs = getPreferences(context);

        // Defaults to "Unknown", unlike the instance getter, which defaults to null.
        return prefs.getString(key, "Unknown");
    }

}
