/*
 * Collects a garage lead: text fields, three fixed-choice spinners and up to three camera photos,
 * then posts them as form pairs to the lead registration endpoint. Each camera card starts a
 * capture, and onActivityResult turns the returned picture into a Base64 JPEG string kept in a
 * field. The upload button runs validate, which calls uploadDetails only when every checked input
 * is present. uploadDetails reads the widgets and photo strings at that moment and hands them to
 * WebApiCallAsyncTask, whose success callback leads through parseResponse to MainActivity. Photos
 * must therefore be taken before upload, and login must already have stored the employee id.
 */
package garnoria.slms.internal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import garnoria.slms.internal.asynch.WebApiCallAsyncTask;
import garnoria.slms.internal.util.DataValidation;
import garnoria.slms.internal.util.Utility;

public class GarageActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private EditText garage_name, garage_address, garage_owner_name, garage_owner_contact, garage_contact, garage_phone, garage_email;
    private EditText gstno, volume, noofloc;
    private CardView mainhording, bayareabutton, vcardbutton;
    /**
     * Request codes 1888, 1889 and 1890 tell onActivityResult which of the three photo fields a
     * returned picture belongs to, so they must stay distinct from one another.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int CAMERA_REQUEST1 = 1889;
    private static final int CAMERA_REQUEST2 = 1890;
    private Button upload;
    /**
     * Base64 JPEG strings filled by onActivityResult. Each is null until a photo is taken for its
     * slot, and a new photo for the same slot replaces the old string.
     */
    private String mainhoardingImage, bayimage, vcardimage;
    private Spinner prodcat, garagecat, currentmode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garage);

        garage_name = (EditText) findViewById(R.id.garage_name);
        garage_address = (EditText) findViewById(R.id.garage_address);
        garage_owner_name = (EditText) findViewById(R.id.garage_owner_name);
        garage_owner_contact = (EditText) findViewById(R.id.garage_owner_contact);
        garage_contact = (EditText) findViewById(R.id.garage_contact);
        garage_phone = (EditText) findViewById(R.id.garage_phone);
        garage_owner_name = (EditText) findViewById(R.id.garage_owner_name);
        garage_owner_contact = (EditText) findViewById(R.id.garage_owner_contact);
        garage_email = (EditText) findViewById(R.id.garage_email);
        gstno = (EditText) findViewById(R.id.garage_gst);
        volume = (EditText) findViewById(R.id.garage_volume);
        noofloc = (EditText) findViewById(R.id.garage_locs);
        mainhording = (CardView) findViewById(R.id.mainhording);
        bayareabutton = (CardView) findViewById(R.id.bayarea);
        vcardbutton = (CardView) findViewById(R.id.visitingcard);
        prodcat = (Spinner) findViewById(R.id.prodcat);
        garagecat = (Spinner) findViewById(R.id.garagecat);
        currentmode = (Spinner) findViewById(R.id.currentmode);
        upload = (Button) findViewById(R.id.upload);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // for setting Ripple Effect
            upload.setBackgroundResource(R.drawable.ripple);
        }

        // The spinner labels are fixed here. uploadDetails sends the selected label text itself,
        // not its position, as serviceType, garagecat and currentmode.
        String[] pmItems = {"RAMP", "RAMP2Wheels", "PFMS"};
        ArrayAdapter<String> pmarr = new ArrayAdapter<String>(GarageActivity.this,
                android.R.layout.simple_spinner_item, pmItems);
        pmarr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prodcat.setAdapter(pmarr);
        prodcat.setOnItemSelectedListener(this);

        String[] agarageItems = {"A", "B", "C"};
        ArrayAdapter<String> agarage = new ArrayAdapter<String>(GarageActivity.this,
                android.R.layout.simple_spinner_item, agarageItems);
        agarage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        garagecat.setAdapter(agarage);
        garagecat.setOnItemSelectedListener(this);

        String[] cmItems = {"Manual", "Tally", "Excel", "Software"};
        ArrayAdapter<String> cm = new ArrayAdapter<String>(GarageActivity.this,
                android.R.layout.simple_spinner_item, cmItems);
        cm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currentmode.setAdapter(cm);
        currentmode.setOnItemSelectedListener(this);

        // Upload does not send directly: validate runs first and calls uploadDetails only when
        // every checked field passes.
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validate();
            }
        });


        mainhording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_IMAGE_CAPTURE without an output URI returns a small thumbnail Bitmap in
                // the result extras under "data", which onActivityResult reads for this request
                // code.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        });

        bayareabutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST1);
            }
        });

        vcardbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST2);
            }
        });

    }

    /**
     * Builds the form body from the current widget contents and photo strings, then posts it
     * asynchronously to the lead registration endpoint. The outcome arrives through the callback,
     * not a return value.
     */
    public void uploadDetails() {


        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("businessName", garage_name.getText().toString()));
        // The single address field supplies city, country, state and locality alike, so all four
        // keys carry the same text.
        nameValuePairs.add(new BasicNameValuePair("city", garage_address.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("country", garage_address.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("state", garage_address.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("locality", garage_address.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("emailId", garage_email.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("contactName", garage_owner_name.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("contactNbr", garage_owner_contact.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("phone", garage_phone.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("contactname", garage_contact.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("serviceType", prodcat.getSelectedItem().toString()));
        nameValuePairs.add(new BasicNameValuePair("gstno", gstno.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("currentmode", currentmode.getSelectedItem().toString()));
        nameValuePairs.add(new BasicNameValuePair("garagecat", garagecat.getSelectedItem().toString()));
        nameValuePairs.add(new BasicNameValuePair("volume", volume.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("noofloc", noofloc.getText().toString()));
        // user_id is the value LoginActivity stored under employee_id via Utility.putValue after a
        // successful login.
        nameValuePairs.add(new BasicNameValuePair("user_id", Utility.getValue(this, "employee_id")));
        // Coordinates are sent as the literal string 0 rather than a measured position.
        nameValuePairs.add(new BasicNameValuePair("latitude", "0"));
        nameValuePairs.add(new BasicNameValuePair("longitude", "0"));
        // vcard may still be null here, because validate requires only the main hoarding and bay
        // area photos.
        nameValuePairs.add(new BasicNameValuePair("mainhoarding", mainhoardingImage));
        nameValuePairs.add(new BasicNameValuePair("bayarea", bayimage));
        nameValuePairs.add(new BasicNameValuePair("vcard", vcardimage));

        // success hands the raw body to parseResponse; error prints the exception and shows the
        // given title as an alert.
        WebApiCallAsyncTask weapi =  new WebApiCallAsyncTask(true, GarageActivity.this, Utility.BASE_URL + Utility.LEADREGISTER_URL, "POST", nameValuePairs, new WebApiCallAsyncTask.CallBack() {
            @Override
            public void success(String result) {
                parseResponse(result);
            }

            @Override
            public void error(String title, Exception e) {
                e.printStackTrace();
                Utility.showAlertForValidation(GarageActivity.this, title);
            }
        });
        weapi.execute();


    }


    /**
     * Any non-null result counts as success: the body is printed but its content is not inspected
     * before the success alert is shown and MainActivity started. finish is not called, so this
     * screen stays beneath MainActivity.
     */
    public void parseResponse(String result) {
        System.out.println("result" + result);

        try {
            if (result != null) {
                showAlert(GarageActivity.this,"Upload Successful ....");
                startActivity(new Intent(GarageActivity.this, MainActivity.class));
            } else {
                Utility.showAlertForValidation(this, "Upload Failed");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * All three branches decode the same way, and only the request code picks the target field. A
     * cancelled capture fails the RESULT_OK test, so the field keeps its earlier value.
     * Base64.DEFAULT inserts line breaks into the encoded text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 keeps the most detail JPEG allows, giving the largest output for the
            // thumbnail.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] ba = baos.toByteArray();
            mainhoardingImage = Base64.encodeToString(ba, Base64.DEFAULT);

        }

        if (requestCode == CAMERA_REQUEST1 && resultCode == Activity.RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] ba = baos.toByteArray();
            bayimage = Base64.encodeToString(ba, Base64.DEFAULT);

        }

        if (requestCode == CAMERA_REQUEST2 && resultCode == Activity.RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] ba = baos.toByteArray();
            vcardimage = Base64.encodeToString(ba, Base64.DEFAULT);

        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets one message.
     * uploadDetails is called only when all of them pass. Email, owner fields, GST number,
     * location count and the visiting card photo are not checked.
     */
    public void validate() {
        // Failing the DataValidation check gives a Toasty error and moves focus to the name field.
        // The isEmpty checks after it report through a dialog instead.
        if (DataValidation.isNullString(garage_name.getText().toString())) {
            Toasty.error(GarageActivity.this, "Please Enter Garage Name", Toast.LENGTH_SHORT, true).show();
            garage_name.requestFocus();
        } else if (garage_name.getText().toString().isEmpty()) {
            showAlert(GarageActivity.this, "Please Enter Garage Name");
        } else if (garage_address.getText().toString().isEmpty()) {
            showAlert(GarageActivity.this, "Please Enter Garage Address");
        } else if (garage_contact.getText().toString().isEmpty()) {
            showAlert(GarageActivity.this, "Please Enter Garage Contact Name");
        } else if (garage_phone.getText().toString().isEmpty()) {
            showAlert(GarageActivity.this, "Please Enter Garage Contact Phone");
        } else if (garage_phone.getText().toString().isEmpty()) {
            showAlert(GarageActivity.this, "Please Enter Garage Contact Phone");
        } else if (prodcat.getSelectedItem().toString().isEmpty()) {
            showAlert(GarageActivity.this, "Please Enter Product Category");
        } else if (garagecat.getSelectedItem().toString().isEmpty()) {
            showAlert(GarageActivity.this, "Please Enter Garage Category");
        } else if (currentmode.getSelectedItem().toString().isEmpty()) {
            showAlert(GarageActivity.this, "Please Enter Current Operation Mode");
        } else if (volume.getText().toString().isEmpty()) {
            showAlert(GarageActivity.this, "Please Enter Volume");
        }
        else if (mainhoardingImage == null || mainhoardingImage.isEmpty()) {
            showAlert(GarageActivity.this, "Please Upload Main Hoarding Photo");
        } else if (bayimage == null || bayimage.isEmpty()) {
            showAlert(GarageActivity.this, "Please Upload Bay Area Photo");
        } else
            uploadDetails();
    }


    /**
     * Builds and shows a cancelable dialog with a single Ok button that dismisses it. The passed
     * context decides which window shows it.
     */
    public void showAlert(Context context, String result) {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(context);
        alertDialog.setMessage(result);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        android.support.v7.app.AlertDialog alert = alertDialog.create();
        alert.show();

    }

    /**
     * Nothing happens on selection; uploadDetails reads each spinner's current item when it builds
     * the request.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
