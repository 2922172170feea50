/*
 * Splash screen that first makes sure storage read and write permissions are granted, then runs
 * initTask on a pooled background thread. The task passes this activity to a call on
 * kernal.idcard.android.a, waits two seconds, and posts a message to welcomeHandler, which runs on
 * the main thread. The handler hides the splash image and either shows a first-run prompt, whose
 * button clears the first-run flag and opens the main screen, or goes straight to the main screen.
 * If the permission is refused, a toast is shown and the activity finishes.
 */
package com.rallarex.passportreader.activtiy;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.passportreader.support.SharedPrefs;
import com.rallarex.passportreader.support.ThreadPoolHolder;

@Route(path = "/com/rallarex/passportreader/WelcomeActivity")
public class WelcomeActivity extends BaseActivity {

    private ImageView welcomeImage;
    private ImageView promptImage;
    private ImageView experienceImage;
    private ImageView logoImage;
    private ImageView logoTextImage;


    /**
     * Runs off the main thread, so it posts a message instead of touching views itself. An
     * interrupted sleep is printed and the message is still sent.
     */
    private Runnable initTask = new Runnable() {
        public void run() {

            kernal.idcard.android.a.a().a(WelcomeActivity.this);
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message msg = new Message();
            // This what value matches the code that welcomeHandler checks.
            msg.what = 10080;
            welcomeHandler.sendMessage(msg);

        }

    };

    /**
     * Being a field initializer, this handler is bound to the main thread. The isFinishing check
     * skips the view work when the message arrives after the activity has started finishing, for
     * example if the user leaves during the two-second wait.
     */
    private Handler welcomeHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 10080 && !isFinishing()) {
                welcomeImage.setVisibility(View.GONE);
                // 判断是否是第一次进入程序
                if (SharedPrefs.get(getApplicationContext(), "isFirstToProgram", true)) {
                    // On a first run the logos are hidden and the start button and help image are
                    // shown. The screen stays here until the button is tapped.
                    logoImage.setVisibility(View.GONE);
                    logoTextImage.setVisibility(View.GONE);
                    experienceImage.setVisibility(View.VISIBLE);
                    promptImage.setBackgroundResource(getMipmapRes("start_help"));
                } else {
                    promptImage.setVisibility(View.GONE);
                    navigateTo("/com/rallarex/passportreader/MainActivity");
                }
            }
        }
    };

    /**
     * When both storage permissions are already granted the task starts at once. Otherwise both
     * are requested together with request code 1, and onRequestPermissionsResult starts the task
     * once they are granted.
     */
    private void checkPermissions() {
        // 读写权限
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            ThreadPoolHolder.getPool().execute(initTask);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected int getLayoutId() {
        return getLayoutRes("activity_welcome");
    }

    @Override
    public void initData() {
        super.initData();

        welcomeImage = (ImageView) findViewById(getIdRes("iv_welcome_launcher"));
        promptImage = (ImageView) findViewById(getIdRes("layout_launcher_prompt"));
        experienceImage = (ImageView) findViewById(getIdRes("iv_Immediate_experience"));
        logoImage = (ImageView) findViewById(getIdRes("iv_wintone_kzt"));
        logoTextImage = (ImageView) findViewById(getIdRes("iv_wintone_text"));
        experienceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isFirstToProgram makes every later launch skip the prompt and go
                // straight on.
                SharedPrefs.put(getApplicationContext(), "isFirstToProgram", false);
                navigateTo("/com/rallarex/passportreader/MainActivity");
            }
        });


        // The logos are shown only for the non-brand package; non-Chinese locales also get fixed
        // sizes and top margins in place of the layout's own.
        if (!isNewBrandPackage()) {
            if (!isChineseLocale()) {
                RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(getDimenPixelSize("x200"), getDimenPixelSize("x25"));
                logoLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                logoLp.topMargin = getDimenPixelSize("y120");
                logoImage.setLayoutParams(logoLp);

                RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(getDimenPixelSize("x96"), getDimenPixelSize("x25"));
                textLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                textLp.topMargin = getDimenPixelSize("y350");
                logoTextImage.setLayoutParams(textLp);
            }
            logoImage.setVisibility(View.VISIBLE);
            logoTextImage.setVisibility(View.VISIBLE);
        }

        // Called last, after every view is bound, because the message handler the task triggers
        // uses those views.
        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The decision rests on grantResults[0], the write permission, because it was listed first
        // in the request made by checkPermissions.
        if (requestCode == 1) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ThreadPoolHolder.getPool().execute(initTask);
            } else {
                // On refusal the activity finishes after the toast, so the initialization task
                // never runs.
                Toast.makeText(this, getString(getStringRes("Permission_denied")), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
