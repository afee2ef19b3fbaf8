/*
 * Lets a user create a new sales lead or edit an existing one, filling its details from the device
 * location and from pick lists, photographing the premises and posting the result to a web
 * service. onCreate reads the launching intent's "action" extra to choose create or update mode,
 * prefills the form in update mode and wires every button. onResume geocodes the current position
 * into the City, State, Country and Locality fields, which both request builders send. The upload
 * button runs validate and then CreateLead or UpdateLead, and the matching parseJsonResult
 * overload shows a success dialog and closes the screen three seconds later. Each photo card asks
 * for permissions and launches the camera into a file named after the business; onActivityResult
 * loads the picture and sends the main hoarding shot to S3 through uploadFile and createFile.
 */
package garnoria.slms.internal;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.util.IOUtils;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import garnoria.slms.internal.interfaces.IJsonParserInterface;
import garnoria.slms.internal.interfaces.IStringParserInterface;
import garnoria.slms.internal.util.CallWebService;
import garnoria.slms.internal.util.DataValidation;
import garnoria.slms.internal.util.GPSTracker;
import garnoria.slms.internal.util.SharedPref;
import garnoria.slms.internal.util.Utility;

/**
 * Implements both parser callbacks: the JSONObject overload reacts to the create URL and the
 * String overload to the update URL, each matched against the full request URL.
 */
public class LeadsActivity extends AppCompatActivity implements IJsonParserInterface, IStringParserInterface {
    CallWebService service;
    /**
     * Filled in onResume only when the tracker can get a location; otherwise the previous value is
     * kept, 0.0 on first start.
     */
    double latitude;
    double longitude;
    private Bitmap bitmap;
    /**
     * Built in onCreate from the stored "awsid" and "awskey" values; uploadFile hands s3Client to
     * TransferUtility.
     */
    private BasicAWSCredentials credentials;
    private AmazonS3Client s3Client;
    private ProgressDialog pDialog;
    /**
     * Each location part stays "Not Available" until getAddress succeeds, and CreateLead and
     * UpdateLead send whatever value it holds at that moment.
     */
    private String City = "Not Available", State = "Not Available", Country = "Not Available", Locality = "Not Available", Currentoperationmode;
    private String Servicetype, Leadsource, Prob, Leadid;
    /**
     * Each bitmap stays null until its photo is captured while online; once it is non-null,
     * tapping the matching card does nothing, so that photo cannot be retaken.
     */
    Bitmap bcardphoto = null, mainhordphoto = null, bayareaphoto = null;
    private EditText bussinessname, contactname, contactno, contactemail, adress, currentoperationmode, leadsource, servicetype, leadworth, servicename, volume, noofloc, gstno, prob;
    private CardView mainhording, bayareabutton, vcardbutton;
    ImageView mainhord, bayarea, vcard;
    /**
     * Request codes link each camera launch to its branch in onActivityResult: CAMERA_REQUEST for
     * the main hoarding, CAMERA_REQUEST1 for the bay area, CAMERA_REQUEST2 for the card.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int CAMERA_REQUEST1 = 1889;
    private static final int CAMERA_REQUEST2 = 1890;
    private String selectedFilePath;
    /**
     * Capture targets set just before the camera is launched and read back in onActivityResult to
     * load the full-size picture.
     */
    private Uri fileUri, mainhordinguri, bayareauri, bcarduri;
    private Button upload;
    private String mainhoardingImage, bayimage, vcardimage;
    GPSTracker gps;
    CustomDialog customDialog;
    ConnectionDetector connectionDetector;
    /**
     * lv, inputSearch, adapter and dialog are shared by the three pick-list dialogs; each opening
     * replaces them, and the listeners read them through the fields, so they always refer to the
     * dialog opened last.
     */
    private ListView lv;
    EditText inputSearch;
    SharedPref sp;
    Dialog dialog;
    RelativeLayout probLayout;
    ScrollView scview;
    /**
     * Vertical offset that validate scrolls the form to so the failing field is visible.
     */
    int scrollPos;
    ArrayAdapter<String> adapter;

