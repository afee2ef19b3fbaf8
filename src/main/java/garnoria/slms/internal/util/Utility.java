package garnoria.slms.internal.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.amazonaws.services.s3.AmazonS3Client;

public class Utility {
    /** The web API; the system property slms.base_url points it elsewhere. */
    public static final String BASE_URL = System.getProperty("slms.base_url", "http://127.0.0.1:8080/slms/api/");
    public static final String LOGIN_URL = "employee/login";
    public static final String AWS_URL = "employee/awsCredentials";
    public static final String Leads_URL = "employee/list";
    public static final String LEADREGISTER_URL = "lead/register";
    public static final String LEADUpdate_URL = "lead/update";
    public static final String UpdateContactdetails_URL = "lead/updateContactDetails";
    /** Followed by type/employee id/fullviewflag. */
    public static final String GARAGE_HISTORY_URL = "lead/history/";
    /** Followed by the lead id. */
    public static final String Activityhistory_URL = "activity/history/";
    public static final String CreateActivity_URL = "activity/create";
    /** The app's folder under external storage, without a trailing slash. */
    public static final String BASE_PATH = "SLMS";

    public static void putValue(Context context, String key, String value) {
        context.getSharedPreferences(SharedPref.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String key) {
        return context.getSharedPreferences(SharedPref.PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Points the S3 client at the slms.s3.endpoint setting when it is set. It must run after
     * TransferUtility's build(), which resets the endpoint through setRegion.
     */
    public static void useS3EndpointSetting(AmazonS3Client s3Client) {
        String endpoint = System.getProperty("slms.s3.endpoint");
        if (endpoint != null) {
            s3Client.setEndpoint(endpoint);
        }
    }

    public static void showAlertForValidation(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
