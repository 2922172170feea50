/*
 * Home screen that sizes the shoot-skills image by package and locale, and routes to the about,
 * settings and camera screens. A back press only exits the app if a second one follows quickly.
 * Before the camera opens, it makes sure at least one document type is stored. If none is, it
 * inserts a selected default chosen by package name and also saves that type id under "nMainID" in
 * shared preferences.
 */
package com.rallarex.passportreader.activtiy;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.passportreader.greendao.dao.DocTypeDao;
import com.rallarex.passportreader.greendao.entity.DocType;
import com.rallarex.passportreader.support.SharedPrefs;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@Route(path = "/com/rallarex/passportreader/MainActivity")
public class MainActivity extends BaseActivity {

    /**
     * Set by the first back press and cleared by a timer task 2000 ms later; a second press while
     * it is set ends the app. That task runs on the Timer's own background thread.
     */
    private boolean exitPending = false;
    private Timer exitTimer = new Timer();
    private List<DocType> documentList;
    private ImageView shootSkillsImage;
    private RelativeLayout.LayoutParams layoutParams;

    @Override
    protected int getLayoutId() {
        return getLayoutRes("activity_main");
    }

    /**
     * Sizes the image from dimension resources by brand package and locale. The Chinese-locale
     * cases use 220x308 or 260x309 with a y75 top margin, and the last case uses 260x272 with y80.
     * A new-brand package outside a Chinese locale returns early, so the image keeps the layout
     * params it already has.
     */
    @Override
    public void initData() {
        super.initData();
        shootSkillsImage = (ImageView) findViewById(getIdRes("btn_shoot_skills"));
        if (this.isNewBrandPackage()) {
            if (this.isChineseLocale()) {
                layoutParams = new RelativeLayout.LayoutParams(this.getDimenPixelSize("x220"), this.getDimenPixelSize("x308"));

            } else {
                return;
            }
        } else if (this.isChineseLocale()) {
            layoutParams = new RelativeLayout.LayoutParams(this.getDimenPixelSize("x260"), this.getDimenPixelSize("x309"));

        } else {
            layoutParams = new RelativeLayout.LayoutParams(this.getDimenPixelSize("x260"), this.getDimenPixelSize("x272"));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = getDimenPixelSize("y80");
            shootSkillsImage.setLayoutParams(layoutParams);
            return;
        }
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = getDimenPixelSize("y75");
        shootSkillsImage.setLayoutParams(layoutParams);
    }

    public void onAboutClickListener(View view) {
        navigateTo("/com/rallarex/passportreader/AboutActivity");
    }

    /**
     * The default is created only when DocTypeDao holds no entry at all. Once any entry exists,
     * the stored choices are left alone and the camera route opens directly.
     */
    public void onCameraClickListener(View view) {
        documentList = DocTypeDao.queryAll();
        if (documentList.size() <= 0) {
            // No document type stored yet: pick a default based on the app package
            DocType mainType = null;
            int documentId;
            if (getPackageName().equals("com.wintone.passport") || getPackageName().equals("com.rallarex.passport") || getPackageName().equals("com.wintone.idcard.free")) {
                mainType = new DocType();
                mainType.setName(this.getString(getStringRes("passport")));
                documentId = 13;
            } else if (getPackageName().equals("com.wintone.drivinglicense") || getPackageName().equals("com.rallarex.drivinglicense")) {
                mainType = new DocType();
                mainType.setName(this.getString(getStringRes("china_driving_license")));
                documentId = 6;
            } else {
                mainType = new DocType();
                mainType.setName(this.getString(getStringRes("ID_card_01")));
                documentId = 2;
            }
            mainType.setType(documentId);
            mainType.setSelected(true);
            SharedPrefs.putInt(getApplicationContext(), "nMainID", documentId);
            DocTypeDao.insert(mainType);
        }
        navigateTo("/com/rallarex/passportreader/CameraActivity");
    }

    /**
     * Returns true for every key, so no key reaches default handling here, and only a non-repeated
     * back press acts. Example: back at 0 s shows the again_exit toast, and back at 1.5 s finishes
     * and calls System.exit(0). Back at 2.5 s only shows the toast again, because the flag has
     * already been cleared.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (!exitPending) {
                exitPending = true;
                Toast.makeText(
                        this.getBaseContext(),
                        getString(getResources().getIdentifier(
                                ("again_exit"), "string",
                                getPackageName())),
                        Toast.LENGTH_SHORT).show();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                };
                exitTimer.schedule(task, 2000);
            } else {
                finish();
                System.exit(0);
            }
        }
        return true;
    }

    public void onSetClickListener(View view) {
        navigateTo("/com/rallarex/passportreader/SetActivity");
    }
}