    /**
     * Order matters here: SharedPref is created before the credentials are read from it, and the
     * AWS client, progress dialog and VM policy are set up at the end, before any click can reach
     * an upload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leadcreation);
        sp = new SharedPref(this);
        // CreateLead and UpdateLead post through this service object, which is constructed with
        // this activity.
        service = new CallWebService(this);
        getSupportActionBar().setTitle("Lead Creation");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        scview=(ScrollView)findViewById(R.id.scrollview);
        bussinessname = (EditText) findViewById(R.id.business_name);
        contactname = (EditText) findViewById(R.id.contactname);
        contactno = (EditText) findViewById(R.id.phone);
        contactemail = (EditText) findViewById(R.id.email);
        adress = (EditText) findViewById(R.id.address);
        currentoperationmode = (EditText) findViewById(R.id.com);
        leadsource = (EditText) findViewById(R.id.leadsource);
        servicetype = (EditText) findViewById(R.id.servicetype);
        leadworth = (EditText) findViewById(R.id.leadworth);
        gstno = (EditText) findViewById(R.id.gst);
        servicename = (EditText) findViewById(R.id.servicename);
        volume = (EditText) findViewById(R.id.garage_volume);
        noofloc = (EditText) findViewById(R.id.garage_locs);
        prob = (EditText) findViewById(R.id.prob);
        vcardbutton = (CardView) findViewById(R.id.visitingcard);
        mainhording = (CardView) findViewById(R.id.mainhording);
        bayareabutton = (CardView) findViewById(R.id.bayarea);
        bayarea = (ImageView) findViewById(R.id.bayareaimage);
        mainhord = (ImageView) findViewById(R.id.mainhordingimage);
        upload = (Button) findViewById(R.id.upload);
        probLayout = (RelativeLayout) findViewById(R.id.probability_layout);
        vcardbutton = (CardView) findViewById(R.id.bcard);
        vcard = (ImageView) findViewById(R.id.vcard);
        connectionDetector = new ConnectionDetector(LeadsActivity.this);
        customDialog = new CustomDialog(LeadsActivity.this);
        // Ripple drawables exist only from Lollipop on, so older devices keep the layout's default
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            upload.setBackgroundResource(R.drawable.ripple);
        }
        // The launching intent must carry an "action" extra: getStringExtra returns null when it
        // is absent, and calling equalsIgnoreCase on null throws. Only "update" reveals the
        // probability row and prefills the form; "create" leaves the form empty.
        if (getIntent().getStringExtra("action").equalsIgnoreCase("update")) {
            probLayout.setVisibility(View.VISIBLE);
            upload.setText("Update LeadInfo");
            try {
                // The "lead" extra holds the lead as JSON text; optString yields "" for a missing
                // key, so absent fields stay empty. Malformed text fails in the JSONObject
                // constructor, leaving the whole form empty and Leadid null.
                String selectedlead = getIntent().getStringExtra("lead");
                JSONObject leadobj = new JSONObject(selectedlead);
                bussinessname.setText(leadobj.optString("business_name"));
                contactname.setText(leadobj.optString("cntct_person_name"));
                contactno.setText(leadobj.optString("prim_cntct_nbr"));
                contactemail.setText(leadobj.optString("email_id"));
                leadsource.setText(leadobj.optString("lead_source"));
                servicetype.setText(leadobj.optString("service_type"));
                servicename.setText(leadobj.optString("service_name"));
                gstno.setText(leadobj.optString("gst_no"));
                // Kept for UpdateLead, which sends it as lead_info_id.
                Leadid = leadobj.optString("lead_info_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first and stops at the first bad field; connectivity is checked
                // only after that, and when offline customDialog is shown instead of posting.
                if (validate()) {
                    if (connectionDetector.isConnectingToInternet()) {
                        try {
                            // Only "create" posts a new lead; every other action value, including
                            // "update", goes to UpdateLead.
                            if (getIntent().getStringExtra("action").equalsIgnoreCase("create")) {
                                CreateLead();
                            } else {
                                UpdateLead();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        customDialog.showDialog();
                    }
                }
            }
        });
        mainhording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dexter requests camera and both storage permissions together and calls the
                // listener once with the combined report.
                Dexter.withActivity(LeadsActivity.this)
                        .withPermissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            // Relaunches only while no photo is held for this slot.
                            if (mainhordphoto == null) {
                                try {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File folder = new File(Environment
                                            .getExternalStorageDirectory(), Utility.BASE_PATH);
                                    // create the storage directory if it does not exist
                                    folder.mkdirs();
                                    // The file name is the trimmed business name plus a fixed
                                    // suffix, for example "Lotus Garage" gives "Lotus
                                    // Garagemainhording.jpg"; an empty name gives just
                                    // "mainhording.jpg", and the same name reuses the same file.
                                    File file = new File(folder, bussinessname.getText().toString().trim() +
                                            "mainhording.jpg");
                                    // The URI is kept in a field so onActivityResult can read the
                                    // image that the camera writes to the EXTRA_OUTPUT location.
                                    mainhordinguri = Uri.fromFile(file);
                                    intent.putExtra(
                                            MediaStore.EXTRA_OUTPUT, mainhordinguri);
                                    startActivityForResult(intent, CAMERA_REQUEST);
                                } catch (Exception e) {
                                    Toasty.info(LeadsActivity.this, "Can not open camera", Toast.LENGTH_SHORT, true).show();
                                }
                            }
                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // open the app's settings screen
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null));
                            // Starts the settings screen in its own task so the user can grant the
                            // denied permission there.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system prompt without showing an explanation
                        // first.
                        token.continuePermissionRequest();
                    }
                }).
                        onSameThread().
                        check();
            }
        });
        // Same permission and capture flow as the main hoarding card, with the suffix
        // "bayarea.jpg" and CAMERA_REQUEST1; onActivityResult loads and shows the result.
        bayareabutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dexter.withActivity(LeadsActivity.this)
                        .withPermissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            if (bayareaphoto == null) {
                                try {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File folder = new File(Environment
                                            .getExternalStorageDirectory(), Utility.BASE_PATH);
                                    // create the storage directory if it does not exist
                                    folder.mkdirs();
                                    File file = new File(folder, bussinessname.getText().toString().trim() +
                                            "bayarea.jpg");
                                    bayareauri = Uri.fromFile(file);
                                    intent.putExtra(
                                            MediaStore.EXTRA_OUTPUT, bayareauri);
                                    startActivityForResult(intent, CAMERA_REQUEST1);
                                } catch (Exception e) {
                                    Toasty.info(LeadsActivity.this, "Can not open camera", Toast.LENGTH_SHORT, true).show();
                                }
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
                }).
                        onSameThread().
                        check();
            }
        });
        // Same flow again for the card photo, with the suffix "bcard.jpg" and CAMERA_REQUEST2.
        vcardbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dexter.withActivity(LeadsActivity.this)
                        .withPermissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            if (bcardphoto == null) {
                                try {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File folder = new File(Environment
                                            .getExternalStorageDirectory(), Utility.BASE_PATH);
                                    // create the storage directory if it does not exist
                                    folder.mkdirs();
                                    File file = new File(folder, bussinessname.getText().toString().trim() +
                                            "bcard.jpg");
                                    bcarduri = Uri.fromFile(file);
                                    intent.putExtra(
                                            MediaStore.EXTRA_OUTPUT, bcarduri);
                                    startActivityForResult(intent, CAMERA_REQUEST2);
                                } catch (Exception e) {
                                    Toasty.info(LeadsActivity.this, "Can not open camera", Toast.LENGTH_SHORT, true).show();
                                }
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
                }).
                        onSameThread().
                        check();
            }
        });
        // Lead source, service type and probability are filled by tapping, which opens a
        // searchable pick list that writes the chosen value back into the field.
        leadsource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leadsourcedailogbox();
            }
        });
        servicetype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                servicetypedailogbox();
            }
        });
        prob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The probability field sits in probLayout, which is visible only in update mode.
                probabilitydailogbox();

            }
        });
        // UploadFile reads this client's configuration when building TransferUtility, so
        // initialization must happen before any photo is uploaded.
        AWSMobileClient.getInstance().initialize(this).execute();
        credentials = new BasicAWSCredentials(sp.readString("awsid"), sp.readString("awskey"));
        s3Client = new AmazonS3Client(credentials);
        // A single progress dialog is reused for every upload; because it is not cancelable, the
        // user waits until a transfer callback hides it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Uploading...");
        pDialog.setCancelable(false);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    /**
     * Checks fields in a fixed order and, at the first failure, shows a toast, focuses the field,
     * scrolls to it and returns false. It returns true only when business name, contact name,
     * contact number, email, address, lead source, service type and service name all pass; GST
     * number and probability are not checked.
     */
    public boolean validate() {
        if (DataValidation.isNullString(bussinessname.getText().toString())) {
            Toasty.error(LeadsActivity.this, "Please enter business name", Toast.LENGTH_SHORT, true).show();
            bussinessname.requestFocus();
            scrollPos = bussinessname.getTop();
            scview.scrollTo(0, scrollPos);
            return false;
        } else if (DataValidation.isNullString(contactname.getText().toString())) {
            Toasty.error(LeadsActivity.this, "Please Enter Contact Name", Toast.LENGTH_SHORT, true).show();
            contactname.requestFocus();
            scrollPos = contactname.getTop();
            scview.scrollTo(0, scrollPos);
            return false;
        } else if (DataValidation.isNullString(contactno.getText().toString())) {
            Toasty.error(LeadsActivity.this, "Please Enter Contact No", Toast.LENGTH_SHORT, true).show();
            contactno.requestFocus();
            scrollPos = contactno.getTop();
            scview.scrollTo(0, scrollPos);
            return false;
        } else if (contactno.getText().length() < 10) {
            Toasty.error(LeadsActivity.this, "Please Enter 10 digit Contact No", Toast.LENGTH_SHORT, true).show();
            contactno.requestFocus();
            scrollPos = contactno.getTop();
            scview.scrollTo(0, scrollPos);
            return false;
        } else if (DataValidation.isNullString(contactemail.getText().toString())) {
            Toasty.error(LeadsActivity.this, "Please Enter Contact Email", Toast.LENGTH_SHORT, true).show();
            contactemail.requestFocus();
            scrollPos = contactemail.getTop();
            scview.scrollTo(0, scrollPos);
            return false;
        } else if (!DataValidation.isValidEmail(contactemail.getText().toString())) {
            Toasty.error(LeadsActivity.this, "Please Enter Valid Contact Email", Toast.LENGTH_SHORT, true).show();
            contactemail.requestFocus();
            scrollPos = contactemail.getBottom();
            scview.scrollTo(0, scrollPos);
            return false;
        } else if (DataValidation.isNullString(adress.getText().toString())) {
            Toasty.error(LeadsActivity.this, "Please Enter Address", Toast.LENGTH_SHORT, true).show();
            adress.requestFocus();
            scrollPos = adress.getBottom();
            scview.scrollTo(0, scrollPos);
            return false;
        } else if (DataValidation.isNullString(leadsource.getText().toString())) {
            Toasty.error(LeadsActivity.this, "Please Select Lead Source", Toast.LENGTH_SHORT, true).show();
            leadsource.requestFocus();
            scrollPos = leadsource.getBottom();
            scview.scrollTo(0, scrollPos);
            return false;
        } else if (DataValidation.isNullString(servicetype.getText().toString())) {
            Toasty.error(LeadsActivity.this, "Please Select Service Type", Toast.LENGTH_SHORT, true).show();
            servicetype.requestFocus();
            scrollPos = servicetype.getBottom();
            scview.scrollTo(0, scrollPos);
            return false;
        } else if (DataValidation.isNullString(servicename.getText().toString())) {
            Toasty.error(LeadsActivity.this, "Please Select Service Name", Toast.LENGTH_SHORT, true).show();
            servicename.requestFocus();
            scrollPos = servicename.getBottom();
            scview.scrollTo(0, scrollPos);
            return false;
        } else return true;
    }

