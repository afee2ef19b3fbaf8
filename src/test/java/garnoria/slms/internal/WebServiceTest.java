/*
 * Calls WebApiCallAsyncTask and CallWebService directly with a LoginActivity as the screen. An
 * unknown method name, the progress dialog's lifetime, a refused connection and an unexpected
 * reply must each end in the callback result or alert text the tests name. Callbacks write into a
 * one-slot array that waitFor polls.
 */
package garnoria.slms.internal;

import static garnoria.slms.internal.TestSupport.dialogText;
import static garnoria.slms.internal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garnoria.slms.internal.asynch.WebApiCallAsyncTask;
import garnoria.slms.internal.util.CallWebService;
import garnoria.slms.internal.util.Utility;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    private LoginActivity screen;
    /**
     * A one-element array lets the anonymous callbacks store a result; null means no callback has
     * run yet.
     */
    private final String[] outcome = new String[1];

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIns();
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void unknownMethodIsReportedAsEmptyServerResponse() throws Exception {
        // The method name is lowercase "post". The expected outcome lacks the "success " prefix,
        // so it must come through error.
        new WebApiCallAsyncTask(false, screen, Utility.BASE_URL + Utility.Leads_URL, "post", null, new WebApiCallAsyncTask.CallBack() {
            @Override
            public void success(String result) {
                outcome[0] = "success " + result;
            }

            @Override
            public void error(String result, Exception error) {
                outcome[0] = result;
            }
        }).execute();
        waitFor("callback", () -> outcome[0] != null);
        assertEquals("Empty Server Response", outcome[0]);
    }

    @Test
    public void progressDialogShowsWhileTheRequestRuns() throws Exception {
        new WebApiCallAsyncTask(true, screen, Utility.BASE_URL + Utility.Leads_URL, "POST", null, new WebApiCallAsyncTask.CallBack() {
            @Override
            public void success(String result) {
                outcome[0] = result;
            }

            @Override
            public void error(String result, Exception error) {
                outcome[0] = result;
            }
        }).execute();
        // The dialog is read right after execute(), so it must already be showing when execute
        // returns.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        waitFor("callback", () -> outcome[0] != null);
        // By the time a callback has run, the dialog has been dismissed.
        assertFalse(loading.isShowing());
    }

    @Test
    public void unreachableServerIsShownToTheUser() throws Exception {
        // Binding port 0 and then closing the socket yields a port with nothing listening, so the
        // connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        new CallWebService(screen).makeposturlencoded("http://127.0.0.1:" + closedPort + "/", new HashMap<String, String>(), false);
        waitFor("alert", () -> dialogText().contains("Error while parsing response"));
    }

    @Test
    public void replyOfTheWrongKindIsShownAndNothingIsCalledBack() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        // An id that matches no lead makes the update URL return a reply the app rejects, and no
        // screen is started as a result.
        params.put("lead_info_id", "none");
        new CallWebService(screen).makeposturlencoded(Utility.BASE_URL + Utility.LEADUpdate_URL, params, false);
        waitFor("alert", () -> dialogText().contains("Invalid response from server"));
        assertNull(org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity());
    }
}
