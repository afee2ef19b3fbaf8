/*
 * Robolectric tests for the activity history screen. They post activities for a freshly seeded
 * lead to the server started by TestSupport, then open the screen from a lead row or with a lead
 * id. They check the rows, the grey highlight on today's entries, the toolbar search, the empty
 * messages and the add button. Rows are found by their text through row(), which forces a full
 * layout first, and each lead name carries System.nanoTime() so repeated runs against the same
 * server do not collide.
 */
package garnoria.slms.internal;

import static garnoria.slms.internal.TestSupport.post;
import static garnoria.slms.internal.TestSupport.text;
import static garnoria.slms.internal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityHistoryTest {
    /**
     * Formatted once per test instance as yyyy-MM-dd, the date prefix the screen shows, for
     * example 2031-01-05.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIns();
        TestSupport.signedInAs("101", "Asha Rao", "0");
    }

    /**
     * Posts straight to activity/create with the follow-up flag Y, so each call gives the lead two
     * activities: one dated date and its follow-up dated followDate. The first test counts exactly
     * these two.
     */
    private static void addActivity(String leadId, String date, String type, String desc, String executor,
            String followDate, String followType, String followDesc, String followExecutor) throws Exception {
        post("activity/create", "lead_info_id", leadId, "activity_type", type, "pymt_amt", "0",
                "activity_desc", desc, "activity_date", date, "executor", executor, "activity_status", "ACTIVE",
                "followup_flag", "Y", "followup_activity_type", followType, "followup_activity_pymt_amt", "0",
                "followup_activity_desc", followDesc, "followup_activity_date", followDate, "empId", "101",
                "followup_executor", followExecutor);
    }

    private static View row(RecyclerView list, String content) {
        // Measuring and laying out at 1080 by 100000 pixels makes the list tall enough that every
        // row is bound. findViewHolderForAdapterPosition then returns a holder for each position
        // instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        // The adapter null check covers the time before the first reply arrives; null is returned
        // when no row's text contains content.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (text(item).contains(content)) {
                return item;
            }
        }
        return null;
    }

    private static void settle() throws Exception {
        // A 300 ms pause, then a waitFor whose condition holds at once, gives replies still in
        // flight time to land before counts are asserted.
        Thread.sleep(300);
        waitFor("idle", () -> true);
    }

    private static boolean grey(View row) {
        Drawable bg = row.findViewById(R.id.activityhistory).getBackground();
        // Only a ColorDrawable of 0xFFD3D3D3 counts; any other background, or none, reads as not
        // grey.
        return bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor() == 0xFFD3D3D3;
    }

    @Test
    public void leadRowOpensItsActivitiesWithTodayGreySearchAndCreateButton() throws Exception {
        String name = "History Motors " + System.nanoTime();
        String leadId = TestSupport.seedLead(name, "Ravi", "9876543210");
        // The activity is dated today and its follow-up in 2031, so the two rows should differ in
        // highlight.
        addActivity(leadId, today + " 10:15:00", "Calls - Followup", "Called the owner", "Asha Rao",
                "2031-01-05 11:00:00", "Demo - Scheduled", "Show the demo", "Vikram Menon");

        leadhistoryList leads = Robolectric.buildActivity(leadhistoryList.class,
                new Intent(RuntimeEnvironment.getApplication(), leadhistoryList.class).putExtra("type", "ACTIVE"))
                .setup().get();
        RecyclerView leadList = leads.findViewById(R.id.list_view);
        waitFor("lead row", () -> row(leadList, name) != null);
        // The row's create-activity icon should start ActtivityhistoryList, checked through the
        // next started intent.
        row(leadList, name).findViewById(R.id.createactivity).performClick();
        Intent open = shadowOf(leads).getNextStartedActivity();
        assertEquals(ActtivityhistoryList.class.getName(), open.getComponent().getClassName());

        // The captured intent is reused to build the screen, so it carries whatever lead id the
        // row put in it.
        ActtivityhistoryList history = Robolectric.buildActivity(ActtivityhistoryList.class, open).setup().get();
        RecyclerView list = history.findViewById(R.id.list_view);
        // Waiting on the follow-up executor's text means both rows have arrived before the count
        // of 2 is checked.
        waitFor("activity rows", () -> row(list, "Vikram Menon") != null);
        settle();
        assertEquals(2, list.getAdapter().getItemCount());
        View todays = row(list, "Called the owner");
        assertTrue(text(todays).contains(today + " 10:15:00\n"));
        assertTrue(text(todays).contains("Calls - Followup\n"));
        assertTrue(text(todays).contains("Asha Rao\n"));
        assertTrue(grey(todays));
        View later = row(list, "Show the demo");
        assertTrue(text(later).contains("2031-01-05 11:00:00"));
        assertFalse(grey(later));

        SearchView search = (SearchView) ((Toolbar) history.findViewById(R.id.action_bar)).getMenu()
                .findItem(R.id.search).getActionView();
        // Each query hits a different field of the follow-up: its date, its type in upper case and
        // its executor in lower case. Each must leave only the follow-up row, so matching ignores
        // case.
        for (String query : new String[] {"2031-01", "DEMO", "vikram"}) {
            search.setQuery(query, false);
            assertEquals(1, list.getAdapter().getItemCount());
            assertNotNull(row(list, "Show the demo"));
        }
        // With no match, the list is hidden and the message view reports no search results.
        search.setQuery("no such thing", false);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("No search result found", ((TextView) history.findViewById(R.id.no_recd)).getText());

        // The add button should start CreateActivity with the same lead id under the leadid extra.
        history.findViewById(R.id.add).performClick();
        Intent create = shadowOf(history).getNextStartedActivity();
        assertEquals(CreateActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(leadId, create.getStringExtra("leadid"));
    }

    @Test
    public void emptyHistoryShowsNewActivityAfterReturningAndAnErrorReplyEmptiesIt() throws Exception {
        // The lead has no activities yet, so the first reply gives the no-records message and a
        // hidden list.
        String leadId = TestSupport.seedLead("Empty Motors " + System.nanoTime(), "Ravi", "9876543210");
        ActivityController<ActtivityhistoryList> controller = Robolectric.buildActivity(ActtivityhistoryList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActtivityhistoryList.class).putExtra("leadid", leadId))
                .setup();
        ActtivityhistoryList history = controller.get();
        RecyclerView list = history.findViewById(R.id.list_view);
        TextView message = history.findViewById(R.id.no_recd);
        waitFor("empty message", () -> "No records found".contentEquals(message.getText()));
        settle();
        assertEquals(View.GONE, list.getVisibility());

        // Adding the activity while paused and then resuming checks that the screen reloads its
        // list on resume.
        controller.pause();
        addActivity(leadId, today + " 09:00:00", "Visit - Followup", "Visited the garage", "Asha Rao",
                "2031-02-01 10:00:00", "Calls - Followup", "Call back", "Asha Rao");
        controller.resume();
        waitFor("new rows", () -> row(list, "Visited the garage") != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, message.getVisibility());

        // The stand-in's reply to a call it does not know carries no "data" array.
        history.parseJsonResult(new JSONObject("{\"status\":\"1\",\"message\":\"Not found\"}"), "");
        // A reply without a data array clears the rows and brings the no-records message back.
        assertNull(row(list, "Visited the garage"));
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No records found", message.getText().toString());
    }
}
