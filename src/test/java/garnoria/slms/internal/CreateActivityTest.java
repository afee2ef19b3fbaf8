/*
 * Robolectric tests for the create-activity form, each opened for a freshly seeded lead after
 * signing in. One test fills the form through the date, time and list pickers and checks what the
 * server keeps for the lead. The other walks the field checks in order and then submits offline.
 * TestSupport.api gives the tests the activities the server holds for each lead.
 */
package garnoria.slms.internal;

import static garnoria.slms.internal.TestSupport.dialogText;
import static garnoria.slms.internal.TestSupport.pick;
import static garnoria.slms.internal.TestSupport.setText;
import static garnoria.slms.internal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateActivityTest {
    /**
     * Seeded in setUp under a unique name; the form is opened with it as the leadid extra.
     */
    private String leadId;
    private CreateActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIns();
        TestSupport.signedInAs("101", "Asha Rao", "0");
        leadId = TestSupport.seedLead("Activity Motors " + System.nanoTime(), "Ravi", "9876543210");
        screen = Robolectric.buildActivity(CreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateActivity.class).putExtra("leadid", leadId))
                .setup().get();
    }

    /**
     * Reads an EditText's current text by id.
     */
    private String field(int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pickersFillTheFormAndTheServerKeepsTheActivity() throws Exception {
        // The activity executor starts out filled with the signed-in employee's name.
        assertEquals("Asha Rao", field(R.id.activityexecutor));
        Calendar now = Calendar.getInstance();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());

        screen.findViewById(R.id.actdate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Today at 00:00:00 local time is the earliest date the activity date picker allows. Both
        // sides are divided by 1000 to compare whole seconds, since this calendar's milliseconds
        // were not cleared.
        Calendar midnight = (Calendar) now.clone();
        midnight.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        assertEquals(midnight.getTimeInMillis() / 1000, date.getDatePicker().getMinDate() / 1000);
        // Accepting the default date shows it in the field as dd-MM-yyyy, while the stored
        // activity_date is checked below as yyyy-MM-dd with a time.
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        assertTrue(field(R.id.actdate).startsWith(new SimpleDateFormat("dd-MM-yyyy").format(now.getTime())));

        screen.findViewById(R.id.activitytype).performClick();
        pick("Calls - Followup");
        setText(screen, R.id.activitydescription, "Called the owner");

        screen.findViewById(R.id.followupdate).performClick();
        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 2031, 0, 5 is 5 January 2031. Accepting the date
        // opens a time picker, and 12:30 then gives 2031-01-05 12:30:00.
        date.getDatePicker().updateDate(2031, 0, 5);
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(12, 30);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2031-01-05 12:30:00", field(R.id.followupdate));

        screen.findViewById(R.id.followupactivitytype).performClick();
        pick("Demo - Scheduled");
        screen.findViewById(R.id.followupexececutor).performClick();
        Dialog executors = ShadowDialog.getLatestDialog();
        // The executor dialog fills its list asynchronously, so the pick waits until the list's
        // adapter is set.
        waitFor("employees", () -> ((ListView) executors.findViewById(R.id.list_view)).getAdapter() != null);
        pick("Vikram Menon");
        setText(screen, R.id.followupdescription, "Show the demo");

        screen.findViewById(R.id.upload).performClick();
        waitFor("success", () -> dialogText().contains("Lead Activity Created Successfully"));
        Map<String, String> stored = TestSupport.api.activities(leadId).get(0);
        // The pattern allows one or two digits in each time part of the stored activity date.
        assertTrue(stored.get("activity_date"), stored.get("activity_date").matches(today + " \\d{1,2}:\\d{1,2}:\\d{1,2}"));
        assertEquals("Calls - Followup", stored.get("activity_type"));
        assertEquals("Asha Rao", stored.get("executor"));
        assertEquals("Called the owner", stored.get("activity_desc"));
        assertEquals("2031-01-05 12:30:00", stored.get("followup_activity_date"));
        assertEquals("Demo - Scheduled", stored.get("followup_activity_type"));
        assertEquals("Vikram Menon", stored.get("followup_executor"));
        assertEquals("Show the demo", stored.get("followup_activity_desc"));
        // empId comes from the signed-in employee, 101.
        assertEquals("101", stored.get("empId"));
    }

    @Test
    public void checksRunInFormOrderThenOfflineAsksToConnect() throws Exception {
        int[] fields = {R.id.actdate, R.id.activitytype, R.id.activityexecutor, R.id.activitydescription,
                R.id.followupdate, R.id.followupactivitytype, R.id.followupexececutor, R.id.followupdescription};
        String[] messages = {"Please Select Activity Date", "Please Select Activity Type",
                "Please Select Activity Executor", "Please enter Activity Description",
                "Please Select Followup Activity Date", "Please Select Followup Activity Type",
                "Please Select Followup Activity Executor", "Please enter Followup Activity Description"};
        // The executor is prefilled, so it is cleared first for its own check to be reached.
        setText(screen, R.id.activityexecutor, "");
        // Each pass submits, expects the toast for the first empty field, then fills that field
        // with x so the next pass stops at the following field. Eight passes cover all eight
        // messages in form order.
        for (int i = 0; i < fields.length; i++) {
            screen.findViewById(R.id.upload).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            setText(screen, fields[i], "x");
        }
        // A null active network makes ConnectionDetector report no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.upload).performClick();
        assertTrue(dialogText().contains("Please Connect to Internet"));
        // After a pause for any late request, the lead must still have no stored activities,
        // showing that the offline submit sent nothing.
        Thread.sleep(300);
        waitFor("idle", () -> true);
        assertTrue(TestSupport.api.activities(leadId).isEmpty());
    }
}