    /**
     * The isShowing guard keeps the dialog from being shown twice, and any exception from show is
     * ignored.
     */
    private void showpDialog() {
        try {
            if (!pDialog.isShowing())
                pDialog.show();
        } catch (Exception e) {
        }

    }

    /**
     * Dismisses only a visible dialog; an exception from dismiss is ignored.
     */
    private void hidepDialog() {
        try {
            if (pDialog.isShowing())
                pDialog.dismiss();
        } catch (Exception e) {
        }

    }

    /**
     * Each branch acts only on RESULT_OK. After a cancelled capture, or a capture made while
     * offline, the photo field stays null, so its card can be tapped again; offline, the alert
     * asks the user to connect.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            if (connectionDetector.isConnectingToInternet()) {
                try {
                    // Reads the full-size image from the file the camera wrote at mainhordinguri,
                    // not from the returned intent.
                    mainhordphoto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mainhordinguri);
                    mainhord.setImageBitmap(mainhordphoto);
                    // Only this branch calls uploadFile, passing the captured file's path and its
                    // URI together.
                    uploadFile(new File(mainhordinguri.getPath()), mainhordinguri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showCustomDialog();

            }

        }
        if (requestCode == CAMERA_REQUEST1 && resultCode == RESULT_OK) {
            if (connectionDetector.isConnectingToInternet()) {
                try {
                    bayareaphoto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), bayareauri);
                    bayarea.setImageBitmap(bayareaphoto);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showCustomDialog();
            }

        }
        if (requestCode == CAMERA_REQUEST2 && resultCode == RESULT_OK) {
            if (connectionDetector.isConnectingToInternet()) {
                try {
                    bcardphoto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), bcarduri);
                    vcard.setImageBitmap(bcardphoto);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showCustomDialog();
            }

        }
    }

    private void showCustomDialog() {
        // The builder is final so the Ok listener can refer to it.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Please Connect to Internet to Upload Image");
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialogBuilder.create().dismiss();
            }

        });
        alertDialogBuilder.create().show();
    }

    /**
     * Returns without doing anything when mainhordinguri is null or the business name is empty.
     * Otherwise it copies the captured image to a second file and starts an asynchronous S3
     * transfer, and the progress dialog stays up until the transfer completes, fails or reports an
     * error.
     */
    private void uploadFile(File file, Uri fileUri) {
        if (mainhordinguri != null) {
            // The business name is checked because it prefixes the file names; when it is empty
            // the photo is still shown, but nothing is copied or sent.
            if (!validateInputFileName(bussinessname.getText().toString()))
                return;

            // Lifts all thread checks because createFile copies the file on the main thread.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

            // file.getName() is the photo's file name, decoded, e.g. "Acme Motorsmainhording.jpg",
            // the name viewimages looks for.
            File newFile = new File(Environment.getExternalStorageDirectory() + "/" + Utility.BASE_PATH + file.getName());
            System.out.println("filepath----" + newFile.toString());


            // The copy must be finished before the transfer starts, because the upload reads
            // newFile.
            createFile(getApplicationContext(), fileUri, newFile);
            // The copy is uploaded to S3 under "slms/" and its name without spaces, the key
            // viewimages downloads.
            showpDialog();
            // A fresh TransferUtility is built for each upload from the application context, the
            // initialized mobile client's configuration and the credentialed s3Client.
            TransferUtility transferUtility = TransferUtility.builder()
                    .context(getApplicationContext())
                    .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                    .s3Client(s3Client)
                    .build();
            Utility.useS3EndpointSetting(s3Client);
            // The key is "slms/" followed by the file name with every space removed, for example
            // "Lotus Garagemainhording.jpg" becomes "slms/LotusGaragemainhording.jpg".
            transferUtility.upload("slms/" + file.getName().replace(" ", ""), newFile).setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only COMPLETED and FAILED end the wait; states such as WAITING or
                    // IN_PROGRESS leave the dialog showing.
                    if (TransferState.COMPLETED == state || TransferState.FAILED == state) {
                        hidepDialog();
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onError(int id, Exception ex) {
                    ex.printStackTrace();
                    hidepDialog();
                }
            });
        }
    }

    /**
     * Asks the content resolver for the URI's MIME type and maps it to an extension, for example
     * "image/jpeg" gives "jpg".
     */
    private String getFileExtension(Uri fileUri) {
        ContentResolver cR = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(fileUri));
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either case fails; a name made only of
     * spaces passes this check.
     */
    private boolean validateInputFileName(String fileName) {

        if (TextUtils.isEmpty(fileName)) {
            Toast.makeText(LeadsActivity.this, "Enter file name!", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    /**
     * Copies the bytes behind srcUri into dstFile through the content resolver. It returns
     * silently when no stream can be opened, and an IOException is only printed.
     */
    private void createFile(Context context, Uri srcUri, File dstFile) {

        System.out.println("uri--" + srcUri);
        // Splits the URI string on ":/" and rebuilds it from only the first two pieces, joined by
        // ":/" again.
        String encodedPath = srcUri.toString().split(":/")[0] + ":/" + srcUri.toString().split(":/")[1];
        Uri uri2 = Uri.parse(encodedPath);
        System.out.println("uri2--" + uri2);
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri2);
            if (inputStream == null) return;
            OutputStream outputStream = new FileOutputStream(dstFile);
            // Streams every byte from the source to the destination before both streams are
            // closed.
            IOUtils.copy(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the form parameters for a new lead and posts them URL-encoded. Location comes from
     * the geocoded fields, not from the typed address text. parseJsonResult(JSONObject, String)
     * reacts to this URL.
     */
    private void CreateLead() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("businessName", bussinessname.getText().toString());
        params.put("city", City);
        params.put("country", Country);
        params.put("state", State);
        params.put("locality", Locality);
        params.put("emailId", contactemail.getText().toString());
        params.put("contactName", contactname.getText().toString());
        params.put("contactNbr", contactno.getText().toString());
        params.put("serviceType", servicetype.getText().toString());
        params.put("leadSource", leadsource.getText().toString());
        // Every new lead is sent with the status "ACTIVE".
        params.put("leadStatus", "ACTIVE");
        params.put("serviceName", servicename.getText().toString());
        // The employee id is read from the value stored under "employee_id".
        params.put("empId", sp.readString("employee_id"));
        service.makeposturlencoded(Utility.BASE_URL + Utility.LEADREGISTER_URL, params, true);

    }

    /**
     * Differs from CreateLead: the contact keys are named cntct_person_name and prim_cntct_nbr,
     * lead_info_id, probability and gst_no are added, and no leadStatus is sent.
     * parseJsonResult(String, String) reacts to this URL.
     */
    private void UpdateLead() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("businessName", bussinessname.getText().toString());
        // Leadid is set only by the update-mode prefill; it is "" when the lead JSON had no
        // lead_info_id.
        params.put("lead_info_id", Leadid);
        params.put("city", City);
        params.put("country", Country);
        params.put("state", State);
        params.put("locality", Locality);
        params.put("emailId", contactemail.getText().toString());
        params.put("cntct_person_name", contactname.getText().toString());
        params.put("prim_cntct_nbr", contactno.getText().toString());
        params.put("serviceType", servicetype.getText().toString());
        params.put("leadSource", leadsource.getText().toString());
        // May be sent empty, since validate does not require a probability.
        params.put("probability", prob.getText().toString());
        params.put("gst_no", gstno.getText().toString());
        params.put("serviceName", servicename.getText().toString());
        params.put("empId", sp.readString("employee_id"));
        service.makestringposturlencoded(Utility.BASE_URL + Utility.LEADUpdate_URL, params, true);

    }

    /**
     * Compares the full URL ignoring case and ignores any other URL.
     */
    @Override
    public void parseJsonResult(JSONObject data, String urlstr) {
        if (urlstr.equalsIgnoreCase(Utility.BASE_URL + Utility.LEADREGISTER_URL)) {
            System.out.println("leadres" + data);
            // Success means errorMsg equals "1"; any other value, or a missing key (which
            // optString turns into ""), shows nothing and leaves the screen open.
            if (data.optString("errorMsg").equalsIgnoreCase("1")) {
                final MaterialStyledDialog.Builder successdailog = new MaterialStyledDialog.Builder(this)
                        .withDialogAnimation(true)
                        .setIcon(R.drawable.ic_check_black_24dp)
                        .setTitle("Success!")
                        .setDescription("Sales Lead  Created Successfully" + " with Business Name: " + bussinessname.getText().toString())
                        .setHeaderColor(R.color.colorPrimary);
                final MaterialStyledDialog successshown = successdailog.show();
                // After 3000 ms the task dismisses the dialog, finishes the activity and cancels
                // the timer so its thread ends.
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    public void run() {
                        successdailog.autoDismiss(true);
                        successshown.dismiss();
                        finish();
                        t.cancel();
                    }
                }, 3000);

            }
        }
    }

    /**
     * A new GPSTracker is created on every resume, including the return from the camera or
     * settings, so the location is refreshed each time. When no location is available, the
     * tracker's settings alert is shown; any exception is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            gps = new GPSTracker(LeadsActivity.this);
            // check if GPS enabled
            if (gps.canGetLocation()) {

                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                getAddress(latitude, longitude);
                // \n is for new line
                System.out.println("Your Location is - \nLat: " + latitude + "\nLong: " + longitude + "address");
            } else {
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                gps.showSettingsAlert();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Asks the geocoder for at most one match and joins eight address parts with "-" into the
     * address text; for parts A to H the result is "A-B-C-D-E-F-G-H", and a part the geocoder
     * leaves null appears as "null".
     */
    public void getAddress(double lat, double lng) {
        Geocoder geocoder = new Geocoder(LeadsActivity.this, Locale.getDefault());
        try {
            List<Address> list = geocoder.getFromLocation(lat, lng, 1);
            // An empty result list makes get(0) throw IndexOutOfBoundsException, which the
            // IOException catch below does not take; it reaches onResume's catch, and the location
            // fields keep their previous values.
            Address address = list.get(0);
            String locality = address.getAddressLine(0) + "-" + address.getCountryName();
            locality += "-" + address.getCountryCode();
            locality += "-" + address.getAdminArea();
            locality += "-" + address.getPostalCode();
            locality += "-" + address.getSubAdminArea();
            locality += "-" + address.getLocality();
            locality += "-" + address.getSubThoroughfare();

            // Mapping: Country is the country name, Locality the locality, State the admin area
            // and City the sub-admin area, replacing the "Not Available" defaults.
            Country = address.getCountryName();
            Locality = address.getLocality();
            State = address.getAdminArea();
            City = address.getSubAdminArea();
            System.out.println("location" + locality);
            // The address field is filled only while it is empty, so what the user typed stays
            // when the screen resumes, for example back from the camera.
            if (DataValidation.isNullString(adress.getText().toString())) adress.setText(locality);


        } catch (IOException e) {
            // A geocoder I/O failure is reported to the user with the exception's message.
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }



    //leadsource
    private void leadsourcedailogbox() {
        // Builds a fresh dialog on each tap, holding a search box and a list of fourteen fixed
        // choices, and stores its views in the shared fields.
        try {
            dialog = new Dialog(LeadsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_dialog);
            lv = (ListView) dialog.findViewById(R.id.list_view);
            TextView header1 = (TextView) dialog.findViewById(R.id.h1);
            inputSearch = (EditText) dialog.findViewById(R.id.inputSearch);

            header1.setText("Garage Category");
            final String[] List1 = {"Advertisement", "AIAWA", "Chats","Cold Call","Direct Visit","Employee Referral","External Referral","Online Store","Partner","Partner Referral","Public Relations","Seminars","Examplecorp Referral","Web Research"};
            ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(List1));
            adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.product_name, arrayList);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition reads through the adapter, so after filtering the position
                    // refers to the visible, filtered item.
                    String value = (String) lv.getItemAtPosition(position);
                    Leadsource = value;
                    leadsource.setText(Leadsource);
                    dialog.dismiss();
                }
            });
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // ArrayAdapter's filter matches, ignoring case, entries that start with the
                    // typed text or have a word that does; typing "ref" leaves the referral
                    // entries such as "Employee Referral" and "Partner Referral".
                    adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    //servicetype
    private void servicetypedailogbox() {
        // Same dialog pattern with six service types, writing the choice to Servicetype and the
        // servicetype field.
        try {
            dialog = new Dialog(LeadsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_dialog);
            lv = (ListView) dialog.findViewById(R.id.list_view);
            TextView header1 = (TextView) dialog.findViewById(R.id.h1);
            inputSearch = (EditText) dialog.findViewById(R.id.inputSearch);

            header1.setText("Service Type");
            final String[] List1 = {"RAMP","RAMP2Wheels","FMS","RAMP-PTD","RAMP-WHEELS","VMS"};
            ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(List1));
            adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.product_name, arrayList);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String value = (String) lv.getItemAtPosition(position);
                    Servicetype = value;
                    servicetype.setText(Servicetype);
                    dialog.dismiss();
                }
            });
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // For example, "ramp" leaves the four entries starting with RAMP, while
                    // "wheels" matches nothing, because "RAMP-WHEELS" and "RAMP2Wheels" have no
                    // space before that word.
                    adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
