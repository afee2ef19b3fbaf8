/*
 * Shows a form for a lead's contact details, fills it from the JSON string in the intent extra
 * "lead", and lets the user pick the country and state from filterable list dialogs. The upload
 * button runs validate, then a connectivity check, then updatecontactdetails, which posts the
 * fields and the last known coordinates through CallWebService. The reply comes back through
 * parseJsonResult, keyed by request URL. On success it shows a dialog and closes the screen after
 * three seconds. onResume creates the GPSTracker and stores latitude and longitude, which
 * updatecontactdetails later reads, so an upload uses the location from the most recent resume.
 */
package garnoria.slms.internal;

import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import garnoria.slms.internal.interfaces.IJsonParserInterface;
import garnoria.slms.internal.util.CallWebService;
import garnoria.slms.internal.util.DataValidation;
import garnoria.slms.internal.util.GPSTracker;
import garnoria.slms.internal.util.SharedPref;
import garnoria.slms.internal.util.Utility;

/**
 * Implements IJsonParserInterface and passes itself to CallWebService, so results for requests
 * made here arrive in parseJsonResult.
 */
public class ContactsActivity extends AppCompatActivity implements IJsonParserInterface{
    private EditText contactno,contactemail,address,locality,city,state,country;
    /**
     * dialog, lv, inputSearch and adapter hold whichever picker dialog was opened last; each call
     * to countrydailogbox or statedailogbox replaces all four.
     */
    private Button upload;SharedPref sp;Dialog dialog;
    CallWebService service;private ListView lv;EditText inputSearch;ArrayAdapter<String> adapter;String Country,State;
    /**
     * Taken from the lead JSON and sent back as lead_info_id; it stays null if parsing the lead
     * JSON fails.
     */
    String Leadinfoid;
    ConnectionDetector connectionDetector;
    CustomDialog customDialog;
    GPSTracker gps;
    /**
     * Written in onResume and read in updatecontactdetails; both stay 0.0 until a location has
     * been read.
     */
    double latitude,longitude;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leadcontactupdation);
        sp=new SharedPref(ContactsActivity.this);
        service = new CallWebService(this);
        getSupportActionBar().setTitle("Update Contact Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        contactno=(EditText)findViewById(R.id.phone);
        contactemail=(EditText)findViewById(R.id.email);
        address=(EditText)findViewById(R.id.address);
        city=(EditText)findViewById(R.id.city);
        state=(EditText)findViewById(R.id.state);
        locality=(EditText)findViewById(R.id.locality);
        country=(EditText)findViewById(R.id.country);

        upload=(Button)findViewById(R.id.upload);
        connectionDetector = new ConnectionDetector(this);
        customDialog = new CustomDialog(this);
        // Runs 100 ms later, after the setText calls further down in onCreate, so the cursor lands
        // at the end of the prefilled number rather than at position 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                contactno.setSelection(contactno.getText().length());
            }
        }, 100L);

        // Validation runs before the connectivity check, so an offline user still sees field
        // errors first. Exceptions thrown while building or sending the request are only printed.
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    if (connectionDetector.isConnectingToInternet()) {
                        try {
                            updatecontactdetails();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        customDialog.showDialog();
                    }
                }
            }
        });


        // optString returns an empty string for a missing key, so absent fields show as empty
        // boxes instead of failing the whole fill.
        String leaddata=getIntent().getStringExtra("lead");
        // Ripple drawables need API 21, so older devices keep the layout's own background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            upload.setBackgroundResource(R.drawable.ripple);
        try {
            JSONObject jsonObject=new JSONObject(leaddata);
            contactno.setText(jsonObject.optString("prim_cntct_nbr"));
            contactemail.setText(jsonObject.optString("email_id"));
            address.setText(jsonObject.optString("address"));
            locality.setText(jsonObject.optString("locality"));
            city.setText(jsonObject.optString("city"));
            state.setText(jsonObject.optString("state"));
            country.setText(jsonObject.optString("country"));
            Leadinfoid=jsonObject.optString("lead_info_id"); } catch (JSONException e) {
            e.printStackTrace(); }
        // Country and state are filled only by clicking them, which opens the matching picker
        // dialog.
        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countrydailogbox();
            }
        });
        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statedailogbox();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows an error toast and
     * focuses that field. The phone check looks only at length: 9 characters fails and 10 or more
     * pass.
     */
    public boolean validate() {
        if (DataValidation.isNullString(contactno.getText().toString())) {
            Toasty.error(this, "Please Enter Contact No", Toast.LENGTH_SHORT, true).show();
            contactno.requestFocus();
            return false;
        }
        else if (contactno.getText().length() < 10) {
            Toasty.error(this, "Please Enter 10 Digit Contact No", Toast.LENGTH_SHORT, true).show();
            contactno.requestFocus();
            return false;
        }
        else if (DataValidation.isNullString(contactemail.getText().toString())) {
            Toasty.error(this, "Please Enter Contact Email", Toast.LENGTH_SHORT, true).show();
            contactemail.requestFocus();
            return false;
        }
        else if (!DataValidation.isValidEmail(contactemail.getText().toString())) {
            Toasty.error(this, "Please Enter Valid Contact Email", Toast.LENGTH_SHORT, true).show();
            contactemail.requestFocus();
            return false;
        }
        else if (DataValidation.isNullString(address.getText().toString())) {
            Toasty.error(this, "Please Enter Address", Toast.LENGTH_SHORT, true).show();
            address.requestFocus();
            return false;
        }


        else if (DataValidation.isNullString(locality.getText().toString())) {
            Toasty.error(this, "Please Enter Locality", Toast.LENGTH_SHORT, true).show();
            locality.requestFocus();
            return false;
        }
        else if (DataValidation.isNullString(city.getText().toString())) {
            Toasty.error(this, "Please Enter City", Toast.LENGTH_SHORT, true).show();
            city.requestFocus();
            return false;
        }
        else if (DataValidation.isNullString(state.getText().toString())) {
            Toasty.error(this, "Please Select State", Toast.LENGTH_SHORT, true).show();
            state.requestFocus();
            return false;
        }
        else if (DataValidation.isNullString(country.getText().toString())) {
            Toasty.error(this, "Please Select Country", Toast.LENGTH_SHORT, true).show();
            country.requestFocus();
            return false;
        }

         return true;
    }
    /**
     * Builds the form parameters for the update request. The number loaded from prim_cntct_nbr is
     * sent under the key sec_cntct_nbrs.
     */
    private void updatecontactdetails() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("lead_info_id", Leadinfoid);
        params.put("address", address.getText().toString());
        params.put("sec_cntct_nbrs", contactno.getText().toString());
        params.put("email_id", contactemail.getText().toString());
        params.put("country", country.getText().toString());
        params.put("state", state.getText().toString());
        params.put("city", city.getText().toString());
        params.put("empId", SharedPref.readString("employee_id"));
        params.put("locality", locality.getText().toString());

        // Uses the coordinates stored by the last onResume. Concatenation with an empty string
        // turns 12.97 into "12.97". When location is unavailable, both values are sent as "0".
        if (gps.canGetLocation()) {
            params.put("latitude", latitude + "");
            params.put("longitude", longitude + "");
        } else {
            params.put("latitude", "0");
            params.put("longitude", "0");
        }
        // The response is routed back to parseJsonResult under this same concatenated URL.
        service.makeposturlencoded(Utility.BASE_URL+Utility.UpdateContactdetails_URL, params, true);
    }

    @Override
    public void parseJsonResult(JSONObject jsonObject, String requestUrl) {
        // Responses are matched case-insensitively against the update URL, and all other URLs are
        // ignored. Only a "data" value of "true" counts as success; any other reply gives no
        // visible feedback.
        if(requestUrl.equalsIgnoreCase(Utility.BASE_URL+Utility.UpdateContactdetails_URL)){
            System.out.println("leadcontactres"+jsonObject);
            if(jsonObject.optString("data").equalsIgnoreCase("true")){
                final MaterialStyledDialog.Builder successdailog = new MaterialStyledDialog.Builder(this)
                        .withDialogAnimation(true)
                        .setIcon(R.drawable.ic_check_black_24dp)
                        .setTitle("Success!")
                        .setDescription("Lead Contact Details Updated Successfully")
                        .setHeaderColor(R.color.colorPrimary);
                final MaterialStyledDialog successshown = successdailog.show();
                // After 3000 ms the task dismisses the dialog and finishes the activity. It then
                // cancels the Timer so its background thread ends.
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    public void run() {
                        successdailog.autoDismiss(true);
                        successshown.dismiss();
                        finish();
                        t.cancel(); //also call this to stop the timer thread
                    }
                }, 3000);
            }

        }

    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            // A new tracker is created on every resume, so a location enabled through the settings
            // alert is picked up when the user returns.
            gps = new GPSTracker(this);
            if (gps.canGetLocation()) {
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                // Any exception here, including one from getAddress, is caught by the empty catch
                // below, so a failed lookup leaves the screen working.
                getAddress(latitude,longitude);
                // \n is for new line
                System.out.println("Your Location is - \nLat: " + latitude + "\nLong: " + longitude + "address");
            } else {
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                gps.showSettingsAlert();
            }
        }
        catch (Exception e){

        }
    }
    /**
     * Joins fields of the first geocoder match with "-", for example
     * line-country-code-area-postcode-subarea-locality-number. Null parts appear as the text
     * "null". An empty result list throws IndexOutOfBoundsException to the caller, while an
     * IOException is shown in a toast.
     */
    public void getAddress(double lat, double lng) {
        String address = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            address = addresses.get(0).getAddressLine(0) + "-" + addresses.get(0).getCountryName();
            address = address + "-" + addresses.get(0).getCountryCode();
            address = address + "-" + addresses.get(0).getAdminArea();
            address = address + "-" + addresses.get(0).getPostalCode();
            address = address + "-" + addresses.get(0).getSubAdminArea();
            address = address + "-" + addresses.get(0).getLocality();
            address = address + "-" + addresses.get(0).getSubThoroughfare();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new picker dialog on each click, with a fixed country list and a search box that
     * filters it. Picking an entry writes it into the country field and closes the dialog.
     */
    private void countrydailogbox(){
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_dialog);
            lv = (ListView) dialog.findViewById(R.id.list_view);
            TextView text_search=(TextView) dialog.findViewById(R.id.h1);
            inputSearch = (EditText) dialog.findViewById(R.id.inputSearch);
            text_search.setText("Country");
            //setting the dailog box data

            // Adding items to listview
            String countries[]={"East African ","India","Libya","oman","Puerto Rico","Qatar","Rwanda","South Asia","Southeast Asia","Tanzania","UAE","USA","Zambia"};
            // Copies the fixed list into an ArrayList before handing it to the adapter.
            List<String> list = new ArrayList<String>(Arrays.asList(countries));
            adapter = new ArrayAdapter<>(this,R.layout.list_item,R.id.product_name, list);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    // After filtering, getItemAtPosition reads from the filtered list, so the
                    // position matches the row the user actually tapped.
                    Country = (String) lv.getItemAtPosition(position);
                    country.setText(Country);
                    dialog.dismiss();
                }
            });
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                    // When user changed the Text
                    adapter.getFilter().filter(cs);
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }


            });

            //opening the dailogbox
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same flow as the country picker, but with the state list and the "State" heading, and the
     * choice goes into the state field and State.
     */
    private void statedailogbox(){
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_dialog);
            lv = (ListView) dialog.findViewById(R.id.list_view);
            TextView text_search=(TextView) dialog.findViewById(R.id.h1);
            inputSearch = (EditText) dialog.findViewById(R.id.inputSearch);
            text_search.setText("State");
            //setting the dailog box data

            // Adding items to listview
            String states[]={"Andhra Pradesh","Bihar","Chhattisgarh","Delhi","Dubai","Gujarat","Haryana","Indian Union Territory of Dadr","Karnataka","Kerala","Maharashtra","Madhya Pradesh","Odisha","Punjab","Rajasthan","TAMILNADU","Telangana","Tripoli","Uttar Pradesh","West Bengal","Lusaka Province","Malaysia ","Nepal","New York","Not Available","Puerto Rico","Florida"};
            List<String> list = new ArrayList<String>(Arrays.asList(states));
            adapter = new ArrayAdapter<>(this,R.layout.list_item,R.id.product_name, list);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    // Stored in State as well as shown in the field; validate and
                    // updatecontactdetails read only the field.
                    State = (String) lv.getItemAtPosition(position);
                    state.setText(State);
                    dialog.dismiss();
                }
            });
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                    // When user changed the Text
                    adapter.getFilter().filter(cs);
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }


            });

            //opening the dailogbox
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow behaves like the back button; the call then still falls
        // through to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);


    }
}
