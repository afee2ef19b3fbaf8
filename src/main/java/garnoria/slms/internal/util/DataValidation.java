package garnoria.slms.internal.util;

import android.util.Patterns;

public class DataValidation {

    /** True for null, or for a string that is empty once trimmed. */
    public static boolean isNullString(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
