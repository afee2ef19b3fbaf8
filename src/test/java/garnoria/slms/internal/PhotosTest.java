/*
 * Tests the photo screen for a named lead: an upload icon starts the camera, the test writes a red
 * 64x48 JPEG where the camera intent asks, then delivers the result. After a successful upload the
 * file is under the S3 root with the spaces removed from the name, and no local copy remains;
 * tapping the matching image downloads it back and opens a viewer. Other cases cover a camera that
 * writes nothing, an unknown awsid value, a screen recreated while the camera is open, and a tap
 * on a picture never uploaded.
 */
package garnoria.slms.internal;

import static garnoria.slms.internal.TestSupport.externalFile;
import static garnoria.slms.internal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garnoria.slms.internal.util.SharedPref;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIns();
        TestSupport.signedInAs("101", "Asha Rao", "0");
    }

    private static viewimages open(String name) {
        return Robolectric.buildActivity(viewimages.class,
                new Intent(RuntimeEnvironment.getApplication(), viewimages.class).putExtra("name", name)).setup().get();
    }

    /** Taps an upload icon and, as the camera app would, writes a photo where the camera intent asks. */
    private static ShadowActivity.IntentForResult shoot(viewimages screen, int upload) throws Exception {
        screen.findViewById(upload).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The path from EXTRA_OUTPUT is used as given, so the photo lands exactly where the screen
        // will read it.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return camera;
    }

    @Test
    public void cameraPhotoIsUploadedToS3AndDownloadsBackOnATap() throws Exception {
        String name = "Acme Motors " + System.nanoTime();
        String file = name.replace(" ", "") + "mainhording.jpg";
        viewimages screen = open(name);

        ShadowActivity.IntentForResult camera = shoot(screen, R.id.mainhordupload);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(externalFile("SLMS/" + file).getPath(), output.getPath());
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

        File stored = new File(TestSupport.s3Root, "slms-photos/slms/" + file);
        waitFor("upload", () -> "Upload Completed!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stored.length() > 0);
        assertFalse(externalFile("SLMS" + file).exists());

        screen.findViewById(R.id.mainhordingimage).performClick();
        // The viewer opens only when the download has completed; the layout's placeholder is a bitmap too.
        waitFor("viewer", () -> shadowOf(screen).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(screen).peekNextStartedActivity().getAction()));
        // A length equal to the stored object shows the download wrote the whole file.
        assertEquals(stored.length(), externalFile("SLMS" + file).length());
        assertEquals(Uri.fromFile(externalFile("SLMS" + file)), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void uploadsThatCannotHappenCloseTheirDialogAndKeepThePhoto() throws Exception {
        String name = "Refused Motors " + System.nanoTime();
        viewimages screen = open(name);
        // A camera app may answer OK without writing the photo: there is nothing to compress.
        screen.findViewById(R.id.mainhordupload).performClick();
        // shoot() is not used here, so no file exists at the output path, yet the upload dialog
        // must still close.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the awsid preference set to an unknown value the upload cannot complete, yet its
        // dialog must close and the compressed photo must stay at SLMS<name>bayarea.jpg.
        SharedPref.writeString("awsid", "UNKNOWNKEY");
        screen = open(name);
        shadowOf(screen).receiveResult(shoot(screen, R.id.bayareaupload).intent, Activity.RESULT_OK, null);
        Dialog uploading = ShadowDialog.getLatestDialog();
        assertTrue(uploading.isShowing());
        waitFor("upload dialog closed", () -> !uploading.isShowing());
        assertTrue(externalFile("SLMS" + name.replace(" ", "") + "bayarea.jpg").exists());
    }

    @Test
    public void photoTakenWhileTheScreenIsRebuiltIsStillUploaded() throws Exception {
        String name = "Rebuilt Motors " + System.nanoTime();
        ActivityController<viewimages> controller = Robolectric.buildActivity(viewimages.class,
                new Intent(RuntimeEnvironment.getApplication(), viewimages.class).putExtra("name", name)).setup();
        ShadowActivity.IntentForResult camera = shoot(controller.get(), R.id.vcardupload);
        // recreate() replaces the activity that started the camera; the new instance gets the
        // result by request code alone and must still upload the visiting card as bcard.jpg.
        controller.recreate();
        controller.get().onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        waitFor("upload", () -> "Upload Completed!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(TestSupport.s3Root, "slms-photos/slms/" + name.replace(" ", "") + "bcard.jpg").exists());
    }

    @Test
    public void tapOnAPictureNeverUploadedSaysItDoesNotExist() throws Exception {
        viewimages screen = open("Nothing Motors " + System.nanoTime());
        screen.findViewById(R.id.bayareaimage).performClick();
        // Nothing was ever uploaded for this name, so the tap ends in this toast instead of a
        // viewer.
        waitFor("error toast", () -> "Image not exists!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
