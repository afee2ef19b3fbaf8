/*
 * Tests the lead form in create and update modes, with employee 101 signed in before each test.
 * Successful submits are checked end to end: the test waits for the success dialog, then reads the
 * stored lead by business name and compares each field with what was typed or picked. The check
 * test walks the fields in order, expecting each refused submit to name the next missing or
 * malformed value, then goes offline and confirms nothing was stored. The photo test plays the
 * camera by writing a JPEG to the requested output file, then follows the local copy and the
 * upload under the S3 root.
 */
package garnoria.slms.internal;

import static garnoria.slms.internal.TestSupport.dialogText;
import static garnoria.slms.internal.TestSupport.externalFile;
import static garnoria.slms.internal.TestSupport.pick;
import static garnoria.slms.internal.TestSupport.setText;
import static garnoria.slms.internal.TestSupport.submitRefused;
import static garnoria.slms.internal.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class LeadsTest {

    @Before
    public void startServers() throws Exception {
        TestSupport.startStandIns();
        TestSupport.signedInAs("101", "Asha Rao", "0");
    }

    private static LeadsActivity start(Intent intent) {
        return Robolectric.buildActivity(LeadsActivity.class, intent).setup().get();
    }

    private static LeadsActivity create() {
        return start(new Intent(RuntimeEnvironment.getApplication(), LeadsActivity.class).putExtra("action", "create"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void createdLeadReachesServerAndShowsSuccess() throws Exception {
        String name = "Create Motors " + System.nanoTime();
        LeadsActivity form = create();
        setText(form, R.id.business_name, name);
        setText(form, R.id.contactname, "Ravi Kumar");
        setText(form, R.id.phone, "9876543210");
        setText(form, R.id.email, "ravi@example.com");
        setText(form, R.id.address, "Road 12, Madhapur");
        setText(form, R.id.servicename, "Garage");
        form.findViewById(R.id.leadsource).performClick();
        // The source picker is a dialog with a filterable list; typing "ref" should leave exactly
        // 4 entries before Partner Referral is picked.
        ListView sources = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.inputSearch)).setText("ref");
        waitFor("filtered sources", () -> sources.getAdapter().getCount() == 4);
        pick("Partner Referral");
        form.findViewById(R.id.servicetype).performClick();
        pick("FMS");
        // Only the lead source label is checked on screen; the service type pick is confirmed
        // through the stored service_type.
        assertEquals("Partner Referral", text(form, R.id.leadsource));
        form.findViewById(R.id.upload).performClick();

        waitFor("success", () -> dialogText().contains("Sales Lead  Created Successfully with Business Name: " + name));
        Map<String, String> lead = TestSupport.storedLead(name);
        assertEquals("Ravi Kumar", lead.get("cntct_person_name"));
        assertEquals("9876543210", lead.get("prim_cntct_nbr"));
        assertEquals("ravi@example.com", lead.get("email_id"));
        assertEquals("Partner Referral", lead.get("lead_source"));
        assertEquals("FMS", lead.get("service_type"));
        assertEquals("Garage", lead.get("service_name"));
        assertEquals("101", lead.get("empId"));
        assertEquals("ACTIVE", lead.get("lead_status"));
    }

    @Test
    public void formChecksRunInOrderThenOfflineSubmitPostsNothing() throws Exception {
        String name = "Checked Motors " + System.nanoTime();
        LeadsActivity form = create();
        // Each call names the exact message expected next, so the order of these calls is the
        // order in which the form checks its fields.
        submitRefused(form, "Please enter business name");
        setText(form, R.id.business_name, name);
        submitRefused(form, "Please Enter Contact Name");
        setText(form, R.id.contactname, "Ravi");
        submitRefused(form, "Please Enter Contact No");
        // Nine digits: the field is no longer empty but fails the 10-digit length check.
        setText(form, R.id.phone, "987654321");
        submitRefused(form, "Please Enter 10 digit Contact No");
        setText(form, R.id.phone, "9876543210");
        submitRefused(form, "Please Enter Contact Email");
        // An address with no dot after the @ fails the email format check.
        setText(form, R.id.email, "ravi@example");
        submitRefused(form, "Please Enter Valid Contact Email");
        setText(form, R.id.email, "ravi@example.com");
        submitRefused(form, "Please Enter Address");
        setText(form, R.id.address, "Madhapur");
        submitRefused(form, "Please Select Lead Source");
        // Lead source and service type are set as text rather than through their pickers; the
        // checks only need the fields filled.
        setText(form, R.id.leadsource, "Chats");
        submitRefused(form, "Please Select Service Type");
        setText(form, R.id.servicetype, "VMS");
        submitRefused(form, "Please Select Service Name");
        setText(form, R.id.servicename, "Garage");

        TestSupport.goOffline();
        form.findViewById(R.id.upload).performClick();
        assertTrue(dialogText().contains("Please Connect to Internet"));
        // The sleep and the trivial wait give any background post time to finish before asserting
        // that no lead exists under this name.
        Thread.sleep(300);
        waitFor("idle", () -> true);
        assertNull(TestSupport.storedLead(name));
    }

    @Test
    public void mainHoardingPhotoIsCopiedUnderBasePathAndUploaded() throws Exception {
        String name = "Photo Motors " + System.nanoTime();
        LeadsActivity form = create();
        setText(form, R.id.business_name, name);
        // The permissions are granted first so the click goes on to the camera; the wait allows
        // for that start not being immediate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.mainhording).performClick();
        waitFor("camera", () -> shadowOf(form).peekNextStartedActivityForResult() != null);

        IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is asked to write to SLMS/<name>mainhording.jpg, while the form's copy is
        // then expected at a path where SLMS is joined to the name without a slash.
        File shot = externalFile("SLMS/" + name + "mainhording.jpg");
        assertEquals(Uri.fromFile(shot), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        File copy = externalFile("SLMS" + name + "mainhording.jpg");
        assertTrue(copy.exists());
        assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(copy.toPath()));
        // Uploaded under the key viewimages downloads.
        File stored = new File(TestSupport.s3Root, "slms-photos/slms/" + name.replace(" ", "") + "mainhording.jpg");
        // Waiting on equal length keeps the byte comparison from running while the object is still
        // being written.
        waitFor("upload", () -> stored.length() == copy.length());
        assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void leadRowOpensPrefilledUpdateThatSavesChangeAndProbability() throws Exception {
        String name = "Update Motors " + System.nanoTime();
        TestSupport.seedLead(name, "Old Contact", "9000000001");
        leadhistoryList history = TestSupport.openHistory("101", "Asha Rao", "0");
        // Tapping the row's avatar image is what opens the update form.
        TestSupport.row(history, name).findViewById(R.id.imageview).performClick();
        Intent update = shadowOf(history).getNextStartedActivity();
        assertEquals(LeadsActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("update", update.getStringExtra("action"));

        LeadsActivity form = start(update);
        assertEquals(name, text(form, R.id.business_name));
        assertEquals("Old Contact", text(form, R.id.contactname));
        assertEquals("9000000001", text(form, R.id.phone));
        // These values were not passed to seedLead here, yet the form shows them, so they come
        // from the seeded lead itself.
        assertEquals("owner@example.com", text(form, R.id.email));
        assertEquals("Cold Call", text(form, R.id.leadsource));
        assertEquals("RAMP", text(form, R.id.servicetype));
        assertEquals("Garage", text(form, R.id.servicename));
        // In update mode the probability section is shown, and its Warm pick is later expected as
        // the stored probability.
        assertEquals(View.VISIBLE, form.findViewById(R.id.probability_layout).getVisibility());
        setText(form, R.id.contactname, "New Contact");
        // Address is filled because the form's checks require it, as the create check test shows.
        setText(form, R.id.address, "Madhapur");
        form.findViewById(R.id.prob).performClick();
        pick("Warm");
        form.findViewById(R.id.upload).performClick();

        waitFor("success", () -> dialogText().contains("Sales Lead Updated Successfully"));
        assertEquals("New Contact", TestSupport.storedLead(name).get("cntct_person_name"));
        assertEquals("Warm", TestSupport.storedLead(name).get("probability"));
    }
}
