/*
 * Serves as the common base for the app's screens, adding optional EventBus registration, a chain
 * of back-key listeners and a language override. A subclass that sets enableEventBus before
 * onCreate runs is registered there and unregistered in onDestroy, keeping the two calls paired.
 * onBackPressed asks the listeners in list order and falls through to the default behaviour only
 * when none consumes the key. On Android 7.0 and later the base context is replaced by one using
 * the locale from MyConstants, so the saved settings must be loaded before any activity is
 * created.
 */
package com.galtarex.fobd.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.v7.app.AppCompatActivity;

import com.galtarex.fobd.MyConstants;
import com.galtarex.fobd.utils.EventBusUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class MyBaseActivity extends AppCompatActivity {

    //Activity visible
    protected boolean isActivityShowing = false;
    //EventBus registration switch
    protected boolean enableEventBus = false;
    //set once the activity is finishing
    private boolean isFinishedFlag = false;
    private ArrayList<OnKeyBackListener> onKeyBackListeners;
    public Context mContext;
    /**
     * Set in onCreate and read by onBackPressed to ignore the back key for a short time after
     * creation.
     */
    private long onCreateTimeStamp;

    //whether finish has been requested for this activity
    public boolean isFinishedFlag() {
        return isFinishedFlag;
    }

    public MyBaseActivity() {
        mContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateTimeStamp = System.currentTimeMillis();
        if (enableEventBus) {
            EventBusUtils.SafeRegisterEventBus(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration in onCreate; clearing
        // the list makes any later onBackPressed skip the listener loop.
        if (enableEventBus) {
            EventBusUtils.SafeUnregisterEventBus(this);
        }
        onKeyBackListeners = null;
        super.onDestroy();
    }

    @Override
    public void finish() {
        isFinishedFlag = true;
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // A back press less than 500 ms after onCreate is dropped, for example one arriving 200 ms
        // in; the greater-than-zero test lets the key through when the difference is zero or
        // negative, as after the clock moves backwards.
        if (System.currentTimeMillis() - onCreateTimeStamp < 500 && System.currentTimeMillis() - onCreateTimeStamp > 0) {
            return;
        }
        boolean isGrant = false;
        if (onKeyBackListeners != null) {
            // The first listener returning true stops the loop, so a listener inserted at position
            // 0 is asked before those added earlier.
            for (OnKeyBackListener onKeyBackListener : onKeyBackListeners) {
                if (onKeyBackListener.onKeyBack()) {
                    isGrant = true;
                    break;
                }
            }
        }
        if (!isGrant) {
            // Set before the default handling runs, so the flag is already true while the activity
            // closes.
            isFinishedFlag = true;
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This tracks window focus, not visibility: a dialog or another window taking focus sets
        // it to false even while the activity is still on screen.
        if (hasFocus){
            isActivityShowing = true;
        }else {
            isActivityShowing = false;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Adds a back key listener to this activity
     *
     * @param onKeyBackListener listener for KEYCODE_BACK, returns true to consume it
     */
    public void addOnKeyBackListener(OnKeyBackListener onKeyBackListener) {
        // The list is created on first use and duplicates, by equals, are ignored, so adding the
        // same listener twice keeps one entry in its first place.
        if (onKeyBackListeners == null) {
            onKeyBackListeners = new ArrayList<>();
        }
        if (!onKeyBackListeners.contains(onKeyBackListener)) {
            onKeyBackListeners.add(onKeyBackListener);
        }
    }

    public void addOnKeyBackListener(OnKeyBackListener onKeyBackListener, int position) {
        if (onKeyBackListeners == null) {
            onKeyBackListeners = new ArrayList<>();
        }
        if (!onKeyBackListeners.contains(onKeyBackListener)) {
            // ArrayList.add throws IndexOutOfBoundsException unless position is between 0 and the
            // current size; position 0 makes this listener the first one asked.
            onKeyBackListeners.add(position, onKeyBackListener);
        }
    }

    /**
     * Removes a back key listener from this activity
     *
     * @param onKeyBackListener the KEYCODE_BACK listener to remove
     */
    public void removeOnKeyBackListener(OnKeyBackListener onKeyBackListener) {
        if (onKeyBackListeners != null && onKeyBackListeners.contains(onKeyBackListener)) {
            onKeyBackListeners.remove(onKeyBackListener);
        }
    }

    /**
     * Back key listener; return true to consume the back key
     */
    public interface OnKeyBackListener {
        boolean onKeyBack();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //适配7.0及以上系统的语言切换
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The wrapped context has to be passed to super.attachBaseContext because resources
            // are resolved from it; on older versions the base context is used unchanged.
            super.attachBaseContext(wrapContext(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    //适配7.0及以上系统的语言切换
    @TargetApi(Build.VERSION_CODES.N)
    public static Context wrapContext(Context context) {
        Resources resources = context.getResources();
        Locale locale = MyConstants.getLocaleSet();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        LocaleList localeList = new LocaleList(locale);
        // This sets the default locale list for the whole process, not only this activity, so
        // other code reading the default sees the app language.
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        return context.createConfigurationContext(configuration);
    }

    //returns this activity
    protected MyBaseActivity getActivity() {
        return this;
    }
}
