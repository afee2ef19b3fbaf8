/*
 * Collects a service-desk request on one scrolling form and posts it as URL-encoded fields to a
 * web endpoint. A picked request type sets Reqtype, which decides three things: which field rows
 * show, which checks isValid runs, and which lines go into the HTML-style message. For Generate
 * PI, the package pick fills fixed prices, and a shared TextWatcher applies discount and then tax.
 * A camera photo or a picked PDF is Base64-encoded into encodedFile with a three-letter fileType
 * before sending, and parseJsonResult clears the form when the reply reports success.
 */
package garnoria.slms.internal;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import es.dmoral.toasty.Toasty;

import id.zelory.compressor.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import garnoria.slms.internal.interfaces.IJsonParserInterface;
import garnoria.slms.internal.util.CallWebService;
import garnoria.slms.internal.util.DataValidation;
import garnoria.slms.internal.util.GPSTracker;
import garnoria.slms.internal.util.SharedPref;
import garnoria.slms.internal.util.Utility;

/**
 * Every view, picker dialog and price figure is held in a field, so each listener registered in
 * onCreate reads and writes the same state. Values from one picker or watcher stay in place until
 * another step overwrites them.
 */
public class serviceactivity extends AppCompatActivity implements IJsonParserInterface {


    public Context context;
    CallWebService service;
    SharedPref sp;
    CustomDialog customDialog;
    ConnectionDetector connectionDetector;
    GPSTracker gps;

    private BasicAWSCredentials credentials;
    private AmazonS3Client s3Client;
    private Uri imageUri,pdfUri;
    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell a camera
     * return from a file-picker return, and it ignores any other code.
     */
    private static final int CAMERA_REQUEST = 10, PDF_REQUEST = 30;
    /**
     * Mirrors the last item picked in the request-type dialog and starts empty. Before any pick,
     * isValid stops sending because the requesttype text, which is set from the same pick, is
     * still empty.
     */
    String Reqtype = "";
    /**
     * Today's date, read once in onCreate, seeds both date pickers. month is zero-based as
     * Calendar returns it, while newmonth holds the one-based month written into the start-date
     * text.
     */
    private int day,year,month,newmonth;
    private Calendar mcalendar;
    ArrayAdapter<String> adapter;
    private EditText requesttype, bname, contactno, email, gst, client,
            address, subexp, log,pckgtype,pckgamount,pckgduration,pckgstartdate,pckgenddate,billcount,smscount,smscost,workshoptype,discount,etTax,netpayable,totalpayable;
    private Button send;
    ImageView uploadimage, uploadpdf;
    CardView imageCardView, pdfCardView;
    RelativeLayout requestLayout, businessLayout, contactnoLayout, addressLayout, gstnoLayout, logLayout, clientLayout,emailLayout,suexpLayout,workshopLayout,pckgtypeLayout,pckgamntLayout,pckgstartLayout,pckgdurationLayout,
    pckgendLayout,smscountLayout,smscostLayout,billcountLayout,discountLayout,gstLayout,netpayLayout,totalpayLayout;
    LinearLayout uploadLayout;
    ScrollView scrlview;
    EditText inputSearch;
    int scrollPos;
    private ProgressDialog pDialog;
    /**
     * Figures from the last price calculation. cost is the fixed SMS charge of 1200 that each
     * package pick and the discount watcher add to the package amount.
     */
    double pckgamnt, cost, discpercentage, discamnt, amntafterdisc, netpay, taxpercentage, taxamnt, totalpay;


