/*
 * Builds a full-screen document scanning screen. Once camera permission is granted, it stacks a
 * CardScanView preview, a ViewfinderView overlay and a RelativeLayout of controls, with every
 * control sized as a fraction of the cached screen size. Picking an entry in the right-hand
 * document type list sends that type to RecogService, the IDCardAPI instance and the scan view. It
 * also stores the list position in shared preferences, so the next launch restores it. A handler
 * message reschedules itself to poll the scan view every 600 ms and update a tip, and a second
 * handler shows light-spot toasts. initCameraViews must run before either handler touches
 * cameraView or tipView, because those views are created only there.
 */
package com.rallarex.passportreader.activtiy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.passport.R;
import com.rallarex.passportreader.adapter.DocTypeAdapter;
import com.rallarex.passportreader.bean.ScreenSize;
import com.rallarex.passportreader.greendao.dao.DocTypeDao;
import com.rallarex.passportreader.greendao.entity.DocType;
import com.rallarex.passportreader.support.SharedPrefs;
import com.rallarex.passportreader.view.CardScanView;
import com.rallarex.passportreader.view.ViewfinderView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kernal.idcard.android.IDCardAPI;
import kernal.idcard.android.RecogService;

@Route(path = "/com/rallarex/passportreader/CameraActivity")
public class CameraActivity extends BaseActivity {

    /**
     * Tracks whether the activity is in the foreground: cleared in onPause and set again in
     * onResume.
     */
    public boolean resumed = true;
    /**
     * Static, so it outlives this activity. It is set to 0 when type 3000 is chosen and to 1 for
     * any other type.
     */
    public static int recogMode = 1;
    private DocTypeAdapter docTypeAdapter;
    private CardScanView cameraView;
    private GridLayoutManager layoutManager;
    private RecyclerView docTypeList;
    private ImageButton flashButton, backButton;
    private TextView titleView, tipView;
    private Toast lightspotToast;
    private boolean cameraReady;
    private ScreenSize screen;
    private List<DocType> docTypes;
    private ViewfinderView overlayView;
    /**
     * Receives the chosen document IDs each time a list entry is clicked.
     */
    public IDCardAPI idCardApi = new IDCardAPI();

