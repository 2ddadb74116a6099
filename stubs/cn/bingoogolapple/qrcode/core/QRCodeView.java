/*
 * Stand-in for the BGA QR code library's QRCodeView (cn.bingoogolapple.qrcode, not served): a
 * scanning view over android.hardware.Camera. startCamera opens the back camera and previews it
 * in a SurfaceView child; while spotting, preview frames are decoded on a background thread by
 * processData (the subclass's), and a found code goes to the Delegate on the main thread; a frame
 * whose decode fails counts as one without a code.
 * decodeQRCode(path) decodes an image file through processBitmapData and always reports (null
 * when no code was found).
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    protected Camera mCamera;

    private final SurfaceView surfaceView;
    private final View scanBoxView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private Delegate delegate;
    private boolean surfaceReady;
    private boolean spotting;
    private boolean decoding;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 扫描框
        GradientDrawable box = new GradientDrawable();
        box.setStroke((int) (2 * getResources().getDisplayMetrics().density), Color.WHITE);
        scanBoxView = new View(context);
        scanBoxView.setBackground(box);
        scanBoxView.setVisibility(GONE);
        int size = (int) (220 * getResources().getDisplayMetrics().density);
        addView(scanBoxView, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Opens the back camera and previews it; onScanQRCodeOpenCameraError when there is none. */
    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    mCamera = Camera.open(id);
                } catch (RuntimeException e) {
                    break;
                }
                mCamera.setDisplayOrientation(displayOrientation(info));
                if (spotting) {
                    mCamera.setPreviewCallback(this);
                }
                if (surfaceReady) {
                    startPreview();
                }
                return;
            }
        }
        if (delegate != null) {
            delegate.onScanQRCodeOpenCameraError();
        }
    }

    public void stopCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Shows the scan box and decodes the preview frames. */
    public void startSpotAndShowRect() {
        scanBoxView.setVisibility(VISIBLE);
        spotting = true;
        if (mCamera != null) {
            mCamera.setPreviewCallback(this);
        }
    }

    public void stopSpot() {
        spotting = false;
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
        }
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /** Decodes the image file at path; the Delegate hears its text, or null when it holds no code. */
    public void decodeQRCode(String path) {
        decoder.execute(() -> {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            ScanResult result = bitmap == null ? null : processBitmapData(bitmap);
            mainHandler.post(() -> {
                if (delegate != null) {
                    delegate.onScanQRCodeSuccess(result == null ? null : result.result);
                }
            });
        });
    }

    public void onDestroy() {
        stopCamera();
        decoder.shutdownNow();
        delegate = null;
    }

    /** Decodes one NV21 preview frame; null or an empty result when it holds no code. */
    protected abstract ScanResult processData(byte[] data, int width, int height, boolean isRetry);

    /** Decodes a bitmap; null or an empty result when it holds no code. */
    protected abstract ScanResult processBitmapData(Bitmap bitmap);

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!spotting || decoding || data == null) {
            return;
        }
        decoding = true;
        Camera.Size size = camera.getParameters().getPreviewSize();
        decoder.execute(() -> {
            ScanResult decoded;
            try {
                decoded = processData(data, size.width, size.height, false);
            } catch (RuntimeException e) {
                // a frame that fails to decode holds no code: go on to the next one
                decoded = null;
            }
            ScanResult result = decoded;
            mainHandler.post(() -> {
                decoding = false;
                if (spotting && delegate != null && result != null
                        && result.result != null && !result.result.isEmpty()) {
                    delegate.onScanQRCodeSuccess(result.result);
                }
            });
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(surfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            stopCamera();
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    private void setFlashMode(String mode) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    /** The preview rotation that shows the camera upright on the current screen rotation. */
    private int displayOrientation(Camera.CameraInfo info) {
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90
                : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        return (info.orientation - degrees + 360) % 360;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