    Bitmap selectdPhotoBitmap = null;
    /**
     * Base64 text of the current attachment and its three-letter type, sent as userFiles and
     * fileType. Both stay empty strings until an image or PDF is accepted. Each later accepted
     * pick replaces both, so at most one attachment goes with a request.
     */
    String encodedFile = "";
    private String fileType = "";
    private ListView lv;
    /**
     * dialog, lv and adapter are shared by every list picker. Each time a picker opens it replaces
     * them, and the item listeners reach lv and dialog through these fields, so they act on
     * whichever picker was opened last.
     */
    Dialog dialog;
    TextView tvencode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.servicedesk);
        context = this;
        sp = new SharedPref(this);
        service = new CallWebService(this);

        getSupportActionBar().setTitle("Service Desk");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvencode = (TextView) findViewById(R.id.tvencode);
        requesttype = (EditText) findViewById(R.id.requesttype);
        bname = (EditText) findViewById(R.id.busname);
        contactno = (EditText) findViewById(R.id.contactno);
        email = (EditText) findViewById(R.id.email);
        gst = (EditText) findViewById(R.id.gstno);
        client = (EditText) findViewById(R.id.client);
        address = (EditText) findViewById(R.id.address);
        subexp = (EditText) findViewById(R.id.subexp);
        log = (EditText) findViewById(R.id.logbug);
        pckgtype = (EditText) findViewById(R.id.pckgtype);
        pckgamount = (EditText) findViewById(R.id.pckgamount);
        pckgstartdate = (EditText) findViewById(R.id.pckgstartdate);
        pckgduration = (EditText) findViewById(R.id.pckgduration);
        pckgenddate = (EditText) findViewById(R.id.pckgenddate);
        smscount = (EditText) findViewById(R.id.smscount);
        smscost = (EditText) findViewById(R.id.smscost);
        billcount = (EditText) findViewById(R.id.billcount);
        discount = (EditText) findViewById(R.id.discount);
        etTax = (EditText) findViewById(R.id.gstper);
        netpayable = (EditText) findViewById(R.id.netpayable);
        totalpayable = (EditText) findViewById(R.id.totalpayable);
        workshoptype = (EditText) findViewById(R.id.workshoptype);
        send = (Button) findViewById(R.id.upload);
        scrlview = (ScrollView) findViewById(R.id.scrollview);
        uploadLayout = (LinearLayout) findViewById(R.id.uploadlayout);
        imageCardView = (CardView) findViewById(R.id.imagecardview);
        pdfCardView = (CardView) findViewById(R.id.pdfcardview);
        uploadimage = (ImageView) findViewById(R.id.uploadimage);
        uploadpdf = (ImageView) findViewById(R.id.uploadpdf);
        requestLayout = (RelativeLayout) findViewById(R.id.request_layout);
        businessLayout = (RelativeLayout) findViewById(R.id.business_layout);
        clientLayout = (RelativeLayout) findViewById(R.id.client_layout);
        contactnoLayout = (RelativeLayout) findViewById(R.id.contact_layout);
        emailLayout = (RelativeLayout) findViewById(R.id.email_layout);
        addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
        gstnoLayout = (RelativeLayout) findViewById(R.id.gstno_layout);
        workshopLayout = (RelativeLayout) findViewById(R.id.workshop_layout);
        pckgtypeLayout = (RelativeLayout) findViewById(R.id.pckgtype_layout);
        pckgamntLayout = (RelativeLayout) findViewById(R.id.pckgamount_layout);
        pckgstartLayout = (RelativeLayout) findViewById(R.id.pckgstartdate_layout);
        pckgdurationLayout = (RelativeLayout) findViewById(R.id.pckgduration_layout);
        pckgendLayout = (RelativeLayout) findViewById(R.id.pckgenddate_layout);
        smscountLayout = (RelativeLayout) findViewById(R.id.smscount_layout);
        smscostLayout = (RelativeLayout) findViewById(R.id.smscost_layout);
        billcountLayout = (RelativeLayout) findViewById(R.id.billcount_layout);
        discountLayout = (RelativeLayout) findViewById(R.id.discount_layout);
        gstLayout = (RelativeLayout) findViewById(R.id.gst_layout);
        netpayLayout = (RelativeLayout) findViewById(R.id.netpayable_layout);
        totalpayLayout = (RelativeLayout) findViewById(R.id.totalpayable_layout);
        suexpLayout = (RelativeLayout) findViewById(R.id.subexp_layout);
        logLayout = (RelativeLayout) findViewById(R.id.logbug_layout);

        connectionDetector = new ConnectionDetector(this);
        customDialog = new CustomDialog(this);

        credentials = new BasicAWSCredentials(SharedPref.readString("awsid"), SharedPref.readString("awskey"));
        s3Client = new AmazonS3Client(credentials);

        // One progress dialog is prepared here with its message and made non-cancelable, so back
        // presses and outside taps cannot dismiss it while it shows.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Uploading...");
        pDialog.setCancelable(false);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The ripple drawable is applied only on Lollipop and later; older versions keep the
        // button background from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            send.setBackgroundResource(R.drawable.ripple);
        }

        // Every row except the request-type row starts hidden. requestdailogbox later reveals the
        // set of rows that matches the chosen request type.
        businessLayout.setVisibility(View.GONE);
        clientLayout.setVisibility(View.GONE);
        contactnoLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.GONE);
        gstnoLayout.setVisibility(View.GONE);
        workshopLayout.setVisibility(View.GONE);
        pckgtypeLayout.setVisibility(View.GONE);
        pckgamntLayout.setVisibility(View.GONE);
        pckgstartLayout.setVisibility(View.GONE);
        pckgdurationLayout.setVisibility(View.GONE);
        pckgendLayout.setVisibility(View.GONE);
        smscountLayout.setVisibility(View.GONE);
        smscostLayout.setVisibility(View.GONE);
        billcountLayout.setVisibility(View.GONE);
        discountLayout.setVisibility(View.GONE);
        gstLayout.setVisibility(View.GONE);
        netpayLayout.setVisibility(View.GONE);
        totalpayLayout.setVisibility(View.GONE);
        suexpLayout.setVisibility(View.GONE);
        logLayout.setVisibility(View.GONE);
        uploadLayout.setVisibility(View.GONE);

        // These fields are filled by code rather than typed. Duration opens once a start date is
        // picked, and bill count, discount and tax open once a package is picked. Amount, end
        // date, SMS count, SMS cost and both payable fields stay read-only.
        pckgduration.setEnabled(false);
        billcount.setEnabled(false);
        discount.setEnabled(false);
        etTax.setEnabled(false);
        pckgamount.setEnabled(false);
        pckgenddate.setEnabled(false);
        smscount.setEnabled(false);
        smscost.setEnabled(false);
        netpayable.setEnabled(false);
        totalpayable.setEnabled(false);

        // The date is captured once here. Both pickers therefore open on the day the screen was
        // created, while their minimum date is taken fresh from the clock each time a picker
        // opens.
        mcalendar = Calendar.getInstance();
        day = mcalendar.get(Calendar.DAY_OF_MONTH);
        year = mcalendar.get(Calendar.YEAR);
        month = mcalendar.get(Calendar.MONTH);
        // Tapping the request-type field opens the list dialog instead of taking typed text. The
        // pick sets Reqtype, the field text and the visible rows.
        requesttype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestdailogbox();
            }
        });
        // Offers the two workshop types in a list dialog with its search box hidden. The package
        // picker later compares the chosen text, ignoring case, against these same two strings to
        // choose a price table, so a change to these labels must be matched there.
        workshoptype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog = new Dialog(serviceactivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.activity_dialog);

                    lv = (ListView) dialog.findViewById(R.id.list_view);
                    TextView h1 = (TextView) dialog.findViewById(R.id.h1);
                    inputSearch = (EditText) dialog.findViewById(R.id.inputSearch);
                    inputSearch.setVisibility(View.GONE);
                    h1.setText("Workshop Type");

                    String productArr[] = {"2 wheeler", "4 wheeler"};
                    ArrayList<String> productList = new ArrayList<>(Arrays.asList(productArr));

                    adapter = new ArrayAdapter<>(serviceactivity.this,
                            R.layout.list_item, R.id.product_name, productList);
                    lv.setAdapter(adapter);

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // The list has no filter in this picker, so the clicked position maps
                            // straight to one of the two labels.
                            String strCh = (String) lv.getItemAtPosition(position);
                            workshoptype.setText(strCh);
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.show();
            }
        });
        pckgtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Package choice is refused until a workshop type is set, because the price table
                // depends on it.
                if (DataValidation.isNullString(workshoptype.getText().toString())) {
                    Toasty.info(serviceactivity.this, "Please select workshop type", Toast.LENGTH_SHORT, true).show();
                    workshoptype.requestFocus();
                    return;
                } else {
                    try {
                        dialog = new Dialog(serviceactivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.activity_dialog);

                        lv = (ListView) dialog.findViewById(R.id.list_view);
                        TextView h1 = (TextView) dialog.findViewById(R.id.h1);
                        inputSearch = (EditText) dialog.findViewById(R.id.inputSearch);
                        inputSearch.setVisibility(View.GONE);
                        h1.setText("Package Type");

                        // Five package names. The item listener matches each of them, ignoring
                        // case, against the same literals in both workshop tables.
                        String productArr[] = {"EXPERIMENT", "REGULAR", "PREMIUM", "PROFESSIONAL", "BUSINESS"};
                        ArrayList<String> productList = new ArrayList<>(Arrays.asList(productArr));

                        adapter = new ArrayAdapter<>(serviceactivity.this,
                                R.layout.list_item, R.id.product_name, productList);
                        lv.setAdapter(adapter);

                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                String strCh = (String) lv.getItemAtPosition(position);
                                // Each branch sets a fixed amount, an SMS count of 10000 at a cost
                                // of 1200, and a bill count, then shows net and total as amount
                                // plus cost. For 2 wheeler REGULAR, 6000.00 + 1200 gives 7200.0 in
                                // both payable fields. Discount and tax apply only when the shared
                                // watcher next runs on their fields, so picking a package again
                                // shows the untaxed sum until discount or tax text changes.
                                if (workshoptype.getText().toString().equalsIgnoreCase("2 wheeler")) {
                                    if (strCh.equalsIgnoreCase("EXPERIMENT")) {
                                        cost = 1200;
                                        pckgtype.setText(strCh);
                                        pckgamount.setText("2000.00");
                                        smscount.setText("10000");
                                        smscost.setText("" + cost);
                                        billcount.setText("200");
                                        // The amount is parsed back from the text set two lines
                                        // above, so netpay is that literal plus cost. Double's
                                        // string form shows one decimal place here, for example
                                        // 3200.0 for EXPERIMENT.
                                        netpay = Double.parseDouble(pckgamount.getText().toString()) + cost;
                                        netpayable.setText("" + netpay);
                                        totalpayable.setText("" + netpay);
                                        billcount.setEnabled(true);
                                        discount.setEnabled(true);
                                        etTax.setEnabled(true);

                                    } else if (strCh.equalsIgnoreCase("REGULAR")) {
                                        cost = 1200;
                                        pckgtype.setText(strCh);
                                        pckgamount.setText("6000.00");
                                        smscount.setText("10000");
                                        smscost.setText("" + cost);
                                        billcount.setText("100");
                                        netpay = Double.parseDouble(pckgamount.getText().toString()) + cost;
                                        netpayable.setText("" + netpay);
                                        totalpayable.setText("" + netpay);
                                        billcount.setEnabled(true);
                                        discount.setEnabled(true);
                                        etTax.setEnabled(true);

                                    } else if (strCh.equalsIgnoreCase("PREMIUM")) {
                                        cost = 1200;
                                        pckgtype.setText(strCh);
                                        pckgamount.setText("10800.00");
                                        smscount.setText("10000");
                                        smscost.setText("" + cost);
                                        billcount.setText("250");
                                        netpay = Double.parseDouble(pckgamount.getText().toString()) + cost;
                                        netpayable.setText("" + netpay);
                                        totalpayable.setText("" + netpay);
                                        billcount.setEnabled(true);
                                        discount.setEnabled(true);
                                        etTax.setEnabled(true);

                                    } else if (strCh.equalsIgnoreCase("PROFESSIONAL")) {
                                        cost = 1200;
                                        pckgtype.setText(strCh);
                                        pckgamount.setText("12500.00");
                                        smscount.setText("10000");
                                        smscost.setText("" + cost);
                                        billcount.setText("360");
                                        netpay = Double.parseDouble(pckgamount.getText().toString()) + cost;
                                        netpayable.setText("" + netpay);
                                        totalpayable.setText("" + netpay);
                                        billcount.setEnabled(true);
                                        discount.setEnabled(true);
                                        etTax.setEnabled(true);

                                    } else if (strCh.equalsIgnoreCase("BUSINESS")) {
                                        cost = 1200;
                                        pckgtype.setText(strCh);
                                        pckgamount.setText("18000.00");
                                        smscount.setText("10000");
                                        smscost.setText("" + cost);
                                        // BUSINESS stores the word Unlimited as its bill count, so
                                        // that field is not always numeric. It is only ever sent
                                        // as text.
                                        billcount.setText("Unlimited");
                                        netpay = Double.parseDouble(pckgamount.getText().toString()) + cost;
                                        netpayable.setText("" + netpay);
                                        totalpayable.setText("" + netpay);
                                        billcount.setEnabled(true);
                                        discount.setEnabled(true);
                                        etTax.setEnabled(true);

                                    }
                                } else if (workshoptype.getText().toString().equalsIgnoreCase("4 wheeler")) {
                                    if (strCh.equalsIgnoreCase("EXPERIMENT")) {
                                        cost = 1200;
                                        pckgtype.setText(strCh);
                                        pckgamount.setText("2000.00");
                                        smscount.setText("10000");
                                        smscost.setText("" + cost);
                                        billcount.setText("200");
                                        netpay = Double.parseDouble(pckgamount.getText().toString()) + cost;
                                        netpayable.setText("" + netpay);
                                        totalpayable.setText("" + netpay);
                                        billcount.setEnabled(true);
                                        discount.setEnabled(true);
                                        etTax.setEnabled(true);

                                    } else if (strCh.equalsIgnoreCase("REGULAR")) {
                                        cost = 1200;
                                        pckgtype.setText(strCh);
                                        pckgamount.setText("12000.00");
                                        smscount.setText("10000");
                                        smscost.setText("" + cost);
                                        billcount.setText("100");
                                        netpay = Double.parseDouble(pckgamount.getText().toString()) + cost;
                                        netpayable.setText("" + netpay);
                                        totalpayable.setText("" + netpay);
                                        billcount.setEnabled(true);
                                        discount.setEnabled(true);
                                        etTax.setEnabled(true);

                                    } else if (strCh.equalsIgnoreCase("PREMIUM")) {
                                        cost = 1200;
                                        pckgtype.setText(strCh);
                                        pckgamount.setText("21600.00");
                                        smscount.setText("10000");
                                        smscost.setText("" + cost);
                                        billcount.setText("250");
                                        netpay = Double.parseDouble(pckgamount.getText().toString()) + cost;
                                        netpayable.setText("" + netpay);
                                        totalpayable.setText("" + netpay);
                                        billcount.setEnabled(true);
                                        discount.setEnabled(true);
                                        etTax.setEnabled(true);

                                    } else if (strCh.equalsIgnoreCase("PROFESSIONAL")) {
                                        cost = 1200;
                                        pckgtype.setText(strCh);
                                        pckgamount.setText("25000.00");
                                        smscount.setText("10000");
                                        smscost.setText("" + cost);
                                        billcount.setText("360");
                                        netpay = Double.parseDouble(pckgamount.getText().toString()) + cost;
                                        netpayable.setText("" + netpay);
                                        totalpayable.setText("" + netpay);
                                        billcount.setEnabled(true);
                                        discount.setEnabled(true);
                                        etTax.setEnabled(true);

                                    } else if (strCh.equalsIgnoreCase("BUSINESS")) {
                                        cost = 1200;
                                        pckgtype.setText(strCh);
                                        pckgamount.setText("35000.00");
                                        smscount.setText("10000");
                                        smscost.setText("" + cost);
                                        billcount.setText("Unlimited");
                                        netpay = Double.parseDouble(pckgamount.getText().toString()) + cost;
                                        netpayable.setText("" + netpay);
                                        totalpayable.setText("" + netpay);
                                        billcount.setEnabled(true);
                                        discount.setEnabled(true);
                                        etTax.setEnabled(true);
                                    }
                                }

                                // The dialog closes after any click. If the workshop text matches
                                // neither label, or the item matches no branch, nothing is filled.
                                dialog.dismiss();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.show();
                }
            }
        });
        pckgstartdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A start date needs both workshop and package first, because the end date and the
                // prices shown with it come from those picks.
                if(DataValidation.isNullString(workshoptype.getText().toString())){
                    Toasty.info(serviceactivity.this, "Please select workshop type", Toast.LENGTH_SHORT, true).show();
                    workshoptype.requestFocus();
                    return;
                }
                else if(DataValidation.isNullString(pckgtype.getText().toString())){
                    Toasty.info(serviceactivity.this, "Please select package type", Toast.LENGTH_SHORT, true).show();
                    pckgtype.requestFocus();
                    return;
                }
                else {
                    DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int selectedYear,
                                              int selectedMonth, int selectedDay) {
                            // DatePicker months are zero-based, so one is added before display.
                            // The text is unpadded day/month/year, for example 5/3 followed by the
                            // year.
                            newmonth = selectedMonth + 1;
                            pckgstartdate.setText(selectedDay + "/" + newmonth
                                    + "/" + selectedYear);
                            // Duration is enabled only after a start date exists, so the duration
                            // watcher normally has a start date to parse. Typing a duration first
                            // is not possible.
                            pckgduration.setEnabled(true);
                        }
                    };

                    // set date picker as current date
                    DatePickerDialog datePickerDialog = new DatePickerDialog(serviceactivity.this, datePickerListener, year,
                            month, day);
                    // The minimum is one second before now, so earlier days cannot be picked and
                    // today still can.
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    datePickerDialog.show();
                }
            }
        });
        // The expiry-date picker has no prerequisites. It writes the same unpadded day/month/year
        // form, with the same lower limit of today.
        subexp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int selectedYear,
                                          int selectedMonth, int selectedDay) {
                        subexp.setText(selectedDay + "/" + (selectedMonth + 1)
                                + "/" + selectedYear);
                    }
                };

                // set date picker as current date
                DatePickerDialog datePickerDialog = new DatePickerDialog(serviceactivity.this, datePickerListener, year,
                        month, day);
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });
        imageCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for camera and both storage permissions in one request. The capture intent
                // starts only when all three are granted and selectdPhotoBitmap is null.
                Dexter.withActivity(serviceactivity.this)
                        .withPermissions(Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // check if all permissions are granted
                                if (report.areAllPermissionsGranted()) {
                                    if (selectdPhotoBitmap == null) {
                                        try {
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            File root = new File(Environment.getExternalStorageDirectory(), Utility.BASE_PATH);
                                            root.mkdirs();
                                            // The photo is placed under Utility.BASE_PATH in
                                            // external storage, in a folder named after the
                                            // trimmed business name, always as description.jpg.
                                            // Each capture for the same name replaces the previous
                                            // file. With an empty name, the leading slash of the
                                            // child path puts the file directly in the base
                                            // folder.
                                            final File photoFile = new File(root, bname.getText().toString().trim() + "/description.jpg");
                                            // The business name's folder must exist for the
                                            // camera to write the photo.
                                            photoFile.getParentFile().mkdirs();
                                            imageUri = Uri.fromFile(photoFile);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                            // EXTRA_OUTPUT makes the camera write the image to
                                            // imageUri. onActivityResult reads it back from that
                                            // Uri under CAMERA_REQUEST.
                                            startActivityForResult(intent, CAMERA_REQUEST);
                                        } catch (Exception e) {
                                            Toasty.info(serviceactivity.this, "Can not open camera", Toast.LENGTH_SHORT, true).show();
                                        }
                                    }
                                }

                                // check for permanent denial of any permission
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    // open the app's settings screen
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getPackageName(), null));
                                    // Both report checks run independently, so a report that
                                    // grants some permissions and permanently denies another still
                                    // opens settings. Settings is started in its own task and
                                    // returns no result here, so the user has to tap the card
                                    // again after granting.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Goes straight to the system prompt without showing any
                                // explanation first.
                                token.continuePermissionRequest();
                            }
                        }).onSameThread().check();
            }
        });
        pdfCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the storage permissions are needed for a file pick. The picker accepts any
                // MIME type, and onActivityResult then rejects any path whose last three
                // characters are not pdf.
                Dexter.withActivity(serviceactivity.this)
                        .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        intent.setType("*/*");
                                        startActivityForResult(intent, PDF_REQUEST);
                                    } catch (Exception e) {
                                        Toasty.info(serviceactivity.this, "Can not open file", Toast.LENGTH_SHORT, true).show();
                                    }
                                }

                                // check for permanent denial of any permission
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    // open the app's settings screen
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).onSameThread().check();
            }
        });
        // Discount and tax share one watcher, so editing either field recomputes both payable
        // fields from the current amount.
        discount.addTextChangedListener(mtextWatcher);
        etTax.addTextChangedListener(mtextWatcher);
        pckgduration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputes the end date from the start date each time the month count changes.
                // An empty count leaves the old end date in place.
                String monthcount = pckgduration.getText().toString();
                if (!DataValidation.isNullString(monthcount)) {
                    try {
                        // A non-numeric count or an unparseable start date throws inside this try
                        // and is only printed, so the end date keeps its previous text.
                        int monthcnt = Integer.parseInt(monthcount);

                        Calendar cal = Calendar.getInstance();
                        String outDateString = pckgstartdate.getText().toString();
                        // Parsing with dd/MM/yyyy accepts the unpadded start text, but formatting
                        // pads both parts. A start of 5/3 plus 3 months shows an end of 05/06 in
                        // the same year.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        cal.setTime(sdf.parse(outDateString));
                        System.out.println("Beforeeeeee " + cal.getTime());
                        // Calendar.add carries into the next year when months pass December and
                        // clamps the day to the target month's length. Day 31 plus one month into
                        // a 30-day month gives day 30.
                        cal.add(Calendar.MONTH, monthcnt);
                        String newDate = sdf.format(cal.getTime());
                        System.out.println("After " + newDate);
                        pckgenddate.setText("" + newDate);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Validation runs first and connectivity second. The request goes out only when
                // both pass; when validation fails, its toast has already been shown and nothing
                // else happens.
                if (isValid()) {
                    if (connectionDetector.isConnectingToInternet()) {
                        String subject = "Name: " + SharedPref.readString("employee_name") + "\tRequest: " + requesttype.getText().toString();
                        String messages = "";

                        // Each request type adds only the fields its rows show, joined by HTML
                        // line-break tags. Generate PI lists every package and payment field. A
                        // Reqtype that matches none of the four leaves the message empty.
                        if (Reqtype.equalsIgnoreCase("Instance Creation"))
                            messages = "Business Name :" + bname.getText().toString() + "<br />Contact No: " + contactno.getText().toString() + "<br />Client: " + client.getText().toString() + "<br />Address: "
                                    + address.getText().toString() + "<br />Email: " + email.getText().toString() +
                                    "<br />Gst No: " + gst.getText().toString() + "<br />Workshop Type: " + workshoptype.getText().toString() +
                                    "<br />Description : " + log.getText().toString();
                        else if (Reqtype.equalsIgnoreCase("Extend Subscription"))
                            messages = "Business Name :" + bname.getText().toString() + "<br />Subscription Expiry Date: " + subexp.getText().toString() +
                                    "<br />Description : " + log.getText().toString();
                        else if (Reqtype.equalsIgnoreCase("Generate PI"))
                            messages = "Business Name :" + bname.getText().toString() + "<br />Client: " + client.getText().toString() + "<br />Contact No: "
                                    + contactno.getText().toString() + "<br />Email: " + email.getText().toString() + "<br />Address: "
                                    + address.getText().toString() + "<br />Gst No: " + gst.getText().toString() + "<br />Workshop Type: " + workshoptype.getText().toString()
                                    + "<br />Package Type: " + pckgtype.getText().toString() + "<br />Package Amount: " + pckgamount.getText().toString()
                                    + "<br />Package Start Date: " + pckgstartdate.getText().toString() + "<br />Minimum Duration (in month): " +
                                    pckgduration.getText().toString() + "<br />Package End Date: " + pckgenddate.getText().toString() + "<br />Sms Count: " + smscount.getText().toString()
                                    + "<br />Sms Cost: " + smscost.getText().toString() + "<br />Bill Count: " + billcount.getText().toString() + "<br />Discount (in %): " + discount.getText().toString()
                                    + "<br />Gst (in %) : " + etTax.getText().toString() + "<br />Net Payable: " + netpayable.getText().toString() + "<br />Total Payable With Taxes: " + totalpayable.getText().toString()
                                    + "<br />Description : " + log.getText().toString();

                        else if (Reqtype.equalsIgnoreCase("Log a bug/request"))
                            messages = "Business Name :" + bname.getText().toString() + "<br />Bug Description: " + log.getText().toString();

                        Log.d("messagessss", "" + messages);

                        // Sent as URL-encoded form fields. userFiles and fileType are empty
                        // strings when nothing was attached; otherwise they hold the last accepted
                        // image or PDF.
                        HashMap<String,String> params = new HashMap<>();
                        params.put("name",SharedPref.readString("employee_name"));
                        params.put("request_type",Reqtype);
                        params.put("request_desc",messages);
                        params.put("userFiles",encodedFile);
                        params.put("fileType",fileType);


                        System.out.println("filetype "+fileType);
                        // The endpoint comes from the system property slms.service_desk_url, with
                        // a built-in default when that property is unset.
                        service.makeposturlencoded(System.getProperty("slms.service_desk_url", "https://service.example/service_desk/conatctServiceDesk/"),params,true);
                    } else {
                        // Without a connection, customDialog is shown and nothing is sent. The
                        // form keeps its contents for another try.
                        customDialog.showDialog();
                    }
                }
            }
        });

    }


    /**
     * Builds the request-type list dialog, the only picker that keeps its search box visible. A
     * pick sets Reqtype and the field text, then shows the rows that type needs.
     */
    private void requestdailogbox() {
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_dialog);

            lv = (ListView) dialog.findViewById(R.id.list_view);
            TextView h1 = (TextView) dialog.findViewById(R.id.h1);
            inputSearch = (EditText) dialog.findViewById(R.id.inputSearch);

            h1.setText("Request Type");

            // These four labels are compared, ignoring case, in the visibility branches below, in
            // isValid and in the message builder, so renaming one means changing all four places.
            String productArr[] = {"Instance Creation", "Extend Subscription",
                    "Generate PI", "Log a bug/request"};
            ArrayList<String> productList = new ArrayList<String>(Arrays.asList(productArr));

            adapter = new ArrayAdapter<String>(this,
                    R.layout.list_item, R.id.product_name, productList);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    String strCh = (String) lv.getItemAtPosition(position);
                    Reqtype = strCh;
                    requesttype.setText(Reqtype);

                    // Each branch sets every row, not only the ones it shows, so switching types
                    // hides the rows of the previous choice. Field contents are not cleared, but
                    // the message for a type reads only that type's fields. Log, upload and
                    // business rows show for all four types.
                    if (Reqtype.equalsIgnoreCase("Instance Creation")) {
                        businessLayout.setVisibility(View.VISIBLE);
                        clientLayout.setVisibility(View.VISIBLE);
                        contactnoLayout.setVisibility(View.VISIBLE);
                        emailLayout.setVisibility(View.VISIBLE);
                        addressLayout.setVisibility(View.VISIBLE);
                        gstnoLayout.setVisibility(View.VISIBLE);
                        workshopLayout.setVisibility(View.VISIBLE);
                        pckgtypeLayout.setVisibility(View.GONE);
                        pckgamntLayout.setVisibility(View.GONE);
                        pckgstartLayout.setVisibility(View.GONE);
                        pckgdurationLayout.setVisibility(View.GONE);
                        pckgendLayout.setVisibility(View.GONE);
                        smscountLayout.setVisibility(View.GONE);
                        smscostLayout.setVisibility(View.GONE);
                        billcountLayout.setVisibility(View.GONE);
                        discountLayout.setVisibility(View.GONE);
                        gstLayout.setVisibility(View.GONE);
                        netpayLayout.setVisibility(View.GONE);
                        totalpayLayout.setVisibility(View.GONE);
                        suexpLayout.setVisibility(View.GONE);
                        logLayout.setVisibility(View.VISIBLE);
                        uploadLayout.setVisibility(View.VISIBLE);

                    } else if (Reqtype.equalsIgnoreCase("Extend Subscription")) {
                        businessLayout.setVisibility(View.VISIBLE);
                        clientLayout.setVisibility(View.GONE);
                        contactnoLayout.setVisibility(View.GONE);
                        emailLayout.setVisibility(View.GONE);
                        addressLayout.setVisibility(View.GONE);
                        gstnoLayout.setVisibility(View.GONE);
                        workshopLayout.setVisibility(View.GONE);
                        pckgtypeLayout.setVisibility(View.GONE);
                        pckgamntLayout.setVisibility(View.GONE);
                        pckgstartLayout.setVisibility(View.GONE);
                        pckgdurationLayout.setVisibility(View.GONE);
                        pckgendLayout.setVisibility(View.GONE);
                        smscountLayout.setVisibility(View.GONE);
                        smscostLayout.setVisibility(View.GONE);
                        billcountLayout.setVisibility(View.GONE);
                        discountLayout.setVisibility(View.GONE);
                        gstLayout.setVisibility(View.GONE);
                        netpayLayout.setVisibility(View.GONE);
                        totalpayLayout.setVisibility(View.GONE);
                        suexpLayout.setVisibility(View.VISIBLE);
                        logLayout.setVisibility(View.VISIBLE);
                        uploadLayout.setVisibility(View.VISIBLE);
                    } else if (Reqtype.equalsIgnoreCase("Generate PI")) {
                        businessLayout.setVisibility(View.VISIBLE);
                        clientLayout.setVisibility(View.VISIBLE);
                        contactnoLayout.setVisibility(View.VISIBLE);
                        emailLayout.setVisibility(View.VISIBLE);
                        addressLayout.setVisibility(View.VISIBLE);
                        gstnoLayout.setVisibility(View.VISIBLE);
                        workshopLayout.setVisibility(View.VISIBLE);
                        pckgtypeLayout.setVisibility(View.VISIBLE);
                        pckgamntLayout.setVisibility(View.VISIBLE);
                        pckgstartLayout.setVisibility(View.VISIBLE);
                        pckgdurationLayout.setVisibility(View.VISIBLE);
                        pckgendLayout.setVisibility(View.VISIBLE);
                        smscountLayout.setVisibility(View.VISIBLE);
                        smscostLayout.setVisibility(View.VISIBLE);
                        billcountLayout.setVisibility(View.VISIBLE);
                        discountLayout.setVisibility(View.VISIBLE);
                        gstLayout.setVisibility(View.VISIBLE);
                        netpayLayout.setVisibility(View.VISIBLE);
                        totalpayLayout.setVisibility(View.VISIBLE);
                        suexpLayout.setVisibility(View.GONE);
                        logLayout.setVisibility(View.VISIBLE);
                        uploadLayout.setVisibility(View.VISIBLE);
                    } else if (Reqtype.equalsIgnoreCase("Log a bug/request")) {
                        businessLayout.setVisibility(View.VISIBLE);
                        clientLayout.setVisibility(View.GONE);
                        contactnoLayout.setVisibility(View.GONE);
                        emailLayout.setVisibility(View.GONE);
                        addressLayout.setVisibility(View.GONE);
                        gstnoLayout.setVisibility(View.GONE);
                        workshopLayout.setVisibility(View.GONE);
                        pckgtypeLayout.setVisibility(View.GONE);
                        pckgamntLayout.setVisibility(View.GONE);
                        pckgstartLayout.setVisibility(View.GONE);
                        pckgdurationLayout.setVisibility(View.GONE);
                        pckgendLayout.setVisibility(View.GONE);
                        smscountLayout.setVisibility(View.GONE);
                        smscostLayout.setVisibility(View.GONE);
                        billcountLayout.setVisibility(View.GONE);
                        discountLayout.setVisibility(View.GONE);
                        gstLayout.setVisibility(View.GONE);
                        netpayLayout.setVisibility(View.GONE);
                        totalpayLayout.setVisibility(View.GONE);
                        suexpLayout.setVisibility(View.GONE);
                        logLayout.setVisibility(View.VISIBLE);
                        uploadLayout.setVisibility(View.VISIBLE);
                    }

                    dialog.dismiss();
                }
            });
            // The filter runs on each keystroke. The list shows the adapter's filtered items, so
            // getItemAtPosition in the click listener returns the label the user tapped.
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // When user changed the Text
                    adapter.getFilter().filter(s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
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
     * Checks the fields of the chosen request type in form order and stops at the first empty or
     * bad one, showing an error toast and focusing that field. Some branches also scroll the form
     * to the field. A request text outside the four labels passes once it is non-empty. Generate
     * PI does not check amount, end date, SMS or payable fields, which the pickers and watchers
     * fill.
     */
    private boolean isValid() {
        String request = requesttype.getText().toString();
        if (DataValidation.isNullString(requesttype.getText().toString())) {
            Toasty.error(serviceactivity.this, "Please select request type", Toast.LENGTH_SHORT, true).show();
            requesttype.requestFocus();
            return false;
        } else if (request.equalsIgnoreCase("Instance Creation")) {
            if (DataValidation.isNullString(bname.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter business name", Toast.LENGTH_SHORT, true).show();
                bname.requestFocus();
                // getTop is the field's offset within its parent, and scrollTo moves the
                // ScrollView to that vertical offset.
                scrollPos = bname.getTop();
                scrlview.scrollTo(0, scrollPos);
                return false;
            } else if (DataValidation.isNullString(client.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter client name", Toast.LENGTH_SHORT, true).show();
                client.requestFocus();
                scrollPos = client.getTop();
                scrlview.scrollTo(0, scrollPos);
                return false;
            } else if (DataValidation.isNullString(contactno.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter contact number", Toast.LENGTH_SHORT, true).show();
                contactno.requestFocus();
                scrollPos = contactno.getBottom();
                scrlview.scrollTo(0, scrollPos);
                return false;
            } else if (contactno.getText().length() < 10) {
                Toasty.error(serviceactivity.this, "Please enter valid contact number", Toast.LENGTH_SHORT, true).show();
                contactno.requestFocus();
                scrollPos = contactno.getBottom();
                scrlview.scrollTo(0, scrollPos);
                return false;
            } else if (DataValidation.isNullString(email.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter email Id", Toast.LENGTH_SHORT, true).show();
                email.requestFocus();
                return false;
            } else if (!DataValidation.isValidEmail(email.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter valid email Id", Toast.LENGTH_SHORT, true).show();
                email.requestFocus();
                return false;
            } else if (DataValidation.isNullString(address.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter address", Toast.LENGTH_SHORT, true).show();
                address.requestFocus();
                return false;
            } else if (DataValidation.isNullString(gst.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter gst number", Toast.LENGTH_SHORT, true).show();
                gst.requestFocus();
                return false;
            } else if (DataValidation.isNullString(workshoptype.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please select workshop type", Toast.LENGTH_SHORT, true).show();
                workshoptype.requestFocus();
                return false;
            }

        } else if (request.equalsIgnoreCase("Extend Subscription")) {
            // Extend Subscription needs only the business name and the expiry date. The
            // description is optional for this type.
            if (DataValidation.isNullString(bname.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter business name", Toast.LENGTH_SHORT, true).show();
                bname.requestFocus();
                return false;
            } else if (DataValidation.isNullString(subexp.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter subscription expiry date", Toast.LENGTH_SHORT, true).show();
                subexp.requestFocus();
                return false;
            }
        } else if (request.equalsIgnoreCase("Generate PI")) {
            if (DataValidation.isNullString(bname.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter business name", Toast.LENGTH_SHORT, true).show();
                bname.requestFocus();
                scrollPos = bname.getTop();
                scrlview.scrollTo(0, scrollPos);
                return false;
            } else if (DataValidation.isNullString(client.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter client name", Toast.LENGTH_SHORT, true).show();
                client.requestFocus();
                scrollPos = client.getTop();
                scrlview.scrollTo(0, scrollPos);
                return false;
            } else if (DataValidation.isNullString(contactno.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter contact number", Toast.LENGTH_SHORT, true).show();
                contactno.requestFocus();
                scrollPos = client.getTop();
                scrlview.scrollTo(0, scrollPos);
                return false;
            } else if (contactno.getText().length() < 10) {
                Toasty.error(serviceactivity.this, "Please enter contact number", Toast.LENGTH_SHORT, true).show();
                contactno.requestFocus();
                scrollPos = client.getTop();
                scrlview.scrollTo(0, scrollPos);
                return false;
            } else if (DataValidation.isNullString(email.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter email Id", Toast.LENGTH_SHORT, true).show();
                email.requestFocus();
                scrollPos = email.getTop();
                scrlview.scrollTo(0, scrollPos);
                return false;
            } else if (!DataValidation.isValidEmail(email.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter vaild email Id", Toast.LENGTH_SHORT, true).show();
                email.requestFocus();
                scrollPos = email.getTop();
                scrlview.scrollTo(0, scrollPos);
                return false;
            } else if (DataValidation.isNullString(address.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter address", Toast.LENGTH_SHORT, true).show();
                address.requestFocus();
                scrollPos = address.getTop();
                scrlview.scrollTo(0, scrollPos);
                return false;
            } else if (DataValidation.isNullString(gst.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter gst number", Toast.LENGTH_SHORT, true).show();
                gst.requestFocus();
                scrollPos = gst.getTop();
                scrlview.scrollTo(0, scrollPos);
                return false;
            } else if (DataValidation.isNullString(workshoptype.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please select workshop type", Toast.LENGTH_SHORT, true).show();
                workshoptype.requestFocus();
                scrollPos = workshoptype.getTop();
                // The x argument is 1 in these two scrolls and 0 elsewhere. A vertical ScrollView
                // does not scroll sideways, so only the y value has an effect.
                scrlview.scrollTo(1, scrollPos);
                return false;
            } else if (DataValidation.isNullString(pckgtype.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please select package type", Toast.LENGTH_SHORT, true).show();
                pckgtype.requestFocus();
                scrollPos = pckgtype.getTop();
                scrlview.scrollTo(1, scrollPos);
                return false;
            } else if (DataValidation.isNullString(pckgstartdate.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please select package start date", Toast.LENGTH_SHORT, true).show();
                pckgstartdate.requestFocus();
                scrollPos = pckgstartdate.getBottom();
                scrlview.scrollTo(0, scrollPos);
                return false;
            } else if (DataValidation.isNullString(pckgduration.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter minimum duration of package", Toast.LENGTH_SHORT, true).show();
                pckgduration.requestFocus();
                scrollPos = pckgduration.getBottom();
                scrlview.scrollTo(0, scrollPos);
                return false;
            } else if (DataValidation.isNullString(billcount.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter bill count", Toast.LENGTH_SHORT, true).show();
                billcount.requestFocus();
                return false;
            } else if (DataValidation.isNullString(discount.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter discount", Toast.LENGTH_SHORT, true).show();
                discount.requestFocus();
                return false;
            } else if (DataValidation.isNullString(etTax.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter Gst Percentage", Toast.LENGTH_SHORT, true).show();
                etTax.requestFocus();
                return false;
            }

        } else if (request.equalsIgnoreCase("Log a bug/request")) {
            // Log a bug/request needs the business name and a description. The description is the
            // only content besides the name in its message.
            if (DataValidation.isNullString(bname.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter business name", Toast.LENGTH_SHORT, true).show();
                bname.requestFocus();
                return false;
            } else if (DataValidation.isNullString(log.getText().toString())) {
                Toasty.error(serviceactivity.this, "Please enter log bug description", Toast.LENGTH_SHORT, true).show();
                log.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the discount to the package amount, adds the fixed cost, then applies tax to that
     * sum. The SMS cost is therefore never discounted but is taxed. For 6000.00 with discount 10
     * and tax 18: discount 600, after discount 5400, net 6600, tax 1188, total 7788.0.
     */
    private TextWatcher mtextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs only when both discount and tax text are non-empty. Until then, the payable
            // fields keep the untaxed values set by the package pick.
            if (!DataValidation.isNullString(discount.getText().toString())) {
                if (!DataValidation.isNullString(etTax.getText().toString())) {
                    try {
                        cost = 1200;
                        // The amount text comes from the package pick. Before any pick it is
                        // empty, so parsing throws and the catch leaves the payable fields
                        // unchanged. A lone dot in discount or tax does the same.
                        pckgamnt = Double.parseDouble(pckgamount.getText().toString());
                        discpercentage = Double.parseDouble(discount.getText().toString());
                        taxpercentage = Double.parseDouble(etTax.getText().toString());

                        //discount calculation//

                        discamnt = (pckgamnt * discpercentage) / 100;
                        System.out.println("discount amount " + discamnt);
                        amntafterdisc = pckgamnt - discamnt;
                        System.out.println("Amount after discount " + amntafterdisc);
                        netpay = amntafterdisc + cost;
                        System.out.println("netpay " + netpay);//Net payable amount

                        //taxes amount calculation//
                        taxamnt = (netpay * taxpercentage) / 100;
                        // Both results are plain doubles shown with Double's string form, so long
                        // fractions such as 7788.000000000001 can appear unrounded.
                        totalpay = netpay + taxamnt;//total payable amount including taxes

                        netpayable.setText("" + netpay);
                        totalpayable.setText("" + totalpay);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public void parseJsonResult(JSONObject jsonObject, String tag) {
        // optString reads the value as text, so either a string or a number 1 counts as success.
        // Any other reply is ignored without a message.
        String success = jsonObject.optString("success");
        if (success.equalsIgnoreCase("1")) {
            Toasty.success(serviceactivity.this, "Successfully request submitted", Toast.LENGTH_SHORT, true).show();
            // On success only these eight text fields are cleared. Request type, workshop, package
            // and payment fields, Reqtype and the attachment keep their values.
            bname.setText("");
            contactno.setText("");
            email.setText("");
            gst.setText("");
            client.setText("");
            address.setText("");
            subexp.setText("");
            log.setText("");
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Only RESULT_OK returns for the two request codes are handled. A cancelled camera or
        // picker changes nothing.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            try {
                final File photoFile = FileUtil.from(serviceactivity.this, imageUri);

                String imagepath=photoFile.getAbsolutePath();
                // The last three characters of the path become the file type, for example "jpg"
                // from description.jpg. It is kept only once the image is encoded, so a failed
                // compression leaves the earlier attachment and its type together.
                final String imageType = imagepath.substring(imagepath.length() -3);

                // Compression runs on an io thread and delivers its result on the main thread, so
                // the view and toast updates in accept run on the UI thread. The compressed file
                // is decoded and re-encoded before Base64, so the bytes sent are those of the
                // re-encoded bitmap, not the compressed file. The preview is decoded from that
                // same Base64 text.
                new Compressor(this)
                        .compressToFileAsFlowable(photoFile)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<File>() {
                            @Override
                            public void accept(File file) {
                                Bitmap b = BitmapFactory.decodeFile(file.getPath());
                                encodedFile = encodeBase64(b);
                                fileType = imageType;
                                Log.d("licenceactualsize", "" + String.format("Size : %s", getReadableFileSize(photoFile.length())));
                                Log.d("licencecompressedsize", "" + String.format("Size : %s", getReadableFileSize(file.length())));
                                Bitmap bitmap = decodeBase64(encodedFile);
                                uploadimage.setImageBitmap(bitmap);
                                Toasty.success(serviceactivity.this, "Successfully Image Selected", Toast.LENGTH_SHORT, true).show();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        else if (requestCode == PDF_REQUEST && resultCode == Activity.RESULT_OK){

                pdfUri = data.getData();
                // FilePath.getPath maps the returned content Uri to a file path. A null result
                // means no usable path and triggers the toast below.
                String myFilePath = FilePath.getPath(serviceactivity.this, pdfUri);
            System.out.println("filepathhh "+myFilePath);
                if (myFilePath != null) {
                    // The type is kept only with a PDF that was read, so a rejected or unreadable
                    // file leaves the earlier attachment and its type together.
                    String pickedType = myFilePath.substring(myFilePath.length() -3);

                    // Only the last three characters of the path decide, compared ignoring case,
                    // so a name ending in .PDF passes.
                    if (pickedType.equalsIgnoreCase("pdf")) {
                        System.out.println("pdf uri " +pdfUri);
                        try {
                            encodedFile = encodeFileToBase64Binary(myFilePath);
                            fileType = pickedType;
                            System.out.println("encoddd "+encodedFile);
                            Toasty.success(serviceactivity.this, "Successfully Pdf Selected", Toast.LENGTH_SHORT, true).show();

                        } catch (Exception e) {
                            System.out.println("exception "+e);
                        }
                    } else {
                        Toasty.info(serviceactivity.this, "Please select pdf file only", Toast.LENGTH_SHORT, true).show();
                    }
                }else {
                    Toasty.info(serviceactivity.this, "Please select file from other path", Toast.LENGTH_SHORT, true).show();
                }
        }
    }

    /**
     * Base64.DEFAULT wraps lines every 76 characters. The whole file is held in memory as bytes
     * and as text.
     */
    private String encodeFileToBase64Binary(String yourFile)
            throws IOException {
        byte[] bytes = loadFile(new File(yourFile));
        String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
        return encoded;
    }
    /**
     * Sizes the buffer from file.length() cast to int, then loops because a single read may return
     * fewer bytes than asked. The loop stops when the buffer is full or read returns -1 at end of
     * stream.
     */
    private static byte[] loadFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        long length = file.length();

        byte[] bytes = new byte[(int)length];

        int offset = 0;
        int numRead = 0;

        while (offset < bytes.length
                && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }

        // If the stream ends before the buffer fills, for example because the file shrank after
        // its length was read, the partial bytes are discarded and this error is raised.
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "+file.getName());
        }

        is.close();
        return bytes;
    }
    public String getReadableFileSize(long size) {
        if(size <= 0) {
            return "0";
        }
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // digitGroups is the whole power of 1024 that fits in size. For 1536 the log ratio is
        // about 1.06, truncated to 1, so 1536 / 1024 = 1.5 and the result is 1.5 KB; for 500 it is
        // 0, giving 500 B. Only the log lines use this.
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
    public String encodeBase64(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Re-encodes at JPEG quality 100, so the image is sent as JPEG whatever it was decoded
        // from. The text uses Base64.DEFAULT with line breaks, like the PDF path.
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,byteArrayOutputStream);
        String encodeImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(),Base64.DEFAULT);
        return encodeImage;
    }
    public Bitmap decodeBase64(String encodeImage){
        byte[] decodedByte = Base64.decode(encodeImage,Base64.DEFAULT);
        // Reverses encodeBase64. BitmapFactory returns null when the bytes do not form a decodable
        // image, and the preview then shows nothing.
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar home arrow enabled in onCreate acts as back. Every item, including home,
        // still goes on to the superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

}
