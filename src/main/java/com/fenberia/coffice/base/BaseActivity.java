/*
 * Base activity that registers each instance with BaseAppManager from onCreate and removes it in
 * onDestroy, so the manager's list follows the live activities. Subclasses can opt into a status
 * bar with dark icons through setupImmersiveStatusBar. They can also turn a runtime permission
 * string into a readable label from string resources, for example when telling the user which
 * permission is missing.
 */
package com.fenberia.coffice.base;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenberia.coffice.R;
import com.fenberia.coffice.tools.BaseAppManager;
import com.fenberia.coffice.tools.Logger;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Description: 基类
 */
@SuppressWarnings("unused")
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate; the matching removal in onDestroy keeps the manager
        // from holding finished activities.
        BaseAppManager.getInstance().addActivity(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseAppManager.getInstance().removeActivity(this);
    }

    /**
     * 设置沉浸式状态栏
     */
    protected void setupImmersiveStatusBar() {
        // The log records whether the device can draw dark status-bar text;
        // statusBarDarkFont(true) is requested either way.
        Logger.i(TAG, "是否支持切换状态栏: " + ImmersionBar.isSupportStatusBarDarkFont());
        ImmersionBar.with(this)
                //状态栏颜色受系统状态限制,需要开发人员根据是否支持状态栏变色来设置
                .statusBarDarkFont(true)
                .init();
    }

    /**
     * 将权限名称转换为中文
     *
     * @param context    自身
     * @param permission 权限
     * @return 根据权限获取的权限名称
     */
    protected String getPermissionName(Context context, String permission) {
        // Several permissions share one label: both location permissions give the location label,
        // both storage ones the storage label, and the call-related set the phone label.
        // permission must not be null, since equals is called on it.
        if (permission.equals(Manifest.permission.CAMERA)) {
            return context.getString(R.string.permission_camera_label);
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return context.getString(R.string.permission_location_label);
        } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return context.getString(R.string.permission_storage_label);
        } else if (permission.equals(Manifest.permission.READ_PHONE_STATE) || permission.equals(Manifest.permission.CALL_PHONE) || permission.equals(Manifest.permission.READ_CALL_LOG) || permission.equals(Manifest.permission.WRITE_CALL_LOG) || permission.equals(Manifest.permission.ADD_VOICEMAIL) || permission.equals(Manifest.permission.USE_SIP) || permission.equals(Manifest.permission.PROCESS_OUTGOING_CALLS)) {
            return context.getString(R.string.permission_phone_label);
        } else if (permission.equals(Manifest.permission.READ_CALENDAR) || permission.equals(Manifest.permission.WRITE_CALENDAR)) {
            return context.getString(R.string.permission_calendar_label);
        } else if (permission.equals(Manifest.permission.READ_CONTACTS) || permission.equals(Manifest.permission.WRITE_CONTACTS) || permission.equals(Manifest.permission.GET_ACCOUNTS)) {
            return context.getString(R.string.permission_contacts_label);
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            return context.getString(R.string.permission_microphone_label);
        } else if (permission.equals(Manifest.permission.BODY_SENSORS)) {
            return context.getString(R.string.permission_sensors_label);
        } else if (permission.equals(Manifest.permission.SEND_SMS) || permission.equals(Manifest.permission.RECEIVE_SMS) || permission.equals(Manifest.permission.READ_SMS) || permission.equals(Manifest.permission.RECEIVE_WAP_PUSH) || permission.equals(Manifest.permission.RECEIVE_MMS)) {
            return context.getString(R.string.permission_sms_label);
        }
        // Any permission not matched above, such as INTERNET, yields an empty string rather than
        // null, so callers can concatenate the result directly.
        return "";
    }


}
