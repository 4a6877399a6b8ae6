/*
 * Sets up process-wide state when the app starts. It publishes itself as the static instance,
 * initialises the utility and xUtils libraries and loads the app settings into a fresh
 * MyConstants.GlobalSet. It then records the package version, creates the app's directories and
 * finally applies the configured locale to the application resources.
 */
package com.galtarex.fobd;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.blankj.utilcode.util.Utils;
import com.galtarex.fobd.utils.MyFileUtils;

import org.xutils.x;

import java.util.Locale;

public class MyApplication extends Application {
    /**
     * Null until onCreate runs; it is assigned before anything else so getInstance works for code
     * that runs later.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        x.Ext.init(this);
        MyConstants.globalSet = new MyConstants.GlobalSet();
        MyConstants.globalSet.loadAppSet();
        try {
            // If the app's own package cannot be found, the version fields keep their prior
            // values.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            MyConstants.APP_VERSION = info.versionName;
            MyConstants.APP_VERCODE = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MyFileUtils.initDirs();
        forceLocale(MyConstants.getLocaleSet());
    }

    /**
     * Switches the application's resources to the given locale.
     */
    public void forceLocale(Locale locale) {
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
