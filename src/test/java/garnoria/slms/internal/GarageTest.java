/*
 * Drives the garage sign-up form under Robolectric, signed in as employee 101. Each photo is
 * supplied by answering the camera request with a small thumbnail bitmap in the "data" extra, so
 * no file is written. The success test waits for the home screen to start, then reads the stored
 * lead back by garage name to check its owner and photo fields. The check test fills fields one at
 * a time and expects each refused upload to name the next missing one.
 */
package garnoria.slms.internal;

import static garnoria.slms.internal.TestSupport.dialogText;
import static garnoria.slms.internal.TestSupport.setText;
import static garnoria.slms.internal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GarageTest {
    /**
     * Rebuilt by openForm before every test, so each test starts from an empty form.
     */
    private GarageActivity garage;

    @Before
    public void openForm() throws Exception {
        TestSupport.startStandIns();
        // The sign-in is recorded before the activity is built, and the stored lead is later
        // expected to carry this same id and name.
        TestSupport.signedInAs("101", "Asha Rao", "0");
        garage = Robolectric.buildActivity(GarageActivity.class).setup().get();
    }

    private void takePhoto(int card) {
        garage.findViewById(card).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(garage).getNextStartedActivityForResult();
        // Starting an activity for a result also queues it as a started activity; draining that
        // entry keeps the later peek for the home screen from matching a leftover camera intent.
        shadowOf(garage).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // An 8x6 bitmap under "data" is the thumbnail form of a camera result, used when no output
        // file is requested.
        Intent thumbnail = new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        shadowOf(garage).receiveResult(camera.intent, Activity.RESULT_OK, thumbnail);
    }

    private void upload(String expectedMessage) {
        garage.findViewById(R.id.upload).performClick();
        // The dialog text is the assertion message, so a failure shows what the screen actually
        // said.
        assertTrue(dialogText(), dialogText().contains(expectedMessage));
    }

    @Test
    public void signUpReachesTheServerWithTheSignedInOwnerAndReturnsHome() throws Exception {
        setText(garage, R.id.garage_name, "Speedy Garage");
        setText(garage, R.id.garage_address, "Madhapur, Hyderabad");
        setText(garage, R.id.garage_contact, "Ravi");
        setText(garage, R.id.garage_phone, "9876543210");
        setText(garage, R.id.garage_owner_name, "Kiran");
        setText(garage, R.id.garage_owner_contact, "9123456780");
        setText(garage, R.id.garage_volume, "40");
        takePhoto(R.id.mainhording);
        takePhoto(R.id.bayarea);
        takePhoto(R.id.visitingcard);
        // Tapped directly rather than through upload(), because the success message may only
        // appear once the server has answered.
        garage.findViewById(R.id.upload).performClick();

        waitFor("home", () -> shadowOf(garage).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(garage).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialogText().contains("Upload Successful ...."));
        Map<String, String> lead = TestSupport.storedLead("Speedy Garage");
        assertEquals("101", lead.get("empId"));
        assertEquals("Asha Rao", lead.get("lead_owner_name"));
        assertEquals("Kiran", lead.get("cntct_person_name"));
        assertEquals("RAMP", lead.get("service_type"));
        assertFalse(lead.get("mainhoarding").isEmpty());
        assertFalse(lead.get("vcard").isEmpty());
    }

    @Test
    public void checksRunInFormOrderAndPostNothing() throws Exception {
        // The first check reports through a toast, while every later one is read from a dialog by
        // upload().
        garage.findViewById(R.id.upload).performClick();
        assertEquals("Please Enter Garage Name", ShadowToast.getTextOfLatestToast());
        setText(garage, R.id.garage_name, "Order Garage");
        upload("Please Enter Garage Address");
        setText(garage, R.id.garage_address, "Kondapur");
        upload("Please Enter Garage Contact Name");
        setText(garage, R.id.garage_contact, "Ravi");
        upload("Please Enter Garage Contact Phone");
        setText(garage, R.id.garage_phone, "9876543210");
        upload("Please Enter Volume");
        setText(garage, R.id.garage_volume, "12");
        // Owner name and owner contact are still blank, yet the checks move on to the photos, so
        // those two fields are not required.
        upload("Please Upload Main Hoarding Photo");
        takePhoto(R.id.mainhording);
        upload("Please Upload Bay Area Photo");
        // Null shows that no screen was started after any of the refused submits.
        assertNull(shadowOf(garage).getNextStartedActivity());
    }
}