//probability

    private void probabilitydailogbox() {
        // Same dialog pattern with three probability levels, writing the choice to Prob and the
        // prob field.
        try {
            dialog = new Dialog(LeadsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_dialog);
            lv = (ListView) dialog.findViewById(R.id.list_view);
            TextView header1 = (TextView) dialog.findViewById(R.id.h1);
            inputSearch = (EditText) dialog.findViewById(R.id.inputSearch);

            header1.setText("Probability");
            final String[] List1 = {"Hot","Warm","Cold"};
            ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(List1));
            adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.product_name, arrayList);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String value = (String) lv.getItemAtPosition(position);
                    Prob = value;
                    prob.setText(Prob);
                    dialog.dismiss();
                }
            });
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Handles only the update URL; success means the response text equals "true" ignoring case,
     * and any other text leaves the screen open.
     */
    @Override
    public void parseJsonResult(String data, String urlstr) {
        if (urlstr.equalsIgnoreCase(Utility.BASE_URL + Utility.LEADUpdate_URL)) {
            System.out.println("leadres" + data);
            if (data.equalsIgnoreCase("true")) {
                final MaterialStyledDialog.Builder successdailog = new MaterialStyledDialog.Builder(this)
                        .withDialogAnimation(true)
                        .setIcon(R.drawable.ic_check_black_24dp)
                        .setTitle("Success!")
                        .setDescription("Sales Lead Updated Successfully" + " with Business Name: " + bussinessname.getText().toString())
                        .setHeaderColor(R.color.colorPrimary);
                final MaterialStyledDialog successshown = successdailog.show();
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    public void run() {
                        successdailog.autoDismiss(true);
                        successshown.dismiss();
                        finish();
                        t.cancel();
                    }
                }, 3000);

            }
        }
    }

    /**
     * The action bar's up arrow acts as the back button, and super still runs for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
