/*
 * Resolves the package's launch intent, checks that it names the sign-in activity, then builds
 * that activity from the intent and confirms its user and password fields exist.
 */
package garnoria.slms.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherIntentStartsTheSignInScreen() throws Exception {
        TestSupport.startStandIns();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("garnoria.slms.internal");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // Building from the resolved class name rather than LoginActivity.class shows that the
        // intent alone can start a working screen.
        Activity login = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertNotNull((EditText) login.findViewById(R.id.user));
        assertNotNull((EditText) login.findViewById(R.id.et_passwd));
    }
}
