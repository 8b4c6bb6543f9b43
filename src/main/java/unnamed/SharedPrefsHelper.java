package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefsHelper {

    /**
     * Reads from the default shared preferences. A key that was never stored reads as false.
     */
    public static Boolean getBooleanPref( String Key, Context context){
        SharedPreferences settings;
        Boolean Data;
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        Data = settings.getBoolean(Key, false);
        return Data; }

    public static void setBooleanPref(String key , Boolean Value, Context context){
        SharedPreferences settings;
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, Value);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        editor.commit(); }


}
