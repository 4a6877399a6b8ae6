/*
 * Adds a pop-up dialog helper and a runtime-permission workflow to each screen derived from this
 * class. popWindow launches PopWindowActivity for a result, and startActivityForResult drops the
 * transition animation for that launch. onActivityResult then hands the chosen button to the
 * single stored PopWindowClick. requestPermission records the request code and either reports
 * success at once or asks the system for the missing permissions. onRequestPermissionsResult then
 * calls the permissionSuccess or permissionFail hook, followed by any listener registered for that
 * code. Static helpers close the pop-up by local broadcast and check whether a location provider
 * is on.
 */
package com.galtarex.fobd.projectcommon.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.galtarex.fobd.MyApplication;
import com.galtarex.fobd.base.MyBaseActivity;
import com.galtarex.fobd.projectcommon.uilib.PopWindowActivity;

import java.util.ArrayList;
import java.util.List;

public class FOBDBaseActivity extends MyBaseActivity {

    /**
     * Listeners keyed by request code; each entry is removed the first time its code is reported,
     * so a listener fires at most once.
     */
    private SparseArrayCompat<PermissionListener> permissionListenerList = new SparseArrayCompat<PermissionListener>();

    //当前运行时权限申请的请求码
    private int REQUEST_CODE_PERMISSION = 0x99;

    /**
     * Receives the integer PARAM_RESULT returned by the pop-up, or 0 when that extra is absent.
     */
    public interface PopWindowClick{
        public void buttonClicked(int button);
    }

    /**
     * One slot shared by all pop-ups: a later popWindow with a listener replaces it, and the plain
     * popWindow leaves it unchanged. It is not cleared after a result, so later pop-up results
     * also reach it.
     */
    private PopWindowClick mPopWindowClick;

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        if (intent.getComponent() != null
                && TextUtils.equals(intent.getComponent().getClassName(), PopWindowActivity.class.getName())) {
            // Must follow the super call, because overridePendingTransition affects the transition
            // just started; here the pop-up appears with no animation.
            overridePendingTransition(0, 0);
        }
    }

    public void popWindow(String title, String mes, String buttons){
        PopWindowActivity.popWindow(this, title, mes, buttons);
    }

    public void popWindow(String title, String mes, String buttons, PopWindowClick listener){
        PopWindowActivity.popWindow(this, title, mes, buttons);
        mPopWindowClick = listener;
    }

    /**
     * Static and built on the application context, so it can be called without an activity. Any
     * receiver registered with LocalBroadcastManager for action POP_WINDOW gets ctrl_msg
     * CLOSE_WINDOW.
     */
    public static void closePopWindow(){
        Intent intent = new Intent();
        intent.setAction("POP_WINDOW");
        intent.putExtra("ctrl_msg", "CLOSE_WINDOW");

        LocalBroadcastManager
                .getInstance(MyApplication.getInstance().getApplicationContext())
                .sendBroadcast(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code ACTIVITY_SN is treated as a pop-window result, and the result extra defaults
        // to 0 when absent. Other launches for result should avoid that code.
        if (requestCode == PopWindowActivity.ACTIVITY_SN) {
            int result = data.getIntExtra(PopWindowActivity.PARAM_RESULT, 0);
            if(mPopWindowClick != null){
                mPopWindowClick.buttonClicked(result);
            }
        }
    }

    //运行时权限
    /*************************************** 请求权限与检查权限 **************************************/
    /**
     * @param permissions 需要申请的权限
     * @param requestCode 此次权限申请的请求码
     */
    public void requestPermission(String[] permissions, int requestCode){
        // Overwritten by every call, so only the newest request's result is acted on in
        // onRequestPermissionsResult. Results under older codes reach only the superclass.
        REQUEST_CODE_PERMISSION = requestCode;
        // When everything is already granted, no system dialog appears and the hook and listener
        // run immediately, inside this call.
        if(checkPermissions(permissions)){
            permissionSuccess(REQUEST_CODE_PERMISSION);
            callPermissionListener(requestCode,true);
        }else {
            List<String> needPermissions = getDeniedPermissions(permissions);
            ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]), REQUEST_CODE_PERMISSION);
        }
    }

    /**
     * 检测所有的权限是否都已授权
     */
    public boolean checkPermissions(String[] permissions) {
        // Before API 23 permissions are granted at install time, so there is nothing to check; an
        // empty array also returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this , permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            // A permission is included if it is not granted, or if the system reports that a
            // rationale should be shown for it.
            if (ContextCompat.checkSelfPermission(this,
                    permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(
                            this, permission)) {
                needRequestPermissionList.add(permission);
            }
        }

        return needRequestPermissionList;
    }
    /*************************************** 权限请求结果回调 **************************************/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (verifyPermissions(grantResults)) {
                // In both branches the subclass hook runs before the per-code listener.
                permissionSuccess(REQUEST_CODE_PERMISSION);
                callPermissionListener(requestCode,true);
            } else {
                permissionFail(REQUEST_CODE_PERMISSION);
                callPermissionListener(requestCode,false);
                showTipsDialog();
            }
        }
    }

    /**
     * 验证所有权限集是否都授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Every entry must be PERMISSION_GRANTED, so an empty grantResults array counts as
        // granted.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void showTipsDialog() {
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // Opens this app's system details page, addressed by a package: URI built from the running
        // package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        startActivity(intent);
    }

    //监听器
    public interface PermissionListener{
        void onPermissionResult(int requestCode, boolean granted);
    }

    /**
     * Registers the listener before requesting, so the immediate-success path in requestPermission
     * can already find it. An existing listener for the same code is replaced.
     */
    public void requestPermission(String[] permissions, int requestCode,PermissionListener listener){
        permissionListenerList.put(requestCode,listener);
        requestPermission(permissions, requestCode);
    }

    private void callPermissionListener(int requestCode,boolean granted){
        PermissionListener listener = permissionListenerList.get(requestCode);
        // Removed before the callback runs, so a listener that registers again for the same code
        // from inside onPermissionResult keeps its new entry.
        permissionListenerList.remove(requestCode);
        if(listener != null){
            listener.onPermissionResult(requestCode,granted);
        }
    }

    /**
     * Empty hook for subclasses, called with the request code when every requested permission is
     * granted.
     */
    public void permissionSuccess(int requestCode){

    }

    /**
     * Empty hook for subclasses, called when any permission in the request is denied.
     */
    public void permissionFail(int requestCode){

    }

    public static boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // True when either the network or the GPS provider is enabled; with both off it returns
        // false.
        return networkProvider || gpsProvider;
    }

    protected void setLocationService(int requestCode) {
        //跳转GPS设置界面
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The settings screen's return arrives in onActivityResult under the given requestCode.
        startActivityForResult(intent, requestCode);
    }

}
