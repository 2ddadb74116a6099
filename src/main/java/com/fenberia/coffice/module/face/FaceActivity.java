/*
 * Captures one face photo with the front camera and hands it back through the result listener held
 * by FaceManager. The camera is opened when the preview surface is created and released when the
 * surface or the activity is destroyed. startPreview applies the preview and picture sizes that
 * cameraParametersSetUp picks for the MEDIUM tier. The shutter button focuses and takes a picture,
 * and onPictureTaken rotates and mirrors the JPEG, then swaps the preview layout for the result
 * layout. The user then confirms, which sends the encoded photo and finishes, or cancels, which
 * drops the photo and restarts the preview.
 */
package com.fenberia.coffice.module.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberia.coffice.R;
import com.fenberia.coffice.base.BaseActivity;
import com.fenberia.coffice.tools.BitmapUtils;
import com.fenberia.coffice.tools.CameraUtils;
import com.fenberia.coffice.tools.ObjectUtils;
import com.fenberia.coffice.view.FaceSurfaceView;

import java.io.IOException;
import java.util.List;

public class FaceActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener, Camera.AutoFocusCallback, Camera.PictureCallback {
    /**
     * Preview size picked in cameraParametersSetUp; it stays 0 until a size list yields one.
     */
    private int preWidth;
    private int preHeight;
    /**
     * Picture size copied from the tier chosen by cameraSize.
     */
    private int pictureWidth;
    private int pictureHeight;
    /**
     * Picture size tiers, filled by cameraParametersSetUp and never reset afterwards.
     */
    private Camera.Size high;
    private Camera.Size medium;
    private Camera.Size low;
    /**
     * 当前屏幕的宽高
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Index of the opened camera, read by getPreviewRotateDegree; it stays 0 when only one camera
     * exists.
     */
    private int cameraId;
    /**
     * Created on the first shutter and released in onDestroy.
     */
    private ToneGenerator toneGenerator;
    /**
     * Selects both the picture tier and the preview height band; nothing here changes it from
     * MEDIUM.
     */
    private CameraSize cameraSize = CameraSize.MEDIUM;

