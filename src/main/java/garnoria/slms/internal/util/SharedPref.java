package garnoria.slms.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values (remember-me, the signed-in employee, AWS keys). Making one binds the
 * static readers and writers to the app's preferences; a missing value reads as "".
 */
public class SharedPref {
    static final String PREFS_NAME = "slms";
    private static SharedPreferences preferences;

    public SharedPref(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String readString(String key) {
        return preferences.getString(key, "");
    }

    public static void writeString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
