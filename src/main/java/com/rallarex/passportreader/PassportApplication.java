package com.rallarex.passportreader;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rallarex.passportreader.greendao.dao.DocTypeDao;

/**
 * The app's start: the router and the document-type store are ready before any screen opens.
 */
public class PassportApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ARouter.init(this);
        DocTypeDao.init(this);
    }
}
