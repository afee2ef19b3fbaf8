/*
 * Shared helpers for the activity tests. startStandIns launches the local API and S3 servers and
 * points the app's URL settings at them, and signedInAs writes what a sign-in stores. The view
 * helpers fill fields, tap picker items, read toasts and dialogs, and lay out lead lists. Replies
 * come back on background threads, so tests wait with waitFor, which idles the main looper until a
 * condition holds or 20 seconds pass.
 */
package garnoria.slms.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garnoria.slms.internal.util.SharedPref;
import garnoria.slms.stubs.ApiServer;
import garnoria.slms.stubs.S3Server;

/** The stand-in servers, the app's settings pointed at them, and waiting on the main looper. */
final class TestSupport {
    /**
     * The null check in startStandIns keys off this field alone.
     */
    static ApiServer api;
    static S3Server s3;
    static File s3Root;

    private TestSupport() {
    }

    /** Starts the stand-ins once; it runs before any test touches Utility, which reads the settings. */
    static void startStandIns() throws IOException {
        // Only the first call starts servers; later calls reuse them, along with whatever requests
        // and leads they already hold.
        if (api != null) {
            return;
        }
        // Port 0 lets the system choose a free port, which port() then reports for the URLs below.
        api = ApiServer.start(0);
        // The S3 server keeps its objects under this fresh temporary directory.
        s3Root = Files.createTempDirectory("s3").toFile();
        s3 = S3Server.start(0, s3Root);
        System.setProperty("slms.base_url", "http://127.0.0.1:" + api.port() + "/slms/api/");
        System.setProperty("slms.service_desk_url", "http://127.0.0.1:" + api.port() + "/service_desk/conatctServiceDesk/");
        System.setProperty("slms.s3.endpoint", "http://127.0.0.1:" + s3.port());
    }

    /** What a sign-in leaves stored, for the screens behind it. */
    static void signedInAs(String employeeId, String name, String fullViewFlag) {
        // The instance is discarded; it is built only for the constructor's effect, before the
        // static writes below.
        new SharedPref(RuntimeEnvironment.getApplication());
        SharedPref.writeString("employee_id", employeeId);
        SharedPref.writeString("fullviewflag", fullViewFlag);
        SharedPref.writeString("employee_name", name);
        SharedPref.writeString("awsid", S3Server.ACCESS_KEY_ID);
        SharedPref.writeString("awskey", S3Server.SECRET_KEY);
    }

    /** A form post to the API stand-in, as another user of the app would make it. */
    static String post(String path, String... namesAndValues) throws IOException {
        StringBuilder body = new StringBuilder();
        // Arguments are read in pairs, name then value, and only values are URL-encoded, so ("q",
        // "a b") becomes q=a+b. An odd count throws ArrayIndexOutOfBoundsException on the last
        // name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("slms.base_url") + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // For an HTTP error status, getInputStream throws an IOException instead of returning the
        // body.
        InputStream in = connection.getInputStream();
        // The \A delimiter makes next() return the whole body at once; an empty body makes it
        // throw NoSuchElementException.
        String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return reply;
    }

    /** Registers a lead owned by employee 101 and returns its id. */
    static String seedLead(String businessName, String contact, String number) throws IOException {
        post("lead/register", "businessName", businessName, "contactName", contact, "contactNbr", number,
                "emailId", "owner@example.com", "city", "Hyderabad", "state", "Telangana", "country", "India",
                "locality", "Madhapur", "serviceType", "RAMP", "leadSource", "Cold Call", "serviceName", "Garage",
                "leadStatus", "ACTIVE", "empId", "101");
        // The id is read from the server's stored copy, from the first lead with this business
        // name. If nothing was stored, this throws NullPointerException.
        return storedLead(businessName).get("lead_info_id");
    }

    /** The lead the API stand-in holds under this business name, or null. */
    static java.util.Map<String, String> storedLead(String businessName) {
        // Leads are matched on the exact, case-sensitive business_name, and the first match wins.
        for (java.util.Map<String, String> lead : api.leads()) {
            if (businessName.equals(lead.get("business_name"))) {
                return lead;
            }
        }
        return null;
    }

    /** Idles the main looper until done holds; replies arrive from background threads. */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Idling once before the first check lets already-posted main-thread work run, so a
        // condition it satisfies passes without any sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each 10 ms pause gives background threads time to post their results, and the
            // following idle delivers them.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** All the text of the latest dialog, or "" when none has been shown. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that has been dismissed also counts as none, so an alert closed earlier
        // does not match.
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first. Every TextView, including buttons and edit fields, adds its
     * text and a newline; other views that are not groups add nothing.
     */
    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(text(group.getChildAt(i)));
            }
        }
        return all.toString();
    }

    static void setText(android.app.Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static File externalFile(String name) {
        return new File(android.os.Environment.getExternalStorageDirectory(), name);
    }

    static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Taps the form's submit button and checks the toast it shows. */
    static void submitRefused(Activity form, String message) {
        form.findViewById(R.id.upload).performClick();
        // ShadowToast reports the newest toast so far, so if the tap shows no toast, an earlier
        // toast with the same text still passes.
        org.junit.Assert.assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** Taps the item with this text in the showing picker dialog. */
    static void pick(String value) {
        // The picker must be the latest dialog and hold a ListView with id list_view. Items are
        // compared with equals, so they must equal value as strings.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (value.equals(list.getAdapter().getItem(i))) {
                // The position is passed as the item id as well.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no item " + value);
    }

    /** Opens the ACTIVE lead history as Home does, signed in as the given employee, and waits for its reply. */
    static leadhistoryList openHistory(String employeeId, String name, String flag) throws InterruptedException {
        signedInAs(employeeId, name, flag);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), leadhistoryList.class).putExtra("type", "ACTIVE");
        // The type extra is ACTIVE. The test treats a non-null adapter as the sign that the reply
        // has been handled.
        leadhistoryList history = Robolectric.buildActivity(leadhistoryList.class, intent).setup().get();
        RecyclerView rows = history.findViewById(R.id.list_view);
        waitFor("lead rows", () -> rows.getAdapter() != null);
        return history;
    }

    /** Lays the whole list out and returns its row views. */
    static List<View> rows(Activity history) {
        RecyclerView list = history.findViewById(R.id.list_view);
        // A 500000-pixel exact height makes the RecyclerView lay out, and so bind, every item.
        // Otherwise off-screen positions have no view holder, and findViewHolderForAdapterPosition
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 500000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    static View row(Activity history, String businessName) {
        for (View row : rows(history)) {
            // The businessname text must match exactly, and the first matching row is returned.
            if (businessName.equals(((TextView) row.findViewById(R.id.businessname)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + businessName);
    }
}