    private FaceSurfaceView svFace;
    private ConstraintLayout clFace, clResult;
    private ImageButton btnTakePhoto;
    private ImageView imgFrame, imgResult;
    private TextView txtTitle;
    /**
     * Rotated and mirrored photo, held from onPictureTaken until confirm or cancel.
     */
    private Bitmap bitmapComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face);
        DisplayMetrics displayMetrics = getDisplayMetrics();
        surfaceWidth = displayMetrics.widthPixels;
        surfaceHeight = displayMetrics.heightPixels;
        svFace = findViewById(R.id.sv_face);
        clFace = findViewById(R.id.cl_face);
        clResult = findViewById(R.id.cl_result);
        btnTakePhoto = findViewById(R.id.btn_take_photo);
        imgFrame = findViewById(R.id.img_frame);
        imgResult = findViewById(R.id.img_result);
        txtTitle = findViewById(R.id.tv_toolbar_title);
        txtTitle.setText(R.string.face_verify_title);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_face_verify_frame);
        imgFrame.startAnimation(animation);
        setListener();
        // 255 maps to full brightness, 1.0, for this window only.
        setBrightness(255);
        // Only registers the surface callback; the camera itself opens in surfaceCreated.
        initCamera();
    }

    @Override
    protected void onDestroy() {
        // Both the camera and the beep generator may never have been created, which the null
        // checks allow for.
        releaseCamera();
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opening the camera here ties its lifetime to the surface, matching the release in
        // surfaceDestroyed.
        createCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_toolbar_start:
                finish();
                break;
            case R.id.btn_take_photo:
                takePhoto();
                break;
            case R.id.btn_cancel:
                cancel();
                break;
            case R.id.btn_ok:
                confirm();
                break;
        }
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {

    }

    @Override
    public void onAutoFocus(boolean b, Camera camera) {

    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The bytes arrive as JPEG because the parameters set that format.
        bitmapComplete = BitmapFactory.decodeByteArray(data, 0, data.length);

        Matrix matrix = new Matrix();
        //顺时间旋转，逆时针360减去
        matrix.setRotate(360 - getPreviewRotateDegree());
        //左右翻转照片
        matrix.postScale(-1, 1);
        // Example: with a preview degree of 90 the photo is rotated by 270 and then flipped left
        // to right; with 0 the rotation is a full 360 turn. The false argument turns off
        // filtering.
        bitmapComplete = Bitmap.createBitmap(bitmapComplete, 0, 0, bitmapComplete.getWidth(), bitmapComplete.getHeight(), matrix, false);

        clResult.setVisibility(View.VISIBLE);
        imgResult.setImageBitmap(bitmapComplete);
        // The preview stops after takePicture and stays stopped until cancel calls rePreview.
        clFace.setVisibility(View.GONE);
    }

    private void setListener() {
        btnTakePhoto.setOnClickListener(this);
        findViewById(R.id.ll_toolbar_start).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    private void initCamera() {
        holder = svFace.getHolder();
        // The push-buffers type is needed for camera preview on old platform versions and is
        // ignored on newer ones.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.setKeepScreenOn(true);
        holder.addCallback(this);
    }

    private void createCamera() {
        if (camera == null) {
            try {
                int cameraCount = Camera.getNumberOfCameras();
                // With one camera, that camera is opened whichever way it faces. With several,
                // only the first front-facing one is opened; if none faces front, camera stays
                // null and no preview starts.
                if (cameraCount == 1) {
                    camera = Camera.open(0);
                } else if (cameraCount > 1) {
                    //得到摄像头的信息
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    for (int i = 0; i < cameraCount; i++) {
                        //获取当前摄像头
                        Camera.getCameraInfo(i, cameraInfo);
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            cameraId = i;
                            camera = Camera.open(i);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // On failure any half-opened camera is released and nulled, so a later
                // surfaceCreated can try again.
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                return;
            }
        }
        if (camera != null) {
            startPreview();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clearing the callback first stops frames from arriving for a camera about to be
            // released; nulling the field lets createCamera open a new one.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    //开启预览
    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            // Registers this activity for preview frames, which onPreviewFrame ignores.
            camera.setPreviewCallback(this);

            Camera.Parameters parameters = camera.getParameters();
            // Sizes and focus mode must be set before startPreview; setParameters applies them in
            // one call.
            parameters = cameraParametersSetUp(parameters);
            camera.setParameters(parameters);

            camera.startPreview();
        } catch (IOException e) {

        }
    }

    private void rePreview() {
        try {
            // Restarts the preview after a capture with the parameters already set, without
            // choosing sizes again.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {

        }
    }

    //相机参数设置
    private Camera.Parameters cameraParametersSetUp(Camera.Parameters parameters) {
        List<Camera.Size> preSizeList = parameters.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();

        //预览
        List<Camera.Size> adapterPreSizeList = CameraUtils.getAdapterPreviewSize(preSizeList, surfaceWidth, surfaceHeight);
        if (!ObjectUtils.isEmpty(adapterPreSizeList)) {
            if (adapterPreSizeList.size() > 1) {
                for (Camera.Size size : adapterPreSizeList) {
                    if (cameraSize == CameraSize.HIGH) {
                        if (size.height > 900 && size.height < 1300) {
                            preWidth = size.width;
                            preHeight = size.height;
                            break;
                        }
                    } else {
                        if (size.height > 600 && size.height < 900) {
                            preWidth = size.width;
                            preHeight = size.height;
                            break;
                        }
                    }
                    preWidth = size.width;
                    preHeight = size.height;
                }
            } else {
                preWidth = adapterPreSizeList.get(0).width;
                preHeight = adapterPreSizeList.get(0).height;
            }
        }
        //照片
        List<Camera.Size> adapterPictureSizeList = CameraUtils.getAdapterPictureSize(pictureSizeList, surfaceWidth, surfaceHeight);
        if (!ObjectUtils.isEmpty(adapterPictureSizeList)) {
            //分为三个清晰度
            if (adapterPictureSizeList.size() == 1) {
                high = adapterPictureSizeList.get(0);
                medium = adapterPictureSizeList.get(0);
                low = adapterPictureSizeList.get(0);
            } else if (adapterPictureSizeList.size() == 2) {
                // With two sizes, the second serves as both medium and low; with three, each tier
                // takes its own index.
                high = adapterPictureSizeList.get(0);
                medium = adapterPictureSizeList.get(1);
                low = adapterPictureSizeList.get(1);
            } else if (adapterPictureSizeList.size() == 3) {
                high = adapterPictureSizeList.get(0);
                medium = adapterPictureSizeList.get(1);
                low = adapterPictureSizeList.get(2);
            } else if (adapterPictureSizeList.size() > 3) {
                // With more than three sizes, the first heights in (3000, 4000), (2000, 3000) and
                // (1000, 2000) fill high, medium and low. After the loop, an empty tier falls back;
                // medium to index (n+1)*0.5 truncated, e.g. 5 sizes give index 3.
                for (Camera.Size size : adapterPictureSizeList) {
                    if (size.height > 3000 && size.height < 4000) {
                        if (high == null) {
                            high = size;
                        }
                    } else if (size.height > 2000 && size.height < 3000) {
                        if (medium == null) {
                            medium = size;
                        }
                    } else if (size.height > 1000 && size.height < 2000) {
                        if (low == null) {
                            low = size;
                        }
                    }
                }
                // When no size falls in the high band, medium is reset to the second entry too,
                // even if the loop had set it.
                if (high == null) {
                    high = adapterPictureSizeList.get(0);
                    medium = adapterPictureSizeList.get(1);
                }
                if (medium == null) {
                    // Example: 4 sizes give (4+1)*0.5 = 2.5, truncated to index 2.
                    medium = adapterPictureSizeList.get((int) ((adapterPictureSizeList.size() + 1) * 0.5));
                }
                if (low == null) {
                    low = adapterPictureSizeList.get(adapterPictureSizeList.size() - 1);
                }
            }
            // Under MEDIUM, the picture size comes from medium.
            switch (cameraSize){
                case HIGH:
                    pictureWidth = high.width;
                    pictureHeight = high.height;
                    break;
                case MEDIUM:
                    pictureWidth = medium.width;
                    pictureHeight = medium.height;
                    break;
                case LOW:
                    pictureWidth = low.width;
                    pictureHeight = low.height;
                    break;
            }

            // Sizes are applied only when the picture list yielded candidates; otherwise the
            // camera keeps its current sizes.
            parameters.setPreviewSize(preWidth, preHeight);
            parameters.setPictureSize(pictureWidth, pictureHeight);

            // Passes the short side first and the long side second; for example, a 1280 x 720
            // preview gives resize(720, 1280).
            svFace.resize(preWidth < preHeight ? preWidth : preHeight, preWidth > preHeight ? preWidth : preHeight);
        }

        parameters.setPictureFormat(ImageFormat.JPEG);
        //设置自动连续对焦
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // The display orientation is set on the camera directly, not through the returned
        // parameters.
        camera.setDisplayOrientation(getPreviewRotateDegree());
        return parameters;
    }

    private int getPreviewRotateDegree() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The display rotation is turned into degrees and combined with the sensor orientation of
        // the camera at cameraId.
        int rotation = wm.getDefaultDisplay().getOrientation();
        int degree;
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
            default:
                degree = 0;
        }
        int result;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor at 270 on an unrotated display gives (270+0)%360 = 270, then
            // (360-270)%360 = 90. A back sensor at 90 on the same display gives (90-0+360)%360 =
            // 90.
            result = (cameraInfo.orientation + degree) % 360;
            //结果为360减去result
            result = (360 - result) % 360;
        } else {
            result = (cameraInfo.orientation - degree + 360) % 360;
        }
        return result;
    }

    //准备拍照
    private void startTakePicture() {
        if (camera != null) {
            //拍照前对焦
            Camera.Parameters parameters = camera.getParameters();
            // Switches to plain auto focus, when supported, before calling autoFocus.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            //小米机型比较特殊，需要特殊处理
            if (!Build.MODEL.contains("MI")) {
                // The picture is taken only after a successful focus. If focus fails, no picture
                // is taken and the shutter button is clickable again for another try.
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean b, Camera camera) {
                        if (b) {
                            camera.takePicture(shutterCallback, null, FaceActivity.this);
                        } else {
                            btnTakePhoto.setClickable(true);
                        }
                    }
                });
            } else {
                // No focus runs on this path, so the shutter button is re-enabled only by cancel.
                camera.takePicture(shutterCallback, null, this);
            }
        }
    }

    //声音
    private Camera.ShutterCallback shutterCallback = () -> {
        // Created lazily on the first shutter, on the system stream at maximum volume, and reused
        // for every later shot.
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
        }
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
    };

    private void takePhoto() {
        // Blocks a second takePicture while one is pending. The button is re-enabled in cancel
        // or when focus fails.
        btnTakePhoto.setClickable(false);
        startTakePicture();
    }

    private void confirm() {
        // FaceManager must already hold a listener; the photo is passed through
        // BitmapUtils.getBase64Bitmap with 800 and 80, and the result is sent before the activity
        // finishes.
        FaceManager.getInstance().getOnFaceResultListener().onSuccess(BitmapUtils.getBase64Bitmap(bitmapComplete, 800, 80));
        finish();
    }

    private void cancel() {
        // Drops the photo, reverses the layout swap made in onPictureTaken, makes the shutter
        // clickable again and restarts the preview.
        bitmapComplete = null;
        clResult.setVisibility(View.GONE);
        clFace.setVisibility(View.VISIBLE);
        btnTakePhoto.setClickable(true);
        rePreview();
    }

    private DisplayMetrics getDisplayMetrics() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // From API 17 the real metrics include the system bars; on older versions getMetrics gives
        // the area without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(displayMetrics);
        } else {
            display.getMetrics(displayMetrics);
        }
        return displayMetrics;
    }

    /**
     * 设置屏幕亮度，系统亮度0~255
     *
     * @param screenBrightness 当前屏幕亮度值
     */
    private void setBrightness(int screenBrightness) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // -1 hands brightness back to the system setting. Zero or negative values are raised to 1,
        // which gives 1/255 ≈ 0.004; 255 gives 1.0 and 128 about 0.5.
        if (screenBrightness == -1) {
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (screenBrightness <= 0) {
                screenBrightness = 1;
            }
            layoutParams.screenBrightness = screenBrightness / 255f;
        }
        window.setAttributes(layoutParams);
    }

    public enum CameraSize{
        HIGH(0),
        MEDIUM(1),
        LOW(2);

        /**
         * Numeric code of each tier: 0, 1 or 2.
         */
        int value;

        CameraSize(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Searches the values in order; any code without a tier, such as 3, returns null.
         */
        public static CameraSize getCameraSize(int value) {
            for (CameraSize cameraSize : values()) {
                if (cameraSize.value == value) {
                    return cameraSize;
                }
            }
            return null;
        }
    }
}
