/*
 * Robolectric tests for the contact-details form. One test reaches the form from a lead history
 * row and checks the prefilled fields, the country and state pickers, and what the server stores,
 * including GPS coordinates. The other submits a blank form field by field to show the order of
 * the checks, then the offline dialog.
 */
package garnoria.slms.internal;

import static garnoria.slms.internal.TestSupport.dialogText;
import static garnoria.slms.internal.TestSupport.pick;
import static garnoria.slms.internal.TestSupport.setText;
import static garnoria.slms.internal.TestSupport.submitRefused;
import static garnoria.slms.internal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void startServers() throws Exception {
        TestSupport.startStandIns();
    }

    /**
     * Reads a text view's current text by id as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rowIconOpensPrefilledContactsWhoseEditReachesServer() throws Exception {
        String name = "Contact Cars " + System.nanoTime();
        // seedLead also fills the email, locality, city, state and country that the form is
        // expected to show next to this phone number.
        TestSupport.seedLead(name, "Lata", "9444444444");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(17.5);
        here.setLongitude(78.25);
        // Fine location permission and a GPS last known fix of 17.5, 78.25 are set before the form
        // opens, and the saved lead must carry exactly these as latitude and longitude.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        leadhistoryList history = TestSupport.openHistory("101", "Asha Rao", "0");
        // The update-contact icon on the row starts ContactsActivity, and its captured intent is
        // used to build the form.
        TestSupport.row(history, name).findViewById(R.id.updatecontact).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), open.getComponent().getClassName());

        ContactsActivity form = Robolectric.buildActivity(ContactsActivity.class, open).setup().get();
        assertEquals("9444444444", text(form, R.id.phone));
        assertEquals("owner@example.com", text(form, R.id.email));
        assertEquals("Madhapur", text(form, R.id.locality));
        assertEquals("Hyderabad", text(form, R.id.city));
        assertEquals("Telangana", text(form, R.id.state));
        assertEquals("India", text(form, R.id.country));
        // The country is picked before the state, and Dubai is then offered in the state picker.
        form.findViewById(R.id.country).performClick();
        pick("UAE");
        form.findViewById(R.id.state).performClick();
        pick("Dubai");
        assertEquals("UAE", text(form, R.id.country));
        assertEquals("Dubai", text(form, R.id.state));
        setText(form, R.id.phone, "9555555555");
        setText(form, R.id.email, "lata@example.com");
        setText(form, R.id.address, "Plot 4, Al Quoz");
        // Upload sends the edited values. The test waits for the success dialog's text before
        // reading the stored lead back by name.
        form.findViewById(R.id.upload).performClick();

        waitFor("success", () -> dialogText().contains("Lead Contact Details Updated Successfully"));
        Map<String, String> lead = TestSupport.storedLead(name);
        assertEquals("Plot 4, Al Quoz", lead.get("address"));
        assertEquals("lata@example.com", lead.get("email_id"));
        assertEquals("9555555555", lead.get("prim_cntct_nbr"));
        assertEquals("Dubai", lead.get("state"));
        assertEquals("UAE", lead.get("country"));
        // The server stores the coordinates as strings in the same form as the doubles that were
        // set.
        assertEquals("17.5", lead.get("latitude"));
        assertEquals("78.25", lead.get("longitude"));
    }

    @Test
    public void checksRunInOrderThenOfflineShowsConnectDialog() throws Exception {
        TestSupport.signedInAs("101", "Asha Rao", "0");
        // An empty JSON object as the lead leaves every field blank, so each check can be reached
        // in turn.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class).putExtra("lead", "{}");
        ContactsActivity form = Robolectric.buildActivity(ContactsActivity.class, open).setup().get();
        // Each submitRefused expects one message. Filling the named field moves the refusal on to
        // the next check, so the order shown here is the order the form checks in.
        submitRefused(form, "Please Enter Contact No");
        // Nine digits fail the 10-digit check, and later an email that ends at the @ fails the
        // validity check.
        setText(form, R.id.phone, "944444444");
        submitRefused(form, "Please Enter 10 Digit Contact No");
        setText(form, R.id.phone, "9444444444");
        submitRefused(form, "Please Enter Contact Email");
        setText(form, R.id.email, "lata@");
        submitRefused(form, "Please Enter Valid Contact Email");
        setText(form, R.id.email, "lata@example.com");
        submitRefused(form, "Please Enter Address");
        setText(form, R.id.address, "Plot 4");
        submitRefused(form, "Please Enter Locality");
        setText(form, R.id.locality, "Madhapur");
        submitRefused(form, "Please Enter City");
        setText(form, R.id.city, "Hyderabad");
        submitRefused(form, "Please Select State");
        setText(form, R.id.state, "Telangana");
        submitRefused(form, "Please Select Country");
        setText(form, R.id.country, "India");

        // With every field valid, going offline turns the upload into the connect-to-internet
        // dialog instead of a request.
        TestSupport.goOffline();
        form.findViewById(R.id.upload).performClick();
        assertTrue(dialogText().contains("Please Connect to Internet"));
    }
}
