/*
 * Shows three photos tied to the business in the "name" extra (main hoarding, bay area, business
 * card) and lets each be retaken and uploaded. Tapping a photo shows a copy under BASE_PATH on
 * external storage if one exists. Otherwise it downloads the photo from S3 under "slms/" plus the
 * file name, then opens it in an image viewer. Tapping an upload icon points the camera at a
 * BASE_PATH file and keeps its URI in a field. onActivityResult then hands it to uploadFile, which
 * compresses and uploads it under the same key scheme. S3 access uses SharedPref credentials and
 * the AWSMobileClient configuration set up in onCreate.
 */
package garnoria.slms.internal;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.util.IOUtils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import garnoria.slms.internal.util.SharedPref;
import garnoria.slms.internal.util.Utility;

public class viewimages extends AppCompatActivity{
    SharedPref sp;
    ImageView mainhord;
    public RelativeLayout leadhistory;
    ImageView mainhordupload;
    ImageView bayarea;
    ImageView bayareaupload;
    ImageView bcard;
    ImageView bcardupload;
    /**
     * Each is set just before its camera launch and read back in onActivityResult, because the
     * camera writes to the file and the result intent is not used.
     */
    private Uri mainhordinguri;
    private Uri bayareauri;
    private Uri bcarduri;
    /**
     * The request codes only need to differ; onActivityResult uses them to tell which of the three
     * captures returned.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int CAMERA_REQUEST1 = 1889;
    private static final int CAMERA_REQUEST2 = 1890;
    private AmazonS3Client s3Client;
    private BasicAWSCredentials credentials;
    /**
     * pDialog covers downloads and uDialog covers uploads, each shown and hidden through its own
     * pair of methods.
     */
    private ProgressDialog pDialog, uDialog;
    private String bname;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewimages);
        // This lets disk and network calls run on the main thread without StrictMode penalties;
        // the click handlers decode bitmaps there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        sp = new SharedPref(this);
        getSupportActionBar().setTitle("View Images");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both transfer builders read this client's configuration, so it is set up here before any
        // tap can start a transfer.
        AWSMobileClient.getInstance().initialize(this).execute();
        // The S3 client signs with the id and key stored in SharedPref under "awsid" and "awskey".
        credentials = new BasicAWSCredentials(SharedPref.readString("awsid"), SharedPref.readString("awskey"));
        s3Client = new AmazonS3Client(credentials);
        mainhord = (ImageView) findViewById(R.id.mainhordingimage);
        bayarea = (ImageView) findViewById(R.id.bayareaimage);
        bcard = (ImageView) findViewById(R.id.vcard);
        mainhordupload = (ImageView) findViewById(R.id.mainhordupload);
        bayareaupload = (ImageView) findViewById(R.id.bayareaupload);
        bcardupload = (ImageView) findViewById(R.id.vcardupload);
        Button close = (Button) findViewById(R.id.close);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Downloading...");
        pDialog.setCancelable(false);
        close.setVisibility(View.GONE);
        uDialog = new ProgressDialog(this);
        uDialog.setMessage("Uploading...");
        uDialog.setCancelable(false);
        // bname has its spaces stripped in each capture file name, and it must be non-empty for
        // uploadFile to go on.
        bname= getIntent().getStringExtra("name");
        // A screen rebuilt while the camera was in front gets its capture targets back.
        if (savedInstanceState != null) {
            mainhordinguri = savedInstanceState.getParcelable("mainhordinguri");
            bayareauri = savedInstanceState.getParcelable("bayareauri");
            bcarduri = savedInstanceState.getParcelable("bcarduri");
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mainhord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This path uses the name extra with its spaces kept. Download and capture
                    // strip spaces, so these paths only coincide for names without spaces.
                    String filepath = Environment.getExternalStorageDirectory() +"/"+ Utility.BASE_PATH + getIntent().getStringExtra("name") +"mainhording.jpg";
                    File file=new File(filepath);
                    // decodeFile reads the whole image at full size into the ImageView before the
                    // viewer opens.
                    if(file.exists()){
                        Bitmap myBitmap = BitmapFactory.decodeFile(filepath);
                        mainhord.setImageBitmap(myBitmap);
                        viewimage(file);
                    }
                    else{
                        // The second argument picks which ImageView gets the downloaded bitmap. It
                        // must equal one of the strings checked in downloadWithTransferUtility.
                        downloadWithTransferUtility(getIntent().getStringExtra("name")+"mainhording.jpg", "mainhording");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bayarea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same local-first lookup as the main hoarding image, with the "bayarea"
                    // suffix and target view.
                    String filepath = Environment.getExternalStorageDirectory() +"/"+ Utility.BASE_PATH + getIntent().getStringExtra("name") +"bayarea.jpg";
                    File file=new File(filepath);
                    if(file.exists()){
                        Bitmap myBitmap = BitmapFactory.decodeFile(filepath);
                        bayarea.setImageBitmap(myBitmap);
                        viewimage(file);
                    }
                    else{
                        downloadWithTransferUtility(getIntent().getStringExtra("name")+"bayarea.jpg", "bayarea");
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });

        bcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String filepath = Environment.getExternalStorageDirectory() +"/"+ Utility.BASE_PATH + getIntent().getStringExtra("name") +"bcard.jpg";
                    File file=new File(filepath);
                    if(file.exists()){
                        Bitmap myBitmap = BitmapFactory.decodeFile(filepath);
                        bcard.setImageBitmap(myBitmap);
                        viewimage(file);
                    }
                    else{
                        downloadWithTransferUtility(getIntent().getStringExtra("name")+"bcard.jpg", "bcard");

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        mainhordupload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EXTRA_OUTPUT makes the camera write the full image to this file. mkdirs just
                // returns false when the folder already exists, which is ignored.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File folder = new File(Environment.getExternalStorageDirectory(),Utility.BASE_PATH);
                folder.mkdirs();
                // For bname "Sri Ram Motors" this is "SriRamMotorsmainhording.jpg" under
                // BASE_PATH.
                File files = new File(folder, bname.replace(" ","") +"mainhording.jpg");
                mainhordinguri = Uri.fromFile(files);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mainhordinguri);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        });

        bayareaupload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File folder = new File(Environment.getExternalStorageDirectory(),Utility.BASE_PATH);
                folder.mkdirs();
                File files = new File(folder, bname.replace(" ","") + "bayarea.jpg");
                bayareauri = Uri.fromFile(files);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, bayareauri);
                startActivityForResult(cameraIntent, CAMERA_REQUEST1);
            }
        });

        bcardupload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File folder = new File(Environment.getExternalStorageDirectory(),Utility.BASE_PATH);
                folder.mkdirs();
                File files = new File(folder, bname.replace(" ","") + "bcard.jpg");
                bcarduri = Uri.fromFile(files);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,bcarduri);
                startActivityForResult(cameraIntent,CAMERA_REQUEST2);
            }
        });

    }

    /**
     * The isShowing check keeps a second show from stacking on a visible dialog; any exception
     * from show is swallowed.
     */
    private void showpDialog() {
        try {
            if (!pDialog.isShowing()) {
                pDialog.show();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Dismisses only a visible dialog, so COMPLETED and onError can both call this without harm.
     */
    private void hidepDialog() {
        try {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
        }

    }


    /**
     * The capture URIs are saved because the activity can be recreated while the camera is in
     * front, and onActivityResult then needs them to find the photo.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mainhordinguri", mainhordinguri);
        outState.putParcelable("bayareauri", bayareauri);
        outState.putParcelable("bcarduri", bcarduri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Each branch also checks RESULT_OK, so a cancelled capture uploads nothing.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK)
        {
            uploadFile(new File(mainhordinguri.toString()), mainhordinguri);
        }

        if (requestCode == CAMERA_REQUEST1 && resultCode == RESULT_OK)
        {
            uploadFile(new File(bayareauri.toString()), bayareauri);
        }

        if (requestCode == CAMERA_REQUEST2 && resultCode == RESULT_OK)
        {
            uploadFile(new File(bcarduri.toString()), bcarduri);

        }
    }


    /**
     * Copies the captured image into BASE_PATH under the same name, compresses it and uploads it
     * to "slms/<name>". Nothing happens when fileUri is null or bname is empty.
     */
    private void uploadFile(final File files,final Uri fileUri) {
        // Both guards return before the upload dialog is shown, so nothing needs hiding on these
        // paths.
        if(fileUri!=null){
            if(!validateInputFileName(bname)){
                return;
            }

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // This resolves to the same BASE_PATH folder and name the capture URI was built from.
            final File file=new File(Environment.getExternalStorageDirectory() +"/"+ Utility.BASE_PATH+files.getName());
            System.out.println("filepath----"+file.toString());
            // The dialog stays up until the transfer completes, fails or reports an error, or
            // until compression throws.
            showuDialog();
            createFile(getApplicationContext(), fileUri, file);
            // The builder uses the application context, the configuration that onCreate
            // initialized and the credential-backed s3Client.
            TransferUtility transferUtility =
                    TransferUtility.builder()
                            .context(getApplicationContext())
                            .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                            .s3Client(s3Client)
                            .build();
            Utility.useS3EndpointSetting(s3Client);
            TransferObserver uploadObserver = null;
            try {
                // The key "slms/" plus the file name matches the download key, so an
                // uploaded image can later be fetched by the same name. The compressed copy is
                // sent, not the file itself.
                uploadObserver =  transferUtility.upload("slms/"+files.getName(),new Compressor(this).compressToFile(file));
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing is uploading, so the dialog goes and there is no transfer to listen to.
                hideuDialog();
                return;
            }
            uploadObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (TransferState.COMPLETED == state) {
                        hideuDialog();
                        Toast.makeText(getApplicationContext(), "Upload Completed!", Toast.LENGTH_SHORT).show();
                        // The local file is removed once the upload completes. The next tap on the
                        // image then downloads from S3 instead of reading it locally. After a failed
                        // upload the local file is all there is, so it stays.
                        file.delete();
                    } else if (TransferState.FAILED == state) {
                        hideuDialog();
                    }
                }
                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }
                @Override
                public void onError(int id, Exception ex) {
                ex.printStackTrace();
                hideuDialog();
                }
            });
        }

    }

    /**
     * Asks the content resolver for the URI's MIME type and maps it to an extension, such as "jpg"
     * for image/jpeg; an unknown type gives null.
     */
    private String getFileExtension(Uri uri) {
        ContentResolver cR = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(uri));

    }


    /**
     * A null or empty name fails with a toast. Any other text, even only blanks, passes.
     */
    private boolean validateInputFileName(String fileName) {

        if (TextUtils.isEmpty(fileName)) {
            Toast.makeText(this, "Enter file name!", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Copies the content behind srcUri into dstFile through the content resolver. Only IOException
     * is caught; other exceptions reach the caller.
     */
    private void createFile(Context context, Uri srcUri, File dstFile) {
        System.out.println("uri--"+srcUri);
        String[] uriParts = srcUri.toString().split(":/");
        String encodedPath = uriParts[0] + ":/"+ uriParts[1];
        srcUri = Uri.parse(encodedPath);
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(srcUri);
            // A null stream returns before dstFile is opened, leaving it untouched.
            if (inputStream == null) return;
            OutputStream outputStream = new FileOutputStream(dstFile);
            IOUtils.copy(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads "slms/"+imagename, spaces removed as on upload, into BASE_PATH under that name. On
     * completion it decodes the file into the ImageView chosen by type, then opens a viewer.
     * Errors show a toast.
     */
    private void downloadWithTransferUtility(final String imagename, final String type) {

        try{
            TransferUtility transferUtility =
                    TransferUtility.builder()
                            .context(this)
                            .awsConfiguration(
                                    AWSMobileClient.getInstance().getConfiguration())
                            .s3Client(s3Client)
                            .build();
            Utility.useS3EndpointSetting(s3Client);
            // The dialog is hidden only in the COMPLETED branch or in onError.
            showpDialog();
            TransferObserver downloadObserver =
                    transferUtility.download(
                            "slms/"+imagename.replace(" ",""),
                            new File(Environment.getExternalStorageDirectory() + "/"+Utility.BASE_PATH+imagename.replace(" ","")));

            downloadObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (TransferState.COMPLETED == state) {
                        hidepDialog();
                        Bitmap myBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() +"/"+ Utility.BASE_PATH +imagename.replace(" ",""));
                        // type selects one view. A value matching none of the three updates no
                        // view but still opens the viewer.
                        if(type.equalsIgnoreCase("mainhording")){
                            mainhord.setImageBitmap(myBitmap);
                        }
                        if(type.equalsIgnoreCase("bayarea")){
                            bayarea.setImageBitmap(myBitmap);
                        }
                        if(type.equalsIgnoreCase("bcard")){
                            bcard.setImageBitmap(myBitmap);
                        }
                        viewimage(new File(Environment.getExternalStorageDirectory() +"/"+ Utility.BASE_PATH +imagename.replace(" ","")));
                    }
                }

                @Override
                public void onProgressChanged(int id, long current, long total) {
                    // Progress as a whole percent, e.g. 512 of 2048 bytes gives 25; it is only
                    // logged.
                    int done = (int) ((float) current / total * 100.0F);
                    Log.d("Your Activity", "   ID:" + id +"   bytesCurrent: " + current + "   bytesTotal: " + total + " " + done + "%");
                }

                @Override
                public void onError(int id, Exception ex) {
                    System.out.println("error"+ex);
                    hidepDialog();
                    Toast.makeText(viewimages.this,"Image not exists!",Toast.LENGTH_SHORT).show();
                }
            });

            // These counts are read right after the download is queued, before the listener has
            // reported anything.
            Log.d("Your Activity", "Bytes Transferred: " + downloadObserver.getBytesTransferred());
            Log.d("Your Activity", "Bytes Total: " + downloadObserver.getBytesTotal());
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private void showsnackbar(String message) {
        Snackbar snackbar = Snackbar
                .make(leadhistory, message, Snackbar.LENGTH_LONG);
        snackbar.setDuration(3000);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * Hands the file to any app that views images. A failure such as having no matching viewer is
     * caught and logged, and the screen stays as it is.
     */
    private void viewimage(File file){
        try {

            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(file), "image/*");

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same guards as the download dialog pair, applied to the upload dialog.
     */
    private void showuDialog() {
        try {
            if (!uDialog.isShowing()) {
                uDialog.show();
            }
        } catch (Exception e) {
        }

    }

    private void hideuDialog() {
        try {
            if (uDialog.isShowing()) {
                uDialog.dismiss();
            }
        } catch (Exception e) {
        }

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
