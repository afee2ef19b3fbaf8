/*
 * Builds a form for logging an activity on a lead and scheduling its follow-up, then posts both in
 * one URL-encoded request. Taps on the date, type and executor fields open pickers or searchable
 * list dialogs, each of which writes back into the matching field. The Upload button runs
 * validate, checks connectivity and calls createactivity. The executor list is loaded by a web
 * request started when its dialog opens; the array comes back through parseJsonResult. A "true"
 * string reply to the create URL shows a success dialog and closes the screen three seconds later.
 */
package garnoria.slms.internal;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;

import es.dmoral.toasty.Toasty;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

import garnoria.slms.internal.interfaces.IJsonArrayParserInterface;
import garnoria.slms.internal.interfaces.IStringParserInterface;
import garnoria.slms.internal.util.CallWebService;
import garnoria.slms.internal.util.DataValidation;
import garnoria.slms.internal.util.SharedPref;
import garnoria.slms.internal.util.Utility;

/**
 * Implements both parser interfaces, so the same activity receives the executor array and the
 * create reply.
 */
public class CreateActivity extends AppCompatActivity implements IJsonArrayParserInterface,IStringParserInterface {
    /**
     * Activity and follow-up inputs; the date, type and executor fields act as buttons that open
     * pickers, while the two descriptions are typed.
     */
    private EditText activitydate,activitytype,activityexecutor,activitydescription,followupdate,
            followupactivitytype,followupactivityexecutor,followupactivitydescription;
    private Button upload;
    /**
     * Scratch date and time parts, overwritten on every picker open; mHour and mMinute are shared
     * with getfollouptime.
     */
    private int mYear, mMonth, mDay,mHour,mMinute,mSec;
    ScrollView scrlview;
    int scrollPos;
    /**
     * executor holds "ae" or "fae" to say which executor field a list pick fills; Activitydate and
     * Followupdate hold the date text that is sent, as built by the pickers.
     */
    String leads_url,todaydate,executor,Activitytpe,Activitydate,Followupdate,Executor,Leadinfoid,State;
    private ListView lv;
    /**
     * dialog, lv, inputSearch and adapter are shared by both list dialogs, and each open replaces
     * them, so only the latest dialog is tracked.
     */
    Dialog dialog;
    EditText inputSearch;
    ArrayAdapter<String> adapter;
    CustomDialog customDialog;
    ConnectionDetector connectionDetector;
    CallWebService service;
    SharedPref sp;
    /**
     * Binds the views, creates the shared-preference reader, web service helper, connection
     * checker and no-internet dialog, then wires the click handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createactiviy);
        sp = new SharedPref(this);
        service=new CallWebService(CreateActivity.this);
        getSupportActionBar().setTitle("Activity Creation");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activitydate = (EditText) findViewById(R.id.actdate);
        activitytype = (EditText) findViewById(R.id.activitytype);
        activityexecutor = (EditText) findViewById(R.id.activityexecutor);
        activitydescription = (EditText) findViewById(R.id.activitydescription);
        followupdate=(EditText)findViewById(R.id.followupdate);
        followupactivitytype=(EditText)findViewById(R.id.followupactivitytype);
        followupactivityexecutor=(EditText)findViewById(R.id.followupexececutor);
        followupactivitydescription=(EditText)findViewById(R.id.followupdescription);
        upload=(Button) findViewById(R.id.upload);
        scrlview=(ScrollView)findViewById(R.id.scrollview);
        connectionDetector=new ConnectionDetector(this);
        customDialog=new CustomDialog(this);

        // The ripple drawable is applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            upload.setBackgroundResource(R.drawable.ripple);
        }
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first; the request is sent only when every field is filled and a
                // connection is reported, otherwise the no-internet alert is shown.
                if(validate()){
                    if(connectionDetector.isConnectingToInternet()){
                        try {
                            createactivity();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        customDialog.showDialog();
                    }

                }
            }
        });
        activitydate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "ad" tells GetDate to fill the activity date with a date plus the current time,
                // with no time picker.
                GetDate("ad");
            }
        });
        activityexecutor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must be set before the dialog opens, because setexecutorssdata reads it
                // later when an item is clicked.
                executor="ae";
                executorsdialogbox();

            }
        });
        activitytype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activitydailogbox("at");
            }
        });
        followupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "fad" makes GetDate chain into the time picker, which writes the follow-up
                // field.
                GetDate("fad");
            }
        });
        followupactivityexecutor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executor="fae";
                executorsdialogbox();
            }
        });
        followupactivitytype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activitydailogbox("fat");
            }
        });

        // Pre-fills the activity executor with the stored employee name, if one is stored, so the
        // user need not pick it.
        if(!DataValidation.isNullString(sp.readString("employee_name"))){
            activityexecutor.setText(sp.readString("employee_name"));
        }

    }
    /**
     * Checks the eight fields in form order and stops at the first empty one, showing its error
     * toast and focusing it. Only the first four checks also scroll the form to the field's top.
     */
    public boolean validate(){
        if(DataValidation.isNullString(activitydate.getText().toString())){
            Toasty.error(this, "Please Select Activity Date", Toast.LENGTH_SHORT,true).show();
            activitydate.requestFocus();
            scrollPos = activitydate.getTop();
            scrlview.scrollTo(0, scrollPos);
            return false;
        }else if(DataValidation.isNullString(activitytype.getText().toString())){
            Toasty.error(this, "Please Select Activity Type", Toast.LENGTH_SHORT,true).show();
            activitytype.requestFocus();
            scrollPos = activitytype.getTop();
            scrlview.scrollTo(0, scrollPos);
            return false;
        }else if(DataValidation.isNullString(activityexecutor.getText().toString())){
            Toasty.error(this, "Please Select Activity Executor", Toast.LENGTH_SHORT,true).show();
            activityexecutor.requestFocus();
            scrollPos = activityexecutor.getTop();
            scrlview.scrollTo(0, scrollPos);
            return false;
        }else if(DataValidation.isNullString(activitydescription.getText().toString())){
            Toasty.error(this, "Please enter Activity Description", Toast.LENGTH_SHORT,true).show();
            activitydescription.requestFocus();
            scrollPos = activitydescription.getTop();
            scrlview.scrollTo(0, scrollPos);
            return false;
        }else if(DataValidation.isNullString(followupdate.getText().toString())){
            Toasty.error(this, "Please Select Followup Activity Date", Toast.LENGTH_SHORT,true).show();
            followupdate.requestFocus();
            return false;
        }else if(DataValidation.isNullString(followupactivitytype.getText().toString())){
            Toasty.error(this, "Please Select Followup Activity Type", Toast.LENGTH_SHORT,true).show();
            followupactivitytype.requestFocus();
            return false;
        }else if(DataValidation.isNullString(followupactivityexecutor.getText().toString())){
            Toasty.error(this, "Please Select Followup Activity Executor", Toast.LENGTH_SHORT,true).show();
            followupactivityexecutor.requestFocus();
            return false;
        }else if(DataValidation.isNullString(followupactivitydescription.getText().toString())){
            Toasty.error(this, "Please enter Followup Activity Description", Toast.LENGTH_SHORT,true).show();
            followupactivitydescription.requestFocus();
            return false;
        }
        return true;
    }
    /**
     * Sends one request that carries both the activity and its follow-up. Payment amounts are
     * fixed at "0", the status at ACTIVE and the follow-up flag at Y.
     */
    private void createactivity() throws Exception {

        HashMap<String, String> map = new HashMap<>();
        // The lead id comes from the "leadid" intent extra of the starting intent.
        map.put("lead_info_id", getIntent().getStringExtra("leadid"));
        map.put("activity_type", activitytype.getText().toString());
        map.put("pymt_amt", "0");
        map.put("activity_desc", activitydescription.getText().toString());
        // The activity date is taken from the Activitydate field, in yyyy-MM-dd order, not from
        // the dd-MM-yyyy text on screen.
        map.put("activity_date", Activitydate);
        map.put("executor", activityexecutor.getText().toString());
        map.put("activity_status", "ACTIVE");
        map.put("followup_flag", "Y");
        map.put("followup_activity_type", followupactivitytype.getText().toString());
        map.put("followup_activity_pymt_amt","0");
        map.put("followup_activity_desc", followupactivitydescription.getText().toString());
        // The follow-up date is sent as its displayed text, which getfollouptime fills with the
        // same value it stores in Followupdate.
        map.put("followup_activity_date", followupdate.getText().toString());
        map.put("empId",sp.readString("employee_id"));
        map.put("followup_executor",followupactivityexecutor.getText().toString());
        String url = Utility.BASE_URL + Utility.CreateActivity_URL;
        // The full URL is built here and again in the string parseJsonResult, which matches the
        // reply type against it.
        service.makestringposturlencoded(url, map, true);
    }

