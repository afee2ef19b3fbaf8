/*
 * Signs in through LoginActivity against the local API server and checks what each outcome leaves
 * behind. Success starts MainActivity and stores the employee and AWS settings; a wrong password
 * or no network shows an alert, and blank fields show toasts. Remember-me values are restored
 * across new activity instances. signIn only fills the fields and taps, so tests that need the
 * server's reply wait on the main looper for it.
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

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garnoria.slms.internal.util.SharedPref;
import garnoria.slms.stubs.S3Server;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void startServers() throws Exception {
        TestSupport.startStandIns();
    }

    /**
     * Returns right after the tap, before any reply arrives, so callers wait for whatever they
     * expect.
     */
    private LoginActivity signIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setText(login, R.id.user, user);
        setText(login, R.id.et_passwd, password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void seededUserOpensHomeWithEmployeeAndAwsKeysStored() throws Exception {
        final LoginActivity login = signIn("asha", "asha@123");
        // The reply arrives from a background thread, so the started intent is polled rather than
        // read once.
        waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("101", SharedPref.readString("employee_id"));
        assertEquals("0", SharedPref.readString("fullviewflag"));
        assertEquals("Asha Rao", SharedPref.readString("employee_name"));
        // The stored keys must equal the S3Server class constants.
        assertEquals(S3Server.ACCESS_KEY_ID, SharedPref.readString("awsid"));
        assertEquals(S3Server.SECRET_KEY, SharedPref.readString("awskey"));
    }

    @Test
    public void wrongPasswordShowsInvalidLogin() throws Exception {
        final LoginActivity login = signIn("asha", "wrong");
        waitFor("alert", () -> dialogText().contains("Invalid Login"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyPost() throws Exception {
        // A username of a single space is refused as empty, before any request is made.
        LoginActivity login = signIn(" ", "asha@123");
        assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());
        setText(login, R.id.user, "asha");
        setText(login, R.id.et_passwd, "");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());

        // The pause gives any request that was sent time to be answered, so the empty dialog check
        // below would catch a stray reply.
        Thread.sleep(300);
        waitFor("idle", () -> true);
        assertEquals("", dialogText());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberMeRestoresUserAndPasswordOnlyWhenChecked() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setText(login, R.id.user, "vikram");
        setText(login, R.id.et_passwd, "secret");
        ((CheckBox) login.findViewById(R.id.rememberMe)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();

        // Nothing is awaited after the tap, so the remember-me values are already saved by the
        // time the click returns.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.rememberMe)).isChecked());
        assertEquals("vikram", ((EditText) again.findViewById(R.id.user)).getText().toString());
        assertEquals("secret", ((EditText) again.findViewById(R.id.et_passwd)).getText().toString());

        ((CheckBox) again.findViewById(R.id.rememberMe)).setChecked(false);
        again.findViewById(R.id.login_button).performClick();
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Unchecking and tapping again clears the saved password, so the third instance opens
        // unchecked with an empty password.
        assertFalse(((CheckBox) third.findViewById(R.id.rememberMe)).isChecked());
        assertEquals("", ((EditText) third.findViewById(R.id.et_passwd)).getText().toString());
    }

    @Test
    public void offlineShowsConnectDialog() {
        TestSupport.goOffline();
        LoginActivity login = signIn("asha", "asha@123");
        // The offline dialog is checked without waiting, so it must be shown during the tap
        // itself.
        assertTrue(dialogText().contains("Please Connect to Internet"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
