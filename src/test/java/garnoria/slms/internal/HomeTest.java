/*
 * Checks that each home button starts its screen with the extras that screen needs, signed in as
 * employee 101. open clicks a button, checks the class of the started intent, then builds that
 * screen from the same intent and asserts it is not finishing.
 */
package garnoria.slms.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Intent open(MainActivity home, int button, Class<? extends Activity> screen) {
        home.findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(screen, intent).setup().get().isFinishing());
        return intent;
    }

    @Test
    public void eachButtonOpensItsScreenWithTheExtrasItNeeds() throws Exception {
        TestSupport.startStandIns();
        TestSupport.signedInAs("101", "Asha Rao", "0");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The create form needs action "create" and the history list type "ACTIVE"; the other two
        // screens are opened without checking any extra.
        assertEquals("create", open(home, R.id.createlead, LeadsActivity.class).getStringExtra("action"));
        assertEquals("ACTIVE", open(home, R.id.leadhistory, leadhistoryList.class).getStringExtra("type"));
        open(home, R.id.servicedesk, serviceactivity.class);
        open(home, R.id.garage, GarageActivity.class);
    }
}
