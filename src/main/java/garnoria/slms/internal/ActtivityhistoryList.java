/*
 * Shows the activity history of one lead in a searchable list. The lead id arrives as the "leadid"
 * intent extra. getactivityhistorylist posts the stored employee id to a URL that ends in that
 * lead id. The JSON reply is handled in parseJsonResult, and setactivityhistoryListData keeps its
 * "data" array in searchArray and binds it to the recycler. The search box filters that same
 * searchArray without a new request. The add button opens CreateActivity for the same lead, and
 * onResume fetches the list again each time the screen comes back to the front.
 */
package garnoria.slms.internal;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import garnoria.slms.internal.interfaces.IJsonParserInterface;
import garnoria.slms.internal.util.CallWebService;
import garnoria.slms.internal.util.SharedPref;
import garnoria.slms.internal.util.Utility;

public class ActtivityhistoryList extends AppCompatActivity implements IJsonParserInterface {


    RecyclerView recyclerView;

    private AdapteractivityhistorytList mAdapter;
    /**
     * Last full list received from the server. It stays null until the first reply is bound, and
     * the search listener does nothing while it is null.
     */
    JSONArray searchArray = null;
    EditText inputSearch;
    CallWebService service;
    SharedPref sp;
    String historyurl;
    TextView no_record;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityhistorylist);
        service = new CallWebService(this);
        sp = new SharedPref(this);
        getSupportActionBar().setTitle("Activity History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        no_record = (TextView) findViewById(R.id.no_recd);
        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The soft keyboard is kept hidden when the screen opens, even if a text field would take
        // focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A failed request is only logged; the list and the empty message are left as they are.
        try {
            getactivityhistorylist();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FloatingActionButton add_fab_button = (FloatingActionButton) findViewById(R.id.add);
        add_fab_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(ActtivityhistoryList.this, CreateActivity.class);
                    // Passes the same lead id on, so the new activity is created for the lead
                    // whose history is shown here.
                    intent.putExtra("leadid",getIntent().getStringExtra("leadid"));
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Builds the request URL from the lead id and sends the stored employee id as an "empId" form
     * field. No result is returned here; the reply is handled later in parseJsonResult.
     */
    public void getactivityhistorylist() throws Exception {
        // The lead id is appended straight after BASE_URL and Activityhistory_URL with no
        // separator added here. A missing extra becomes the text "null" through string
        // concatenation.
        historyurl = Utility.BASE_URL + Utility.Activityhistory_URL + getIntent().getStringExtra("leadid");
        HashMap<String, String> params = new HashMap<>();
        params.put("empId", sp.readString("employee_id"));
        service.makeposturlencoded(historyurl, params, true);


    }

    /**
     * Each reply replaces searchArray and the adapter entirely. Text already typed in the search
     * box is not applied to the new list.
     */
    public void setactivityhistoryListData(JSONObject json) {
        try {
            // A reply without a "data" array, such as an error reply, counts as an empty list.
            searchArray = new JSONArray();
            if (json.optJSONArray("data") != null) searchArray = json.optJSONArray("data");
            mAdapter = new AdapteractivityhistorytList(ActtivityhistoryList.this, searchArray);
            recyclerView.setAdapter(mAdapter);
            // For an empty list, the recycler is hidden and the empty message shown; rows show
            // the list again and hide the message.
            if (searchArray.length() <= 0) {
                recyclerView.setVisibility(View.GONE);
                no_record.setVisibility(View.VISIBLE);
                no_record.setText("No records found");
            } else {
                no_record.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            getactivityhistorylist();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The type argument is ignored, so every reply is treated as an activity-history list.
     */
    @Override
    public void parseJsonResult(JSONObject json, String type) {
        setactivityhistoryListData(json);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.leadhistory, menu);
        // The search view is the action view of the R.id.search item in the leadhistory menu.
        final SearchView searchView = (SearchView) menu.findItem(R.id.search)
                .getActionView();
        searchView
                .setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    // Runs on every change to the text. A row matches when its activity_date,
                    // activity_type or executor contains the query, ignoring case. For example,
                    // the query "CALL" keeps a row whose activity_type is "Phone call", because
                    // both sides are lower-cased before contains is checked.
                    public boolean onQueryTextChange(String query) {

                        JSONArray tempArray = new JSONArray();
                        if (searchArray != null) {

                            for (int i = 0; i < searchArray.length(); i++
                                    ) {

                                if (searchArray.optJSONObject(i).optString("activity_date").toString()
                                        .toLowerCase()
                                        .contains(query.toLowerCase())

                                        || searchArray.optJSONObject(i).optString("activity_type").toString()
                                        .toLowerCase()
                                        .contains(query.toLowerCase())
                                        || searchArray.optJSONObject(i).optString("executor").toString()
                                        .toLowerCase()
                                        .contains(query.toLowerCase())


                                        ) {
                                    tempArray.put(searchArray.optJSONObject(i));
                                }

                            }
                            // An empty query shows the full list again. Since "" is contained in
                            // every string, tempArray then also holds every row.
                            if (query.length() > 0) {
                                mAdapter = new AdapteractivityhistorytList(ActtivityhistoryList.this, tempArray);
                                recyclerView.setAdapter(mAdapter);
                            } else {
                                mAdapter = new AdapteractivityhistorytList(ActtivityhistoryList.this, searchArray);
                                recyclerView.setAdapter(mAdapter);
                            }
                            // An empty full list or a search with no matches hides the recycler
                            // and shows "No search result found".
                            if (searchArray.length() <= 0 || tempArray.length() <= 0) {
                                recyclerView.setVisibility(View.GONE);
                                no_record.setVisibility(View.VISIBLE);
                                no_record.setText("No search result found");
                            } else {
                                no_record.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                no_record.setText("No record found");
                            }
                        }


                        return true;
                    }

                    // Returning false leaves submit to the search view's default handling;
                    // filtering has already happened on each text change.
                    public boolean onQueryTextSubmit(String query) {

                        return false;
                    }
                });


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar up arrow acts like the back button, and the call to super still runs
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