    /**
     * Shows a searchable dialog of fixed activity types; "at" fills the activity type and any
     * other tag fills the follow-up type.
     */
    private void activitydailogbox(final String at) {
        try {
            dialog = new Dialog(CreateActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_dialog);
            lv = (ListView) dialog.findViewById(R.id.list_view);
            TextView t=(TextView)dialog.findViewById(R.id.h1);
            inputSearch = (EditText) dialog.findViewById(R.id.inputSearch);
            if(at.equalsIgnoreCase("at")){
                t.setText("Activity Type");
            }else{
                t.setText("Followup Activity Type");
            }
            String[] activitytypes = { "Calls - Followup",  "Demo - Scheduled",
                    "EMails - Followup",  "Instance Creation",  "Internal Followup",
                    "Lead - Shutdown Request", "Other Medium - Followup",
                    "Payment - Followup",  "Training - Followup",  "STOP - Followup",
                    "Visit - Followup",  "WhatsApp - Followup"};
            // The array is copied into an ArrayList so the adapter's filter works on a list it can
            // modify.
            final ArrayList<String> list = new ArrayList<String>(Arrays.asList(activitytypes));
            adapter = new ArrayAdapter<String>(CreateActivity.this,
                    R.layout.list_item, R.id.product_name, list);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The item is read from the list view, so it is correct even while a search
                    // filter narrows the visible rows.
                    String item = (String)
                            lv.getItemAtPosition(position);
                    Activitytpe=item;
                    if(at.equalsIgnoreCase("at")){
                        activitytype.setText(Activitytpe);
                    }else{
                        followupactivitytype.setText(Activitytpe);
                    }
                    dialog.dismiss();
                }
            });
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                    // Filters whichever adapter the field holds at the moment of typing; here that
                    // is this dialog's activity-type adapter.
                    CreateActivity.this.adapter.getFilter().filter(cs);
                }
                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                              int arg3) {
                }
                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the executor dialog at once, but empty: its rows arrive later when the array reply
     * reaches setexecutorssdata.
     */
    private void executorsdialogbox() {
        dialog = new Dialog(CreateActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_dialog);
        lv = (ListView) dialog.findViewById(R.id.list_view);
        inputSearch = (EditText) dialog.findViewById(R.id.inputSearch);
        TextView t=(TextView)dialog.findViewById(R.id.h1);
        if(executor.equalsIgnoreCase("ae")){
            t.setText("Activity Executor");
        }else{
            t.setText("Followup Activity Executor");
        }
        try {
            leads_url = Utility.BASE_URL + Utility.Leads_URL;
            HashMap<String,String> map=new HashMap<>();
            map.put("empId",sp.readString("employee_id"));
            // Posts the logged-in employee id to the leads URL; the JSONArray result is what fills
            // this dialog.
            service.makeJsonarray(leads_url,map,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Until setexecutorssdata assigns the executor adapter, typing here filters
                // whatever adapter the field held before.
                CreateActivity.this.adapter.getFilter().filter(cs);
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        dialog.show();
    }
    /**
     * Turns each object in the array into a "first_name last_name" row in lv. It relies on
     * executorsdialogbox having set lv, dialog and executor first.
     */
    public void setexecutorssdata(JSONArray result){
        try {
            ArrayList<String> list=new ArrayList<>();
            for(int i=0;i<result.length();i++){
                // optString returns an empty string for a missing key, so a record without
                // last_name becomes "First ".
                String executer=result.optJSONObject(i).optString("first_name")
                        +" "+result.optJSONObject(i).optString("last_name");
                list.add(executer);
            }
            adapter = new ArrayAdapter<String>(CreateActivity.this,
                    R.layout.list_item, R.id.product_name, list);
            lv.setAdapter(adapter);
            lv.setClickable(true);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    String item = (String)
                            lv.getItemAtPosition(position);
                    // The "ae" tag decides which field gets the chosen name; the dialog is then
                    // dismissed.
                    Executor=item;
                    if(executor.equalsIgnoreCase("ae")){
                        activityexecutor.setText(Executor);
                    }else{
                        followupactivityexecutor.setText(Executor);
                    }
                    dialog.dismiss();
                }
            });
        }catch (Exception e){}
    }
    /**
     * Opens a date picker on today. For "ad" it writes the picked date plus the time at which the
     * picker opened; for "fad" it stores only the date and then asks for a time.
     */
    private void GetDate(final String dd) {
        try {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR); // current year
            mMonth = c.get(Calendar.MONTH); // current month
            mDay = c.get(Calendar.DAY_OF_MONTH); // current day
            // Calendar months start at 0, so one is added for display text; the picker itself
            // takes the 0-based mMonth.
            final int in_month = mMonth + 1;
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);
            mSec=c.get(Calendar.SECOND);
            // The parts are not zero-padded, so 9 h 5 min 7 s gives "9:5:7".
            final String time=mHour+":"+mMinute+":"+mSec;
            todaydate= Integer.toString(mDay)+"-"+Integer.toString(in_month)+"-"+Integer.toString(mYear);
            DatePickerDialog datePickerDialog = new DatePickerDialog(CreateActivity.this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // The picker's month is 0-based, so day 7 of month index 2 yields
                            // "7-3-<year>"; parsing and formatting again turns this into the
                            // padded "07-03-<year>".
                            String date=Integer.toString(dayOfMonth)+"-"+Integer.toString(monthOfYear + 1)+"-"+Integer.toString(year);
                            Date mydate=null;
                            DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                            try {
                                if (!date.equalsIgnoreCase(null) && !date.equalsIgnoreCase("")) {
                                    mydate = formatter.parse(date);
                                }
                            }catch (ParseException e) {
                                e.printStackTrace();
                            }
                            final DateFormat outputFormatter = new SimpleDateFormat("dd-MM-yyyy");
                            String output = null;
                            if(mydate!=null){
                                output = outputFormatter.format(mydate);
                            }
                            // Only the activity field gets text here; the follow-up field is
                            // written after the time is picked.
                            if(dd.equalsIgnoreCase("ad")){
                                activitydate.setText(output+" "+time);
                            }
                            final DateFormat outputFormatter2 = new SimpleDateFormat("yyyy-MM-dd");

                            if(mydate!=null){
                                if(dd.equalsIgnoreCase("ad")){
                                    // Example: the picked day shown as "07-03-<year>" and an
                                    // opening time of "9:5:7" give "<year>-03-07 9:5:7".
                                    Activitydate=outputFormatter2.format(mydate)+" "+time;
                                }else{
                                    Followupdate=outputFormatter2.format(mydate);
                                }
                            }
                            // The time picker opens after Followupdate is set, because its handler
                            // appends to that value.
                            if(dd.equalsIgnoreCase("fad")){
                                getfollouptime();
                            }
                        }
                    }, mYear, mMonth, mDay);
            // past dates cannot be picked
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // Today parsed without a time is midnight, so the minimum date blocks earlier days but
            // keeps today selectable.
            Date d = sdf.parse((mDay)+"/"+(mMonth+1)+"/"+mYear);
            datePickerDialog.getDatePicker().setMinDate(d.getTime());
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks for the follow-up time, starting from the current hour and minute, and completes the
     * follow-up date stored by GetDate.
     */
    private void getfollouptime() {
        try {
            final Calendar c = Calendar.getInstance();
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);
            // The last argument false gives a 12-hour picker with AM/PM, but the listener always
            // receives the hour in 24-hour form.
            TimePickerDialog timePickerDialog = new TimePickerDialog(CreateActivity.this,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int min) {

                            // Example: 14 h 5 min gives "14:5"; parsing with HH:mm and formatting
                            // with HH:mm:ss produces "14:05:00".
                            String time=Integer.toString(hour)+":"+Integer.toString(min);
                            Date mtime=null;
                            DateFormat formatter = new SimpleDateFormat("HH:mm");
                            try {
                                if (!time.equalsIgnoreCase(null) && !time.equalsIgnoreCase("")) {
                                    mtime = formatter.parse(time);
                                }
                            }catch (ParseException e) {
                                e.printStackTrace();
                            }
                            final DateFormat outputFormatter = new SimpleDateFormat("hh:mm:ss a");
                            final DateFormat outputFormatter2 = new SimpleDateFormat("HH:mm:ss");
                            String output = null;
                            String output2 = null;
                            if(mtime!=null){
                                output = outputFormatter.format(mtime);
                                output2=outputFormatter2.format(mtime);
                            }
                            // append the picked time to the follow-up date
                            if(mtime!=null){
                                // Followupdate already holds "yyyy-MM-dd", so the result is for
                                // example "<year>-03-07 14:05:00".
                                Followupdate=Followupdate+" "+output2;
                            }
                            // The same string is shown in the field and later read by
                            // createactivity as the follow-up date.
                            followupdate.setText(Followupdate);
                        }
                    }, mHour, mMinute, false);

            timePickerDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every array result goes to the executor list, whatever its type, since the leads request is
     * the only array request here.
     */
    @Override
    public void parseJsonResult(JSONArray result,String type) {
        setexecutorssdata(result);
    }
    @Override
    public void parseJsonResult(String result, String type) {
        System.out.println("res--->"+result);
        // Only replies whose type equals the create URL are handled; other string replies are only
        // printed.
        if(type.equalsIgnoreCase(Utility.BASE_URL+Utility.CreateActivity_URL)){
            System.out.println("leadactivityres"+result);
            // Only the exact text "true", in any letter case, counts as success; any other reply
            // shows nothing.
            if(result.equalsIgnoreCase("true")){
                final MaterialStyledDialog.Builder successdailog = new MaterialStyledDialog.Builder(this)
                        .withDialogAnimation(true)
                        .setIcon(R.drawable.ic_check_black_24dp)
                        .setTitle("Success!")
                        .setDescription("Lead Activity Created Successfully")
                        .setHeaderColor(R.color.colorPrimary);
                final MaterialStyledDialog successshown = successdailog.show();
                // The timer fires once after 3000 ms on its own thread, dismisses the dialog,
                // finishes the activity and then cancels itself.
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        successdailog.autoDismiss(true);
                        successshown.dismiss();
                        CreateActivity.this.finish();
                        t.cancel(); // also stop the timer thread

                    }

                }, 3000);
            }
        }
    }
    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    private void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            // The action bar's up arrow acts like the back button; the call then still goes to the
            // superclass.
            case android.R.id.home:{
                this.onBackPressed();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
