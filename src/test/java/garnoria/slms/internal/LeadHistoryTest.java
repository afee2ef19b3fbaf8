/*
 * Exercises the lead history list against server data: each test seeds leads through TestSupport,
 * opens the list as a given employee, and compares the business names on screen with the ACTIVE
 * leads the server holds. Names carry a System.nanoTime() suffix so leads from earlier tests do
 * not collide, and expected sets come from activeLeads() rather than fixed lists because leads
 * accumulate across tests. Searches go through the activity's own options menu and SearchView, and
 * the visibility of the list and the no-record text is checked for empty, unmatched and reloaded
 * states.
 */
package garnoria.slms.internal;

import static garnoria.slms.internal.TestSupport.api;
import static garnoria.slms.internal.TestSupport.openHistory;
import static garnoria.slms.internal.TestSupport.row;
import static garnoria.slms.internal.TestSupport.rows;
import static garnoria.slms.internal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LeadHistoryTest {

    @Before
    public void startServers() throws Exception {
        TestSupport.startStandIns();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The follow-up date cell is coloured through a ColorDrawable background, and the cast relies
     * on that.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.followupdate).getBackground()).getColor();
    }

    private static Set<String> names(Activity history) {
        Set<String> names = new HashSet<>();
        for (View row : rows(history)) {
            names.add(text(row, R.id.businessname));
        }
        return names;
    }

    /**
     * Expected visibility rule: a null owner means every ACTIVE lead, otherwise only those whose
     * empId equals the owner.
     */
    private static Set<String> activeLeads(String owner) {
        Set<String> names = new HashSet<>();
        for (Map<String, String> lead : api.leads()) {
            if ("ACTIVE".equals(lead.get("lead_status")) && (owner == null || owner.equals(lead.get("empId")))) {
                names.add(lead.get("business_name"));
            }
        }
        return names;
    }

    /**
     * A new MenuBuilder is built on each call, giving each search a fresh SearchView on the same
     * activity; setQuery with submit false depends on the text-change path, not a submit.
     */
    private static void search(Activity history, String query) {
        MenuBuilder menu = new MenuBuilder(history);
        history.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery(query, false);
    }

    @Test
    public void rowsShowServerLeadsWithCountsAvatarAndFollowUpColour() throws Exception {
        long n = System.nanoTime();
        String today = "Today Tyres " + n, later = "Later Tyres " + n;
        String id = TestSupport.seedLead(today, "Meena", "9111111111");
        TestSupport.seedLead(later, "Kiran", "9222222222");
        // The follow-up is dated now, and that lead's row is expected in red, while the lead with
        // no activity shows dark green rgb(0,100,0).
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        TestSupport.post("activity/create", "lead_info_id", id, "activity_type", "Calls", "activity_date", now,
                "executor", "Asha Rao", "followup_activity_date", now, "empId", "101");

        Activity history = openHistory("101", "Asha Rao", "0");
        assertEquals(activeLeads("101"), names(history));
        View row = row(history, today);
        assertEquals("Meena", text(row, R.id.service));
        assertEquals("9111111111", text(row, R.id.contactno));
        assertEquals(now, text(row, R.id.followupdate));
        // One Calls activity was logged, so the phone count reads (1) and the meeting count (0).
        assertEquals("(1)", text(row, R.id.phones));
        assertEquals("(0)", text(row, R.id.meet));
        assertTrue(((ImageView) row.findViewById(R.id.imageview)).getDrawable() instanceof TextDrawable);
        assertEquals(Color.RED, background(row));
        assertEquals(Color.rgb(0, 100, 0), background(row(history, later)));
    }

    @Test
    public void onlyFullViewEmployeesSeeOtherOwnersLeads() throws Exception {
        String name = "Vikram Autos " + System.nanoTime();
        TestSupport.post("lead/register", "businessName", name, "contactName", "Sunil", "contactNbr", "9333333333",
                "leadStatus", "ACTIVE", "empId", "102");

        assertEquals(activeLeads("101"), names(openHistory("101", "Asha Rao", "0")));
        // Employee 102 with flag "1" sees every owner's ACTIVE leads, including one registered
        // under 102, while 101 with flag "0" sees only its own.
        assertEquals(activeLeads(null), names(openHistory("102", "Vikram Menon", "1")));
        assertTrue(activeLeads(null).contains(name));
    }

    @Test
    public void searchNarrowsOnNameNumberOwnerAndContact() throws Exception {
        // k is cut to five digits so that the number is 77, five digits, then 123, ten digits in
        // all; for example k = 42 gives 7700042123.
        long k = System.nanoTime() % 100000;
        String name = "Search Spares Q" + k, number = String.format("77%05d123", k);
        TestSupport.seedLead(name, "Person Z" + k, number);
        TestSupport.post("lead/register", "businessName", "Menon Wheels " + k, "leadStatus", "ACTIVE", "empId", "102");
        Activity history = openHistory("102", "Vikram Menon", "1");
        TextView noRecord = history.findViewById(R.id.no_recd);

        // The queries are lower case while the stored values are not, so matching must ignore case
        // on business name, number and contact person.
        for (String query : new String[] {"spares q" + k, number, "person z" + k}) {
            search(history, query);
            assertEquals(query, Collections.singleton(name), names(history));
        }
        // Searching by the owner's name returns every ACTIVE lead of 102, not only the seeded one.
        search(history, "vikram menon");
        assertEquals(activeLeads("102"), names(history));
        search(history, "no such lead " + k);
        assertEquals(View.GONE, history.findViewById(R.id.list_view).getVisibility());
        assertEquals(View.VISIBLE, noRecord.getVisibility());
        assertEquals("No search result found", noRecord.getText().toString());
    }

    @Test
    public void listHiddenByAnUnmatchedSearchShowsAgainWhenTheScreenReloads() throws Exception {
        TestSupport.seedLead("Reload Motors " + System.nanoTime(), "Ravi", "9876543210");
        TestSupport.signedInAs("101", "Asha Rao", "0");
        ActivityController<leadhistoryList> controller = Robolectric.buildActivity(leadhistoryList.class,
                new Intent(RuntimeEnvironment.getApplication(), leadhistoryList.class).putExtra("type", "ACTIVE")).setup();
        RecyclerView list = controller.get().findViewById(R.id.list_view);
        waitFor("lead rows", () -> list.getAdapter() != null);
        search(controller.get(), "no such lead");
        assertEquals(View.GONE, list.getVisibility());

        // The filtered adapter is kept so the wait below can tell when pause and resume have
        // replaced it with a freshly loaded one.
        RecyclerView.Adapter<?> filtered = list.getAdapter();
        controller.pause().resume();
        waitFor("reloaded rows", () -> list.getAdapter() != filtered);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.no_recd).getVisibility());
    }

    @Test
    public void employeeWithoutLeadsSeesNoRecordsAndOfflineSeesConnectDialog() throws Exception {
        // Employee 103 has no leads, and this empty-list text differs from the search-miss text
        // "No search result found".
        TextView noRecord = openHistory("103", "New Hire", "0").findViewById(R.id.no_recd);
        assertEquals(View.VISIBLE, noRecord.getVisibility());
        assertEquals("No records found", noRecord.getText().toString());

        // With the network off before the activity is built, the list shows the connect dialog
        // instead of loading rows.
        TestSupport.goOffline();
        TestSupport.signedInAs("101", "Asha Rao", "0");
        Robolectric.buildActivity(leadhistoryList.class, new Intent(RuntimeEnvironment.getApplication(),
                leadhistoryList.class).putExtra("type", "ACTIVE")).setup();
        assertTrue(TestSupport.dialogText().contains("Please Connect to Internet"));
    }
}
