/*
 * Stores and reads boolean flags under string keys in the app's default SharedPreferences, so
 * every caller with a Context sees the same values.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefsHelper {

    /**
     * A key that was never set reads as false.
     */
    public static Boolean getBooleanPref(String key, Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(key, false); }

    public static void setBooleanPref(String key , Boolean value, Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit writes to storage before returning.
        editor.commit(); }


}
