/*
 * Fetches a lead history list from the web service and shows it in a RecyclerView, with a search
 * box that filters it locally. onResume checks connectivity and posts the request. The reply comes
 * back through parseJsonResult, which stores the "data" array in searchArray and binds a fresh
 * adapter. The search listener reads searchArray and binds a filtered copy, so it works only on
 * the rows of the latest reply and never asks the server again. no_record and the list swap
 * visibility so that one of them shows at a time.
 */
package garnoria.slms.internal;

import android.os.Bundle;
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

public class leadhistoryList extends AppCompatActivity implements IJsonParserInterface {
    private AdapterleadhistorytList mAdapter;
    ConnectionDetector connectionDetector;
    CallWebService service;
    CustomDialog customDialog;
    JSONArray searchArray = null;
    EditText inputSearch;
    SharedPref sp;
    TextView no_record;
    RecyclerView recyclerView;
    String historyurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leadhistorylist);
        // These helpers are built here because onResume, which runs after onCreate, uses all three
        // for the first fetch.
        connectionDetector=new ConnectionDetector(this);
        customDialog=new CustomDialog(this);
        service=new CallWebService(this);
        sp = new SharedPref(leadhistoryList.this);
        getSupportActionBar().setTitle("Lead History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        no_record = (TextView) findViewById(R.id.no_recd);
        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The keyboard stays hidden when the screen opens, even though the menu holds a search
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    /**
     * With no connection the dialog is shown, no request is sent and the list keeps whatever it
     * showed before; failures while building the request are only logged.
     */
    private void getLeadHistory() {

        if (connectionDetector.isConnectingToInternet()) {
            try {
                getleadhistorylist();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            customDialog.showDialog();

        }
    }


    public void getleadhistorylist() throws Exception {
        // The path is type/employee/flag. For example, type "open", employee_id "42" and
        // fullviewflag "1" give BASE_URL + GARAGE_HISTORY_URL + "open/42/1"; the employee id is
        // also sent in the body as empId.
        String url = Utility.BASE_URL + Utility.GARAGE_HISTORY_URL + getIntent().getStringExtra("type")+"/"+ SharedPref.readString("employee_id") +"/"+ SharedPref.readString("fullviewflag");
        historyurl=url;
        HashMap<String, String> nameValuePairs = new HashMap<String, String>();
        nameValuePairs.put("empId", SharedPref.readString("employee_id"));
        service.makeposturlencoded(url, nameValuePairs,true);

    }

    /**
     * Replaces searchArray, which the search listener filters, and binds a new adapter over it, so
     * any filter on screen is dropped when a reply arrives.
     */
    public void setleadhistoryListData(JSONObject object) {
        try {
            searchArray = new JSONArray();
            // optJSONArray returns null when "data" is missing or not an array, for example in an
            // error reply; the empty array assigned just above is then kept.
            if (object.optJSONArray("data") != null) searchArray = object.optJSONArray("data");
            mAdapter = new AdapterleadhistorytList(this,searchArray);
            recyclerView.setAdapter(mAdapter);
            // An empty result hides the list and shows the message; rows show the list again and
            // hide the message.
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


    /**
     * The request is sent on every resume, so the list reloads whenever the screen comes back to
     * the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            getLeadHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Every reply is treated as the history list; the method argument is not checked.
     */
    @Override
    public void parseJsonResult(JSONObject result,String method) {
        setleadhistoryListData(result);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.leadhistory, menu);
        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A row matches when any of the four fields contains the text, ignoring case:
                // "ram" matches a business_name of "Sri Ram Motors". An empty text matches every
                // row.
                JSONArray tempArray = new JSONArray();

                // Before the first reply searchArray is null, and typing changes nothing.
                if (searchArray != null) {

                    for (int i = 0; i < searchArray.length(); i++) {

                        if (searchArray.optJSONObject(i).optString("business_name").toString().toLowerCase().contains(newText.toLowerCase())
                                || searchArray.optJSONObject(i).optString("prim_cntct_nbr").toString().toLowerCase().contains(newText.toLowerCase())
                                || searchArray.optJSONObject(i).optString("lead_owner_name").toString().toLowerCase().contains(newText.toLowerCase())
                                || searchArray.optJSONObject(i).optString("cntct_person_name").toString().toLowerCase().contains(newText.toLowerCase())) {

                            tempArray.put(searchArray.optJSONObject(i));

                        }
                    }

                    // An empty query binds the full array again rather than the filtered copy,
                    // which here holds the same rows.
                    if (newText.length() > 0) {
                        mAdapter = new AdapterleadhistorytList(leadhistoryList.this,tempArray);
                        recyclerView.setAdapter(mAdapter);
                    } else {
                        mAdapter = new AdapterleadhistorytList(leadhistoryList.this,searchArray);
                        recyclerView.setAdapter(mAdapter);
                    }

                    // No matches, or no rows at all, shows "No search result found" in place of
                    // the list.
                    if (searchArray.length() > 0 && tempArray.length() > 0) {
                        no_record.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        no_record.setText("No record found");
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        no_record.setVisibility(View.VISIBLE);
                        no_record.setText("No search result found");

                    }

                }
                return true;
            }

        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