    /**
     * Shows the toast at once on one timer thread and cancels it after duration ms on a second
     * one. For example, 300 hides it after about 0.3 s instead of the toast's own length.
     * Cancelling the toast also cancels the first timer.
     */
    public static void showToastTimed(final Toast toast, int duration) {

        final Timer toastCountTimer = new Timer();
        toastCountTimer.schedule(new TimerTask() {
            public void run() {
                toast.show();
            }
        }, 0);

        Timer toastDuration = new Timer();
        toastDuration.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                toastCountTimer.cancel();
            }
        }, duration);
    }


    /**
     * Request code 1 must match the check in onRequestPermissionsResult. If permission is already
     * granted, the views are built here; otherwise they are built in that callback.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission
                .CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest
                    .permission.CAMERA}, 1);
        } else {
            initCameraViews();
        }
    }

    /**
     * Builds a centered custom toast from layout, id and string resources looked up by name at
     * runtime. It is shown only on first launch, from initCameraViews.
     */
    private void showDocTypeTip() {
        Toast mToast = new Toast(this);
        View view = LayoutInflater.from(this).inflate(getResources().getIdentifier
               ("toast_layout","layout",getPackageName()), null);
        TextView tv = (TextView) view.findViewById(getResources().getIdentifier
                ("showToastInformation","id",getPackageName()));
        tv.setText(getString(getResources().getIdentifier
               ("Please_chooser_docType","string",getPackageName())));
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setView(view);
        mToast.setDuration(200);
        mToast.show();
    }
    @Override
    protected int getLayoutId() {
        return getLayoutRes("activity_camera");
    }

    /**
     * pos must be a valid index into docTypes. Both branches pass the entry's type to the static
     * ViewfinderView setting, and the overlay check skips that call until initCameraViews has
     * created the overlay.
     */
    public void updateDocType(int pos) {
        titleView.setText(docTypes.get(pos).getName());
        if (overlayView != null) {
            if (docTypes.get(pos).getType()==3000) {
                ViewfinderView.setIdcardType(3000);
            } else {
                ViewfinderView.setIdcardType(docTypes.get(pos).getType());
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        cameraReady = false;
        // Fullscreen is set before any view is built, so the screen fractions below apply to the
        // whole display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Cached because every control size and margin below derives from it.
        screen = getScreenInfo();
        checkCameraPermission();
    }

    public void initCameraViews() {
        // Loaded once. The positions stored under nMainIDPosition are indexes into this list, so
        // they depend on its order.
        docTypes = DocTypeDao.queryAll();
        // cameraView
        overlayView = new ViewfinderView(this);
        // The overlay is created first so that the scan view can be handed it.
        cameraView = new CardScanView(this, this, overlayView);

        // Layout
        RelativeLayout layout = new RelativeLayout(this);

        // Flash
        flashButton = new ImageButton(this);
        // A square whose side is 5% of the width. For example, a width of 1080 gives 54 px, with a
        // left margin of 43 px (0.04 × 1080 = 43.2, truncated).
        RelativeLayout.LayoutParams flashLayout = new RelativeLayout
                .LayoutParams((int) (0.05 * screen.getWidth()), (int) (0.05 * screen.getWidth()));
        flashLayout.leftMargin = (int) (0.04 * screen.getWidth());
        flashLayout.topMargin = (int) (0.05 * screen.getHeight());
        flashButton.setLayoutParams(flashLayout);
        // Because torchOn is static, the icon reflects the torch state left by an earlier
        // instance. The off icon is shown while the torch flag is set.
        if (CardScanView.torchOn) {
            flashButton.setBackgroundResource(getMipmapRes("flash_off"));
        } else {
            flashButton.setBackgroundResource(getMipmapRes("flash_on"));
        }
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraView.openCamera();
                // openCamera runs before the static flag flips. The icon shows what the next tap
                // will do, as it does at creation, and the flag outlives this activity.
                if (CardScanView.torchOn) {
                    CardScanView.torchOn = false;
                    flashButton.setBackgroundResource(R.mipmap.flash_on);
                } else {
                    CardScanView.torchOn = true;
                    flashButton.setBackgroundResource(R.mipmap.flash_off);
                }
            }
        });
        layout.addView(flashButton);

        // Tip
        tipView = new TextView(this);
        RelativeLayout.LayoutParams tipLayout = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The tip sits at 90% of the screen height, centered horizontally, below the viewfinder
        // area.
        tipLayout.topMargin = (int) (0.9 * screen.getHeight());
        tipLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipView.setLayoutParams(tipLayout);

        // The tip and the title share the same color choice, which depends on isNewBrandPackage.
        if(isNewBrandPackage()){
            tipView.setTextColor(Color.rgb(234,73,51));
        }else {
            tipView.setTextColor(Color.rgb(243,153,18));
        }
        layout.addView(tipView);

        // BackButton
        backButton = new ImageButton(this);
        RelativeLayout.LayoutParams backLayout = new RelativeLayout.LayoutParams
                ((int) (0.05 * screen.getWidth()), (int) (0.05 * screen.getWidth()));
        backLayout.leftMargin = (int) (0.04 * screen.getWidth());
        // Same size as the flash button, in the same left column, but at 85% of the height.
        backLayout.topMargin = (int) (0.85 * screen.getHeight());
        backButton.setLayoutParams(backLayout);
        backButton.setBackgroundResource(R.drawable.camera_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTo("/com/rallarex/passportreader/MainActivity");
            }
        });
        layout.addView(backButton);

        // Title
        titleView = new TextView(this);
        // The width is 65% of the screen and the height is 5% of the width. The left margin comes
        // from the x320 dimension resource, not from a screen fraction.
        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams((int) (0.65 *
                screen.getWidth()), (int) (0.05 * screen.getWidth()));
        titleLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayout.leftMargin = (int) (0.25 * getDimenPixelSize("x320"));
        titleView.setLayoutParams(titleLayout);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);


        if(isNewBrandPackage()){
            titleView.setTextColor(Color.rgb(234,73,51));
        }else {
            titleView.setTextColor(Color.rgb(243,153,18));
        }
        layout.addView(titleView);

        // document type list, right vertical
        docTypeList = new RecyclerView(this);
        // Occupies the rightmost 15% of the screen, because width 0.15 plus left margin 0.85
        // covers the full width. For example, a width of 1920 gives a 288 px column starting at
        // 1632.
        final RelativeLayout.LayoutParams listLayout = new RelativeLayout.LayoutParams((int) (0.15 *
                screen.getWidth()), screen.getHeight());
        listLayout.leftMargin = (int) (0.85 * screen.getWidth());
        docTypeList.setLayoutParams(listLayout);
        docTypeList.setBackgroundColor(getResources().getColor(R.color.black));
        layout.addView(docTypeList);

        docTypeAdapter = new DocTypeAdapter(this, docTypes);
        // A single vertical column, so the grid behaves as a plain list.
        layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        docTypeList.setAdapter(docTypeAdapter);
        docTypeList.setLayoutManager(layoutManager);
        // Order matters here. fields[0] must hold the entry's subtype before the SetIDCardID and
        // AddIDCardID calls, because each of those calls receives the fields array.
        docTypeAdapter.setOnItemClickListener(new DocTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // type 3000 is recognised through the IDs 1033, 1034 and 1036
                if(docTypes.get(pos).getType()== 3000){
                    RecogService.b=1034;
                    recogMode=0;
                }else {
                    RecogService.b = docTypes.get(pos).getType();
                    recogMode=1;
                }
                // Saved before anything else so that initCameraViews restores this entry the next
                // time it runs.
                SharedPrefs.putInt(getApplicationContext(), "nMainIDPosition", pos);
                cameraView.DocType = docTypes.get(pos).getType();
                updateDocType(pos);
                docTypeAdapter.setSelectedPosition(pos);
                cameraView.fields[0] = docTypes.get(pos).getSubType();
                if(docTypes.get(pos).getType()==3000){
                    // Type 3000 registers 1033 with SetIDCardID and then 1036 and 1034 with
                    // AddIDCardID, all carrying the same subtype.
                    idCardApi.SetParameter(1, 1034);
                    idCardApi.SetIDCardID(1033, cameraView.fields);
                    idCardApi.AddIDCardID(1036, cameraView.fields);
                    idCardApi.AddIDCardID(1034, cameraView.fields);
                } else {
                    idCardApi.SetParameter(1, docTypes.get(pos).getType());
                    // Type 2 registers both ID 2 and ID 3; every other type registers only its own
                    // ID.
                    if (docTypes.get(pos).getType() == 2) {
                        idCardApi.SetIDCardID(2, cameraView.fields);
                        idCardApi.AddIDCardID(3, cameraView.fields);
                    } else {
                        idCardApi.SetIDCardID(docTypes.get(pos).getType(), cameraView.fields);
                    }
                }
                // Rebinds every row so that the new selected position is redrawn.
                docTypeAdapter.notifyDataSetChanged();

            }
        });
        // The scan view becomes the content root. The overlay and then the control layout are
        // added on top, so the controls draw above the viewfinder.
        setContentView(cameraView);
        addContentView(overlayView, new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Restores the saved entry, or entry 0 if none was saved. Only the title and overlay are
        // set here; the scan view settings follow below.
        updateDocType(SharedPrefs.getInt(getApplicationContext(), "nMainIDPosition", 0));
        // On first launch the tip shows once, the flag is cleared and the position resets to 0.
        // The reset happens after the title was set, so it affects the reads that follow and later
        // launches.
        if (SharedPrefs.getBoolean(getApplicationContext(), "docTypeTip", true)) {
            showDocTypeTip();
            SharedPrefs.putBoolean(getApplicationContext(), "docTypeTip", false);
            SharedPrefs.putInt(getApplicationContext(), "nMainIDPosition", 0);
        }
        // Skipped when the list is empty. Otherwise the scan view gets the type and subtype of the
        // position read after any reset.
        if (docTypes.size() > 0) {
            cameraView.DocType = docTypes.get(SharedPrefs.getInt(getApplicationContext(), "nMainIDPosition", 0)).getType();
            cameraView.fields[0] = docTypes.get(SharedPrefs.getInt(getApplicationContext(), "nMainIDPosition", 0)).getSubType();
        }

        // Starts the 600 ms tip polling loop handled by uiHandler.
        uiHandler.sendEmptyMessageDelayed(101, 600);
    }

    /**
     * Handles four codes: 100 triggers autofocus, 101 polls the scan view for the tip and
     * reschedules itself, 102 clears the tip, and 103 shows msg.obj as a short toast.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (cameraView != null) {
                    cameraView.autoFocus();
                }
            } else if (msg.what == 101) {
                // The tip shows while sideLineRet is -139 or while the last result carries -6.
                if (cameraView.sideLineRet == -139 || (cameraView.result != null && cameraView.result.g == -6)) {

                    tipView.setText(getString(getResources().getIdentifier("pp_the_correct_documents", "string", getPackageName())));


                    // The error code is overwritten with -1, so this tip comes from a given result
                    // only once. Later polls show it again only if the code is set anew or
                    // sideLineRet stays -139.
                    if (cameraView.result != null && cameraView.result.g == -6) {
                        cameraView.result.g = -1;
                    }
                } else if (cameraView.sideLineRet == -145) {
                    tipView.setText(getString(getResources().getIdentifier("tooFar", "string", getPackageName())));
                } else {
                    tipView.setText("");
                }
                // Keeps the loop running every 600 ms until onDestroy removes pending 101
                // messages.
                uiHandler.sendEmptyMessageDelayed(101, 600);
            } else if (msg.what == 102) {
                tipView.setText("");
            } else if (msg.what == 103) {
                // String.valueOf turns a null obj into the text "null" rather than throwing.
                Toast.makeText(getApplicationContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler lightspotHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (lightspotToast == null) {
                    lightspotToast = Toast.makeText(getApplicationContext(),
                            getString(getResources().getIdentifier("detectLightspot", "string", getPackageName())),
                            Toast.LENGTH_SHORT);
                } else {
                    lightspotToast.setText(getString(getResources().getIdentifier("detectLightspot", "string", getPackageName())));
                }
            } else if (msg.what == 2) {
                if (lightspotToast == null) {
                    lightspotToast = Toast.makeText(getApplicationContext(),
                            getString(getResources().getIdentifier("opendetectLightspot", "string", getPackageName())),
                            Toast.LENGTH_SHORT);
                } else {
                    lightspotToast.setText(getString(getResources().getIdentifier("opendetectLightspot", "string", getPackageName())));
                }
            } else if (msg.what == 3) {
                if (lightspotToast == null) {
                    lightspotToast = Toast.makeText(getApplicationContext(),
                            getString(getResources().getIdentifier("closeddetectLightspot", "string", getPackageName())),
                            Toast.LENGTH_SHORT);
                } else {
                    lightspotToast.setText(getString(getResources().getIdentifier("closeddetectLightspot", "string", getPackageName())));
                }
            }
            // Below Android N, the toast is shown through showToastTimed for 300 ms; from N on, it
            // uses the standard short duration.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
                showToastTimed(lightspotToast, 300);
            }else {
                lightspotToast.setDuration(Toast.LENGTH_SHORT);
                lightspotToast.show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is unbound only while the scan view still holds a service reference. Nulling
        // that reference keeps it from being unbound twice.
        if (cameraView != null && cameraView.mRecogService != null) {
            unbindService(cameraView.conn);
            cameraView.mRecogService = null;
        }
        if (uiHandler != null) {
            // Removing message 101 ends the polling loop, so it cannot reach views after destroy.
            uiHandler.removeMessages(101);
            uiHandler.removeMessages(100);
            uiHandler.removeMessages(102);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press of a hold navigates. Every key event returns true, so all keys
        // are consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            navigateTo("/com/rallarex/passportreader/MainActivity");
        }
        return true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int permReqCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(permReqCode, permissions, grantResults);
        // An empty grantResults array, as happens when the request is cancelled, counts as a
        // denial. The activity then shows a toast and returns to the main screen.
        if (permReqCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initCameraViews();
            } else {
                Toast.makeText(this, getString(getStringRes("Camera_Permission_denied")), Toast.LENGTH_SHORT)
                        .show();
                navigateTo("/com/rallarex/passportreader/MainActivity");
            }
        }
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }
}
