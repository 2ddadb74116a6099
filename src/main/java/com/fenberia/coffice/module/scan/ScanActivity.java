/*
 * Scans a QR code either live from the camera or from an image picked in the gallery. A non-empty
 * result goes back to the caller through setResult under Config.EXTRA_SCAN_RESULT, and then the
 * screen finishes. The camera follows onStart and onStop, while isFlashlightOpened keeps the light
 * state across those restarts and, through the saved bundle, across recreation. startCameraScan is
 * cleared while a picked image is decoded and set again when that decode finds nothing, so live
 * detection resumes. Gallery access first asks for storage permission. If the user has blocked the
 * prompt, it offers a dialog that opens the app's system settings.
 */
package com.fenberia.coffice.module.scan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.fenberia.coffice.R;
import com.fenberia.coffice.base.BaseActivity;
import com.fenberia.coffice.config.Config;
import com.fenberia.coffice.dialog.AlertDialog;
import com.fenberia.coffice.tools.FileUtils;
import com.fenberia.coffice.tools.Logger;
import com.fenberia.coffice.tools.Toaster;
import com.fenberia.coffice.view.CofficeQRCodeView;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate, View.OnClickListener {

    private static final String TAG = "ScanActivity";

    private static final String KEY_FLASHLIGHT_OPENED = "flashlight_opened";
    /**
     * The two request codes differ so gallery results and permission answers reach separate
     * handlers.
     */
    private static final int REQUEST_CODE_GALLERY = 100;
    private static final int REQUEST_CODE_PERMISSION_GALLERY = 202;

    private CofficeQRCodeView mQrCodeView;
    private ImageView mFlashlightView;

    // 是否正在使用相机扫码
    private boolean startCameraScan = true;
    /**
     * This field is the one record of the light state, and the icon, onStart and the saved bundle
     * all read it.
     */
    private boolean isFlashlightOpened;

    /**
     * @return intent
     */
    public static Intent makeIntent(Context context) {
        return new Intent(context, ScanActivity.class);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);

        mQrCodeView = findViewById(R.id.qrcodeview);
        mFlashlightView = findViewById(R.id.iv_scan_flashlight);
        mQrCodeView.setDelegate(this);

        findViewById(R.id.ll_toolbar_start).setOnClickListener(this);
        findViewById(R.id.iv_scan_gallery).setOnClickListener(this);
        findViewById(R.id.iv_scan_flashlight).setOnClickListener(this);

        // A fresh start forces the light off and shows the closed icon, while a recreation
        // restores the saved value. The light itself is reapplied in onStart once the camera is
        // open.
        if (savedInstanceState == null) {
            setFlashlightOpened(false);
        } else {
            setFlashlightOpened(savedInstanceState.getBoolean(KEY_FLASHLIGHT_OPENED));
        }
        // Tapping the preview asks the camera to refocus.
        mQrCodeView.setOnClickListener(view -> mQrCodeView.autoFocus());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera opens on every onStart and is released in onStop, which also turns the light
        // off; a light that was on is opened again. Detection resumes only if no gallery decode is
        // pending.
        mQrCodeView.startCamera();
        setFlashlightOpened(isFlashlightOpened);

        if (startCameraScan) {
            mQrCodeView.startSpotAndShowRect(); // 显示扫描框，并开始扫描
        }
    }

    @Override
    protected void onStop() {
        // Pairs with startCamera in onStart, so the camera is held only while the screen is
        // visible.
        mQrCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Lets the scanning view release its resources as the activity goes away.
        mQrCodeView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag means a rotation keeps the light on if it was on.
        outState.putBoolean(KEY_FLASHLIGHT_OPENED, isFlashlightOpened);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or any result without an Intent is ignored, so scanning simply
        // carries on.
        if (data == null) {
            return;
        }

        // Only a successful gallery pick is handled, and other request codes fall through
        // silently.
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == RESULT_OK) {
            Uri uri = data.getData();

            if (uri == null) {

                Toaster.show(R.string.scan_file_not_found);
            } else {

                // If FileUtils.getPath cannot map the Uri to a file path, the user sees the same
                // not-found toast as for a missing Uri.
                String path = FileUtils.getPath(this, uri);
                if (path == null) {
                    Toaster.show(R.string.scan_file_not_found);
                } else {
                    // Clearing the flag keeps a later onStart from restarting live detection while
                    // the file is decoded. stopSpot halts any live detection already running.
                    startCameraScan = false;
                    mQrCodeView.stopSpot(); // 停止扫描
                    // The decoded text comes back through onScanQRCodeSuccess, the same callback
                    // the camera uses.
                    mQrCodeView.decodeQRCode(path);
                }
            }
        }
    }

    /**
     * 震动提示
     */
    private void vibrate() {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // An empty result shows a no-code toast. If it came from a gallery decode (flag false),
        // live scanning is switched back on first. For example, picking a photo with no code
        // returns "", which sets the flag true, restarts the scan frame and then toasts.
        if (TextUtils.isEmpty(result)) {
            if (!startCameraScan) {
                startCameraScan = true;
                mQrCodeView.startSpotAndShowRect();
            }
            Toaster.show(R.string.toast_no_qr_code);
        } else {
            Logger.d(TAG, "scan result:" + result);
            vibrate();
            // Detection stops before finishing so no second result is delivered.
            mQrCodeView.stopSpot();
            // 成功扫描
            Intent data = new Intent();
            data.putExtra(Config.EXTRA_SCAN_RESULT, result);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        Logger.d(TAG, "onCameraAmbientBrightnessChanged: isDark=" + isDark);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Logger.d(TAG, "onScanQRCodeOpenCameraError: ");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_toolbar_start:
                // The toolbar's start button reports a cancel to the caller.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.iv_scan_flashlight:
                toggleFlashlight();
                break;
            case R.id.iv_scan_gallery:
                requestGalleryPermission();
                break;
            default:
                break;
        }
    }

    /**
     * 切换闪光灯
     */
    private void toggleFlashlight() {
        setFlashlightOpened(!isFlashlightOpened);
    }

    /**
     * 设置闪光灯
     */
    private void setFlashlightOpened(boolean isFlashlightOpened) {
        // The field is set before the camera call so the icon, onStart and the saved bundle all
        // agree with this request.
        this.isFlashlightOpened = isFlashlightOpened;

        if (isFlashlightOpened) {
            mQrCodeView.openFlashlight(); // 打开闪光灯
            mFlashlightView.setImageResource(R.drawable.ic_flashlight_opened);
        } else {
            mQrCodeView.closeFlashlight(); // 关闭闪光灯
            mFlashlightView.setImageResource(R.drawable.ic_flashlight_closed);
        }
    }

    /**
     * 申请权限
     */
    private void requestGalleryPermission() {
        // 二维码图片识别
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // On Android 6.0 and above, a missing storage permission is requested first. The
            // answer arrives in onRequestPermissionsResult under request code 202, and on older
            // versions the gallery opens directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    , REQUEST_CODE_PERMISSION_GALLERY);
        } else {
            openGallery();
        }
    }

    private void openGallery() {
        // The picked image returns to onActivityResult under request code 100.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_CODE_PERMISSION_GALLERY == requestCode) {
            // The permission is checked again here rather than reading grantResults. If it is
            // granted, the gallery opens. If it is denied and no rationale should be shown, the
            // user has asked not to be prompted again, so the settings dialog appears. Any other
            // denial just shows a toast.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                // 已授权，直接打开
                openGallery();
            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    && (!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                // 不再提示权限时的展示对话框
                openForbiddenPermission(v -> Toaster.show(R.string.scan_permission_denied_gallery));
            } else {
                // 用户拒绝授权
                Toaster.show(R.string.scan_permission_denied_gallery);
            }
        }
    }

    /**
     * 引导用户到系统设置中开启权限
     */
    private void openForbiddenPermission(View.OnClickListener listener) {
        String setStr = getString(R.string.setting_label);
        String cancelStr = getString(R.string.cancel_label);
        String title = getString(R.string.open_permission_storage_title);
        String message = getString(R.string.open_permission_storage_message);
        // The dialog offers a settings button and a cancel button, using the storage-permission
        // title and message.
        AlertDialog dialog = new AlertDialog(this, title, message, setStr, cancelStr);
        dialog.setOnButtonClickListener((which) -> {
            if (which == AlertDialog.PRIMARY) {
                // 用户选择去设置界面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package:" Uri with this app's name makes the settings screen open this app's
                // details page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } else {
                // The listener receives a null view, so any listener passed in must not use it.
                // The one passed in above only shows a toast.
                listener.onClick(null);
            }
        });
        dialog.show();
    }
}
