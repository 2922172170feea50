/*
 * Drives the camera screen end to end on frames built by ScanningAppTest. Main's camera button
 * opens CameraActivity, and the preview is fed NV21 frames through the camera shadow. Recognition
 * then either changes the tip text and shows toasts, or starts ShowResultActivity with field
 * names, values and picture paths as extras. Each test first inserts the document types that the
 * right-hand list offers, since the camera screen reads them from DocTypeDao. Tests also read
 * private fields and the static torch and mode flags, which ScanningAppTest resets before each
 * test.
 */
package com.rallarex.passportreader;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallarex.passportreader.activtiy.CameraActivity;
import com.rallarex.passportreader.activtiy.MainActivity;
import com.rallarex.passportreader.activtiy.ShowResultActivity;
import com.rallarex.passportreader.greendao.dao.DocTypeDao;
import com.rallarex.passportreader.greendao.entity.DocType;
import com.rallarex.passportreader.view.CardScanView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import kernal.idcard.android.RecogService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraTest extends ScanningAppTest {

    @Test
    public void cardFrameIsRecognisedIntoAnEditableResult() throws Exception {
        // The first inserted type is the one shown on opening, which is why the title reads
        // passport before any tap.
        DocTypeDao.insert(type(string("passport"), 13));
        DocTypeDao.insert(type(string("visa"), 12));
        openCamera();
        TextView title = ReflectionHelpers.getField(camera, "titleView");
        assertEquals(string("passport"), title.getText().toString());
        assertEquals(2, typeList().getAdapter().getItemCount());

        // Tapping the visa in the right-hand list sets the title and the engine's type.
        RecyclerView list = typeList();
        // RecyclerView creates no view holders until it is measured and laid out, so without these
        // two calls findViewHolderForAdapterPosition returns null; 200x800 is enough room for both
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(string("visa"), title.getText().toString());
        // Both the static RecogService value and the preview's DocType follow the tapped row's
        // stored type, 12.
        assertEquals(12, RecogService.b);
        assertEquals(12, preview.DocType);

        // A printed card spanning 20% to 80% on both axes is offered frame after frame until a new
        // activity is requested; peek leaves that Intent queued for follow on the next line.
        showFrames(frame(20, 20, 80, 80, true), () -> shadowOf(app).peekNextStartedActivity() != null);
        ShowResultActivity result = follow(ShowResultActivity.class);
        Intent intent = result.getIntent();
        // The field names come back in a fixed order, and the first value is the document type as
        // text, so the visa's 12 arrives as "12".
        assertEquals(Arrays.asList("Document type", "Width", "Height", "Brightness", "Contrast"), Arrays.asList(intent.getStringArrayExtra("GetFieldName")));
        assertEquals("12", intent.getStringArrayExtra("fieldvalue")[0]);
        String picture = intent.getStringExtra("picPathString");
        byte[] jpeg = java.nio.file.Files.readAllBytes(new java.io.File(picture).toPath());
        // The saved picture begins with the JPEG start-of-image marker FF D8, so it was written as
        // a JPEG and not as raw frame bytes.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // Handing over to the result finishes the camera, so a later return to the camera starts a
        // new CameraActivity.
        assertTrue(camera.isFinishing());

        // The result screen: editable fields, both images, Submit with no upload type set.
        RecyclerView rows = result.findViewById(id("recyclerview_show_idcardinfos"));
        // The rows are bound during the next layout pass, so the looper runs once before the
        // holder is looked up.
        idle();
        android.widget.EditText type = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(id("et_adapter_show_result"));
        assertEquals("12", type.getText().toString());
        assertEquals("Document type", type.getHint().toString());
        // Editing the row writes into the same array the result's Intent holds, which is why the
        // extra reads 13 with no save step.
        type.setText("13");
        assertEquals("13", intent.getStringArrayExtra("fieldvalue")[0]);
        assertNotNull(((android.widget.ImageView) result.findViewById(id("show_result_Pic"))).getDrawable());
        // A visa has no head image.
        assertEquals("", intent.getStringExtra("HeadJpgPath"));
        android.widget.Button submit = result.findViewById(id("btn_submitOrUpload"));
        assertEquals(string("submit"), submit.getText().toString());
        // With no upload type stored the button is labelled submit, and pressing it starts Main
        // and deletes the saved picture.
        submit.performClick();
        follow(MainActivity.class);
        assertTrue(!new java.io.File(picture).exists());
    }

    private String tip() {
        // Tip changes are posted to the main looper, and 700 ms of looper time lets pending ones
        // run before the text is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        return ((TextView) ReflectionHelpers.getField(camera, "tipView")).getText().toString();
    }

    @Test
    public void tipsLightSpotAndFailedRecognitionsResume() throws Exception {
        DocTypeDao.insert(type(string("passport"), 13));
        com.rallarex.passportreader.support.SharedPrefs.put(app, "isOpendetectLightspot", true);
        openCamera();
        // A printed card only 20% wide on each axis (40 to 60) yields side-line code -145, which
        // shows the tooFar tip. The larger off-centre card after it yields -139 and the
        // correct-documents tip.
        showFrames(frame(40, 40, 60, 60, true), () -> preview.sideLineRet == -145);
        assertEquals(string("tooFar"), tip());
        showFrames(frame(30, 15, 70, 68, true), () -> preview.sideLineRet == -139);
        assertEquals(string("pp_the_correct_documents"), tip());

        // A saturated spot on the card: the light-spot toast, and the frame is dropped.
        byte[] spot = frame(20, 20, 80, 80, true);
        // Paints a 40x40 block of full brightness into the Y plane, starting at the frame's
        // centre; on a 640x480 preview that is rows 240 to 279 and columns 320 to 359, row y
        // starting at index y * 640.
        for (int y = preview.previewSize.y / 2; y < preview.previewSize.y / 2 + 40; y++) {
            Arrays.fill(spot, y * preview.previewSize.x + preview.previewSize.x / 2, y * preview.previewSize.x + preview.previewSize.x / 2 + 40, (byte) 255);
        }
        showFrames(spot, () -> string("detectLightspot").equals(latestToast()));
        // Turned off again so the spot check cannot drop the frames that follow.
        com.rallarex.passportreader.support.SharedPrefs.put(app, "isOpendetectLightspot", false);

        // A blank card is not a document: the engine asks quietly for another frame.
        TextView tipView = ReflectionHelpers.getField(camera, "tipView");
        // The first wait only makes sure the engine has produced a result; the second waits for
        // the tip to return to the correct-documents text, after which the last result code must
        // be -6 or -1.
        showFrames(frame(20, 20, 80, 80, false), () -> preview.result != null);
        showFrames(frame(20, 20, 80, 80, false), () -> tipView.getText().toString().equals(string("pp_the_correct_documents")));
        assertTrue(preview.result.g == -6 || preview.result.g == -1);

        // The pictures can't be written: the error shows, and recognition goes on once they can.
        java.io.File imageDir = new java.io.File(preview.imageDir);
        // Replaces the image directory with an ordinary file of the same name so writing the
        // pictures fails; the toast then reads the exception3 string followed by 3.
        imageDir.delete();
        assertTrue(imageDir.createNewFile());
        showFrames(frame(20, 20, 80, 80, true), () -> (string("exception3") + 3).equals(latestToast()));
        // Once the file is removed, the next printed frame is saved and recognised and leads to
        // the result screen.
        assertTrue(imageDir.delete());
        showFrames(frame(20, 20, 80, 80, true), () -> shadowOf(app).peekNextStartedActivity() != null);
        ShowResultActivity result = follow(ShowResultActivity.class);

        // Back from the result deletes its pictures and returns to the camera.
        java.io.File picture = new java.io.File(result.getIntent().getStringExtra("picPathString"));
        // A passport, unlike the visa in the first test, gets a head image path, and both files
        // exist while the result is shown.
        java.io.File head = new java.io.File(result.getIntent().getStringExtra("HeadJpgPath"));
        assertTrue(picture.exists() && head.exists());
        assertNotNull(((android.widget.ImageView) result.findViewById(id("show_result_facePic"))).getDrawable());
        // The result's back button deletes both pictures and starts a new camera screen.
        click(result, "btn_result_show_back");
        assertTrue(!picture.exists() && !head.exists());
        follow(CameraActivity.class);
    }

    @Test
    public void machineReadableZoneTypeUsesItsThreeIdsAndSendsIsMrz() {
        DocTypeDao.insert(type(string("passport"), 13));
        DocTypeDao.insert(type(string("mrz"), 3000));
        openCamera();
        RecyclerView list = typeList();
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Selecting type 3000 sets the asserted RecogService value to 1034, not 3000. It also
        // moves recogMode from the 1 set before each test to 0, while the preview keeps 3000 as
        // its DocType.
        assertEquals(1034, RecogService.b);
        assertEquals(0, CameraActivity.recogMode);
        assertEquals(3000, preview.DocType);

        // A blank zone: the engine asks quietly for another frame, and the next one is read.
        showFrames(frame(30, 36, 62, 64, false), () -> preview.result != null && preview.result.g == -6);
        showFrames(frame(30, 36, 62, 64, true), () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isMRZ", false));
        // An MRZ result carries no head image path at all, null, where the visa's was an empty
        // string.
        assertEquals(null, intent.getStringExtra("HeadJpgPath"));
        assertEquals("1034", intent.getStringArrayExtra("fieldvalue")[0]);
        ShowResultActivity result = follow(ShowResultActivity.class);
        // For an MRZ read, the result picture is laid out at the x60 dimension's height.
        assertEquals(result.getDimenPixelSize("x60"), result.findViewById(id("show_result_Pic")).getLayoutParams().height);
    }

    @Test
    public void controlsFlashBackAndPermissionDenied() {
        DocTypeDao.insert(type(string("passport"), 13));
        openCamera();
        // The preview's private camera is the shadowed device; flash and focus modes are declared
        // on it so the torch button has a supported mode to switch to.
        Camera device = ReflectionHelpers.getField(preview, "camera");
        Camera.Parameters features = device.getParameters();
        shadowOf(features).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF);
        shadowOf(features).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        device.setParameters(features);
        // The content view's third child holds the controls: child 0 toggles the torch and child 2
        // leaves the screen.
        ViewGroup controls = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(2);
        controls.getChildAt(0).performClick();
        // Torch state is kept both in a static flag and in the camera's flash mode; the second tap
        // clears the flag.
        assertTrue(CardScanView.torchOn);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device.getParameters().getFlashMode());
        controls.getChildAt(0).performClick();
        assertEquals(false, CardScanView.torchOn);
        controls.getChildAt(2).performClick();
        follow(MainActivity.class);

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = openMain();
        main.onCameraClickListener(null);
        CameraActivity denied = follow(CameraActivity.class);
        // With the permission denied, feeding a denial for request code 1 back to the camera
        // screen shows the denial toast and starts Main.
        denied.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals(string("Camera_Permission_denied"), latestToast());
        follow(MainActivity.class);
    }

    /** The host's camera, held by another app. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        /**
         * Every Camera.open call throws, so the screen never obtains a device.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void busyCameraLeavesTheScreenToGoBack() {
        DocTypeDao.insert(type(string("passport"), 13));
        // With no camera available, the back control still works, and surfaceDestroyed is
        // delivered with no device ever opened before Main is expected.
        openCamera();
        ViewGroup controls = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(2);
        controls.getChildAt(2).performClick();
        // These are the callbacks the preview registered; calling surfaceDestroyed on them is what
        // the host does when the surface goes away.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        follow(MainActivity.class);
    }
}
