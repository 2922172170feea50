/*
 * Base for tests of the camera screen. Before each test it resets the static recognition mode and
 * torch flag, grants the camera and registers a RecogService binder for bindService. openCamera
 * goes through Main, creates the preview surface by hand and leaves camera and preview set for
 * subclasses. frame builds synthetic NV21 images sized to the preview; showFrames feeds one
 * repeatedly through the camera's preview callback until a condition holds, running the main
 * looper between frames.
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
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import kernal.idcard.android.RecogService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives real bitmap and pixel work, and the land qualifier selects landscape
 * resources.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
/** Runs the camera screen: the host grants the camera, supplies the surface and the frames, and binds the service. */
public abstract class ScanningAppTest extends AppTest {
    protected CameraActivity camera;
    protected CardScanView preview;

    @Before
    public void resetStaticState() {
        // These statics keep their values from one test to the next, so they are put back to their
        // starting values here.
        CameraActivity.recogMode = 1;
        CardScanView.torchOn = false;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        RecogService service = Robolectric.buildService(RecogService.class).create().get();
        // bindService calls for RecogService then receive the binder of this service, built
        // through Robolectric's service controller.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecogService.class),
                service.onBind(new Intent(app, RecogService.class)));
    }

    protected static DocType type(String name, int type) {
        DocType docType = new DocType();
        docType.setName(name);
        docType.setType(type);
        docType.setSelected(true);
        return docType;
    }

    /** Main's camera button, then the surface the host creates for the preview. */
    protected void openCamera() {
        MainActivity main = openMain();
        main.onCameraClickListener(null);
        camera = follow(CameraActivity.class);
        // The preview is the content view's first child; its registered surface callbacks are
        // called by hand with its laid-out size, as after the host creates a surface.
        preview = (CardScanView) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, preview.getWidth(), preview.getHeight());
        }
        idle();
    }

    /** An NV21 frame: a dark background with a bright card, printed with dark bars unless blank. */
    protected byte[] frame(int left, int top, int right, int bottom, boolean printed) {
        int width = preview.previewSize.x;
        int height = preview.previewSize.y;
        // NV21 is a full Y plane followed by interleaved chroma of half that size, so a 640x480
        // preview needs 307200 + 153600 = 460800 bytes; filling with 128 leaves the chroma
        // neutral.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Card bounds are percentages of the frame: left 20 on a 640-wide frame puts the
                // card's first column at x = 128.
                boolean inCard = x >= left * width / 100 && x < right * width / 100 && y >= top * height / 100 && y < bottom * height / 100;
                // Bars fill rows 0-5, 18-23 and so on ((y / 6) % 3 == 0), with a 6-pixel gap every
                // 40 columns; they appear only inside the card because the next line checks inCard
                // first.
                boolean bar = printed && (y / 6) % 3 == 0 && x % 40 > 5;
                nv21[y * width + x] = (byte) (!inCard ? 30 : bar ? 130 : 210);
            }
        }
        return nv21;
    }

    /** Hands frames to the preview until the app reacts, as a camera keeps doing. */
    protected void showFrames(byte[] frame, java.util.function.BooleanSupplier until) {
        Camera device = ReflectionHelpers.getField(preview, "camera");
        long end = System.currentTimeMillis() + 15000;
        while (!until.getAsBoolean()) {
            // The timeout is checked before each frame, and its message carries the last toast,
            // the side-line code and the preview size.
            assertTrue("timed out, last toast: " + latestToast() + ", code " + preview.sideLineRet + ", preview " + preview.previewSize, System.currentTimeMillis() < end);
            shadowOf(device).invokePreviewCallback(frame);
            // A condition that is already true makes waitUntil run the looper once and return.
            waitUntil(() -> true);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected RecyclerView typeList() {
        ViewGroup controls = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(2);
        // The type list is the last child of the controls group, which is the content view's third
        // child.
        return (RecyclerView) controls.getChildAt(controls.getChildCount() - 1);
    }
}
