/*
 * Supplies the shared setup for the app's screens. onCreate hides the soft keyboard, removes the
 * title, sets the subclass's layout from getLayoutId and then calls the initData hook, so
 * subclasses bind views in initData after the content exists. The resource helpers look up ids by
 * name in the running package, so one code base can serve several package names. Other helpers
 * report display size, brand and locale, navigate with ARouter while finishing the current screen,
 * and report pause and resume to the analytics agent.
 */
package com.rallarex.passportreader.activtiy;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rallarex.passportreader.bean.ScreenSize;
import com.umeng.analytics.MobclickAgent;

/**
 * 说明: 所有Activity的基类，抽象了Activity的一些通用的方法
 * <p>
 */
@Route(path = "/com/rallarex/passportreader/BaseActivity")
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Subclasses return a layout resource id, which onCreate passes to setContentView.
     */
    @LayoutRes
    protected   abstract int getLayoutId();

    /**
     * Empty hook called from onCreate after setContentView, so overrides can look up views.
     */
    public void initData() {

    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in this package, so
     * these helpers give 0 instead of throwing.
     */
    public int getAnimRes(String animName) {
        return getResources().getIdentifier(animName, "anim", getPackageName());
    }

    public int getDimenRes(String dimenName) {
        return getResources().getIdentifier(dimenName, "dimen", getPackageName());
    }

    public int getStringRes(String strName) {
        return  getResources().getIdentifier(strName, "string", getPackageName());
    }

    public int getIdRes(String idName) {
        return getResources().getIdentifier(idName, "id", getPackageName());
    }

    public int getLayoutRes(String layoutName) {
        return getResources().getIdentifier(layoutName, "layout", getPackageName());
    }

    public int getMipmapRes(String mipmapName) {
        return getResources().getIdentifier(mipmapName, "mipmap", getPackageName());
    }

    public ScreenSize getScreenInfo() {
        ScreenSize screenSize = new ScreenSize();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        //获取屏幕的大小
        int width = 0;
        int height = 0;
        // API 17 and up uses getRealSize, which counts system bars. API 13 to 16 uses getSize,
        // which leaves them out, and older devices use the deprecated getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(point);
            } else {
                display.getSize(point);
            }
            width = point.x;
            height = point.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
        screenSize.setWidth(width);
        screenSize.setHeight(height);
        return screenSize;
    }

    /**
     * Only these four package names count as the new brand. Packages such as com.rallarex.idcard1
     * and com.rallarex.idcard.free do not.
     */
    public boolean isNewBrandPackage() {
        if (getApplication().getPackageName().equals("com.rallarex.passportreader")
                || getApplication().getPackageName().equals("com.rallarex.idcard")
                || getApplication().getPackageName().equals("com.rallarex.passport")
                || getApplication().getPackageName().equals("com.rallarex.drivinglicense")) {
            return true;
        }
        return false;
    }

    /**
     * Opens the target route with fade transitions and finishes this activity. The
     * overridePendingTransition call then applies the named welcome animations to the switch.
     */
    public void navigateTo(String targetActivity) {
        ARouter.getInstance().build(targetActivity).withTransition(android.R.anim.fade_in, android.R.anim.fade_out).navigation();
        finish();
        overridePendingTransition(getAnimRes("welcome_in"), getAnimRes("welcome_out"));
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView. initData runs last so subclasses
        // can find views.
        super.onCreate(savedInstanceState);
        //设置软键盘不自动弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Translucent navigation is set only on API 19 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        //去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //需要显示视图
        setContentView(getLayoutId());
        //初始化数据
        initData();
    }

    /**
     * Needs both language zh and country CN, so zh-TW, or zh with no country, returns false and
     * gives the non-Chinese list layout.
     */
    public boolean isChineseLocale() {
        if (getResources().getConfiguration().locale.getLanguage().equals("zh") && getResources().getConfiguration().locale.getCountry().equals("CN")) {
            return true;
        }
        return false;
    }

    /**
     * For an unknown name getDimenRes returns 0, and getDimensionPixelSize then throws
     * Resources.NotFoundException.
     */
    public int getDimenPixelSize(String dimenName) {
        return getResources().getDimensionPixelSize(getDimenRes(dimenName));
    }

    /**
     * Subclasses that keep these super calls report each pause and resume to the analytics agent
     * in pairs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
