/*
 * Drives the service request form end to end under Robolectric. Each test opens the activity with
 * a signed-in employee and camera and storage permissions granted, then fills fields and pickers
 * through TestSupport. A refused submit is checked by the toast it shows; a successful one is
 * checked by waiting for the success toast and reading the request the local API server recorded.
 * The pricing test follows a Generate PI request from package choice through discount, GST and
 * dates to the stored description and PDF. The checks test walks the validation messages in order,
 * and the attachment test plays the camera's part before rejecting a non-PDF file.
 */
package garnoria.slms.internal;

import static garnoria.slms.internal.TestSupport.setText;
import static garnoria.slms.internal.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceDeskTest {
    /**
     * Rebuilt for each test by openDesk, so field values never carry over from one test to the
     * next.
     */
    private serviceactivity desk;

    @Before
    public void openDesk() throws Exception {
        TestSupport.startStandIns();
        // Writes the employee id, name and flag to SharedPref before the activity is built, as a
        // sign-in would leave them.
        TestSupport.signedInAs("101", "Asha Rao", "0");
        // Granted before the activity is built, so any check it makes for these permissions finds
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() runs the activity through create, start and resume, so its views and listeners
        // exist before any test clicks.
        desk = Robolectric.buildActivity(serviceactivity.class).setup().get();
    }

    /**
     * Clicking the field shows a picker dialog; TestSupport.pick then taps the item whose text
     * equals value, and fails if no item does.
     */
    private void pick(int field, String value) {
        desk.findViewById(field).performClick();
        TestSupport.pick(value);
    }

    private String text(int id) {
        return ((TextView) desk.findViewById(id)).getText().toString();
    }

    private File file(String name, byte[] content) throws Exception {
        File file = new File(desk.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    /**
     * Idling the main looper lets the click's startActivityForResult be recorded; answer is then
     * fed back as a RESULT_OK reply to that same request. If the click started nothing for a
     * result, started is null and this throws.
     */
    private void attach(int card, Intent answer) {
        desk.findViewById(card).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(desk).getNextStartedActivityForResult();
        shadowOf(desk).receiveResult(started.intent, Activity.RESULT_OK, answer);
    }

    /** Submits the form and returns the request the stand-in stored once the success toast shows. */
    private Map<String, String> submit() throws Exception {
        desk.findViewById(R.id.upload).performClick();
        // The reply is handled on a background thread, so success is known only from the toast,
        // which waitFor allows up to 20 seconds to appear. The newest stored request is then taken
        // to be this submit's.
        waitFor("reply", () -> "Successfully request submitted".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> requests = TestSupport.api.serviceRequests();
        return requests.get(requests.size() - 1);
    }

    @Test
    public void generatePiPricesThePackageAndSendsTheRequestWithItsPdf() throws Exception {
        pick(R.id.requesttype, "Generate PI");
        assertEquals(View.VISIBLE, desk.findViewById(R.id.pckgtype_layout).getVisibility());
        assertEquals(View.GONE, desk.findViewById(R.id.subexp_layout).getVisibility());
        setText(desk, R.id.busname, "Desk Motors");
        setText(desk, R.id.client, "Ravi");
        setText(desk, R.id.contactno, "9876543210");
        setText(desk, R.id.email, "ravi@example.com");
        setText(desk, R.id.address, "Madhapur");
        setText(desk, R.id.gstno, "36ABCDE1234F1Z5");
        pick(R.id.workshoptype, "2 wheeler");
        pick(R.id.pckgtype, "REGULAR");
        // A 2 wheeler REGULAR package prices at 6000.00 with 100 bills and a 1200.0 SMS cost, and
        // 6000 + 1200 gives the 7200.0 total.
        assertEquals("6000.00", text(R.id.pckgamount));
        assertEquals("1200.0", text(R.id.smscost));
        assertEquals("100", text(R.id.billcount));
        assertEquals("7200.0", text(R.id.totalpayable));
        setText(desk, R.id.discount, "10");
        setText(desk, R.id.gstper, "18");
        // The expected figures fit 10% taken off the 6000 package (600), leaving 6600.0 with SMS,
        // then 18% GST on 6600 (1188), giving 7788.0.
        assertEquals("6600.0", text(R.id.netpayable));
        assertEquals("7788.0", text(R.id.totalpayable));

        // The 15th of January next year is always later than the day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        desk.findViewById(R.id.pckgstartdate).performClick();
        DatePickerDialog start = (DatePickerDialog) ShadowDialog.getLatestDialog();
        start.getDatePicker().updateDate(year, Calendar.JANUARY, 15);
        // Pressing the positive button directly hands the chosen date to the dialog's listener, as
        // a user's tap would.
        start.onClick(start, DialogInterface.BUTTON_POSITIVE);
        assertEquals("15/1/" + year, text(R.id.pckgstartdate));
        setText(desk, R.id.pckgduration, "3");
        // A duration of 3 moves 15 January to 15 April of the same year. The end date is
        // zero-padded (15/04/...), unlike the start date above (15/1/...).
        assertEquals("15/04/" + year, text(R.id.pckgenddate));

        byte[] pdf = "%PDF-1.4 quotation".getBytes("UTF-8");
        // The reply carries a file: URI to a small file that the test writes in the cache
        // directory.
        attach(R.id.pdfcardview, new Intent().setData(Uri.fromFile(file("quote.pdf", pdf))));
        assertEquals("Successfully Pdf Selected", ShadowToast.getTextOfLatestToast());
        Map<String, String> request = submit();
        assertEquals("Generate PI", request.get("request_type"));
        assertEquals("Asha Rao", request.get("name"));
        // request_desc joins each label and value with <br /> separators, so each check matches
        // one labelled line.
        assertTrue(request.get("request_desc").contains("Business Name :Desk Motors<br />"));
        assertTrue(request.get("request_desc").contains("<br />Package End Date: 15/04/" + year + "<br />"));
        assertTrue(request.get("request_desc").contains("<br />Total Payable With Taxes: 7788.0<br />"));
        assertEquals("pdf", request.get("fileType"));
        // userFiles holds the attachment Base64-encoded, and decoding it must give back exactly
        // the bytes written.
        assertArrayEquals(pdf, Base64.decode(request.get("userFiles"), Base64.DEFAULT));
        // A successful submit clears the form's text fields.
        assertEquals("", text(R.id.busname));
        assertEquals("", text(R.id.client));
    }

    @Test
    public void checksFollowTheFieldsOfTheRequestType() {
        // Each refused submit shows a toast naming the first missing or invalid field, so the
        // steps below trace the validation order.
        TestSupport.submitRefused(desk, "Please select request type");
        pick(R.id.requesttype, "Extend Subscription");
        TestSupport.submitRefused(desk, "Please enter business name");
        setText(desk, R.id.busname, "Desk Motors");
        TestSupport.submitRefused(desk, "Please enter subscription expiry date");

        // Switching the type keeps the business name entered above, so Generate PI's first
        // complaint is the client name.
        pick(R.id.requesttype, "Generate PI");
        TestSupport.submitRefused(desk, "Please enter client name");
        setText(desk, R.id.client, "Ravi");
        TestSupport.submitRefused(desk, "Please enter contact number");
        // Nine digits are refused with the same message as an empty number.
        setText(desk, R.id.contactno, "987654321");
        TestSupport.submitRefused(desk, "Please enter contact number");
        setText(desk, R.id.contactno, "9876543210");
        TestSupport.submitRefused(desk, "Please enter email Id");
        // An address with nothing after @ fails the format check, which has its own message,
        // distinct from the empty-field one.
        setText(desk, R.id.email, "ravi@");
        TestSupport.submitRefused(desk, "Please enter vaild email Id");
        setText(desk, R.id.email, "ravi@example.com");
        TestSupport.submitRefused(desk, "Please enter address");
        setText(desk, R.id.address, "Madhapur");
        TestSupport.submitRefused(desk, "Please enter gst number");
        setText(desk, R.id.gstno, "36ABCDE1234F1Z5");
        TestSupport.submitRefused(desk, "Please select workshop type");
        // Opening the package picker before a workshop type is chosen only shows a toast.
        desk.findViewById(R.id.pckgtype).performClick();
        assertEquals("Please select workshop type", ShadowToast.getTextOfLatestToast());
        pick(R.id.workshoptype, "4 wheeler");
        TestSupport.submitRefused(desk, "Please select package type");
        pick(R.id.pckgtype, "PREMIUM");
        // A 4 wheeler PREMIUM package prices at 21600.00.
        assertEquals("21600.00", text(R.id.pckgamount));
        TestSupport.submitRefused(desk, "Please select package start date");
        // Setting the date field's text directly is enough to pass the start date check, with no
        // date picker involved.
        setText(desk, R.id.pckgstartdate, "1/2/2030");
        TestSupport.submitRefused(desk, "Please enter minimum duration of package");
        setText(desk, R.id.pckgduration, "2");
        TestSupport.submitRefused(desk, "Please enter discount");
        setText(desk, R.id.discount, "0");
        TestSupport.submitRefused(desk, "Please enter Gst Percentage");
    }

    @Test
    public void attachmentsAreACompressedCameraImageOrAPdf() throws Exception {
        // The business name is set first because, with the expiry date, it is all that Extend
        // Subscription checks for.
        setText(desk, R.id.busname, "Camera Motors");
        desk.findViewById(R.id.imagecardview).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(desk).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is asked to write to the file named by EXTRA_OUTPUT, whose parent directory
        // must already exist. The test writes a real 64x48 JPEG there in the camera's place.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(photo.getParentFile().isDirectory());
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The reply intent is empty, as from a camera that wrote to EXTRA_OUTPUT; the success
        // toast comes later, so the test waits for it.
        shadowOf(desk).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        waitFor("compressed image", () -> "Successfully Image Selected".equals(ShadowToast.getTextOfLatestToast()));

        // A one-byte .txt file is refused with a toast.
        attach(R.id.pdfcardview, new Intent().setData(Uri.fromFile(file("notes.txt", new byte[]{1}))));
        assertEquals("Please select pdf file only", ShadowToast.getTextOfLatestToast());

        // The rejected file leaves the image attached, with its own type.
        pick(R.id.requesttype, "Extend Subscription");
        setText(desk, R.id.subexp, "1/2/2030");
        Map<String, String> request = submit();
        assertEquals("jpg", request.get("fileType"));
        // The image bytes are only checked for being non-empty, unlike the PDF test, which
        // compares them exactly.
        assertTrue(Base64.decode(request.get("userFiles"), Base64.DEFAULT).length > 0);
    }
}
