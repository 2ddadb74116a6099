/*
 * Drives the scan page end to end under Robolectric: each test launches the main activity, calls
 * ScanPlugin.showScanPage with callback id cb and launches the ScanActivity intent it starts for a
 * result. Preview frames are pushed through the shadow of the camera held in the scan view's
 * mCamera field, and gallery images arrive as PNG files answering the ACTION_PICK request. The
 * @Before hook has to run before any scan view opens, because the view looks for a back-facing
 * camera.
 */
package com.fenberia.coffice.plugin;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.ImageView;

import com.fenberia.coffice.R;
import com.fenberia.coffice.module.scan.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** ScanPlugin.showScanPage: the scan screen, its camera, gallery and flashlight, and the answer to the page. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends DeviceTestSupport {
    /**
     * Side in pixels of every generated code image; the preview-frame test also uses it as the
     * code's width inside the frame, so the preview must be at least this wide and tall.
     */
    private static final int SIZE = 240;

    /**
     * Registers camera 0 as back-facing; QRCodeView.startCamera opens only a back camera and
     * otherwise reports onScanQRCodeOpenCameraError.
     */
    @Before
    public void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** A QR code of text, SIZE pixels square, black on white (or inverted), as ARGB pixels. */
    private static int[] qr(String text, boolean inverted) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        int[] pixels = new int[SIZE * SIZE];
        for (int i = 0; i < pixels.length; i++) {
            // Row-major walk: i = 245 reads module x 5, y 1; comparing with inverted swaps black
            // and white for the inverted image.
            pixels[i] = matrix.get(i % SIZE, i / SIZE) != inverted ? Color.BLACK : Color.WHITE;
        }
        return pixels;
    }

    /**
     * Saves the pixels as a lossless PNG in the cache directory and returns its file Uri, the form
     * a gallery pick hands back.
     */
    private static Uri png(String name, int[] pixels) throws Exception {
        File file = new File(app().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static Camera camera(Activity scan) {
        return ReflectionHelpers.getField(scan.findViewById(R.id.qrcodeview), "mCamera");
    }

    @Test
    public void aFrameWithoutACodeThenOneWithACodeEndsTheScanAndGoesToThePagesCallback() throws Exception {
        shadowOf(app()).grantPermissions(CAMERA);
        Activity main = launchAndAgree();
        call(main, "ScanPlugin", "showScanPage", "cb");
        IntentForResult request = nextForResult(main, ScanActivity.class.getName());
        Activity scan = launch(request.intent);
        Camera.Size size = camera(scan).getParameters().getPreviewSize();
        int[] code = qr("coffice:1002", false);
        // An NV21 frame is width*height luma bytes, then half as many chroma bytes: for 320x240
        // that is 76800 + 38400 = 115200.
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(blank, (byte) 0xff);
        // Luma 0xff is white and chroma 128 is neutral, so the blank frame is plain white with no
        // colour.
        java.util.Arrays.fill(blank, size.width * size.height, blank.length, (byte) 128);
        byte[] frame = blank.clone();
        for (int i = 0; i < code.length; i++) {
            // Only luma is written: pixel i goes to row i / SIZE times the preview width, plus
            // column i % SIZE, black as 0 and white as 0xff.
            frame[(i / SIZE) * size.width + i % SIZE] = (byte) (code[i] == Color.BLACK ? 0 : 0xff);
        }
        // A frame without a code decodes to no result, which QRCodeView drops without telling the
        // delegate.
        shadowOf(camera(scan)).invokePreviewCallback(blank);
        // frames that come while the blank one is decoded are passed over: offer the code until it is taken
        waitUntil("the scan to end", () -> {
            shadowOf(camera(scan)).invokePreviewCallback(frame);
            return scan.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // The scan activity's result intent is fed back to the main activity, which turns it into
        // the page callback with status 1 and the code's text.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        assertEquals("javascript:hostCallback(\"cb\",1,\"coffice:1002\",false)", lastJs(main));
    }

    @Test
    public void cameraPermissionIsAskedFirst() throws Exception {
        Activity main = launchAndAgree();
        call(main, "ScanPlugin", "showScanPage", "cb");
        // Nothing was granted, so the plugin asks for CAMERA alone before it starts any scan
        // activity.
        assertArrayEquals(new String[]{CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // A refusal shows the denial toast and starts no scan page; the repeated call is then
        // granted, and the scan page starts.
        answerPermission(main, false, true);
        assertEquals(main.getString(R.string.scan_permission_denied_camera), ShadowToast.getTextOfLatestToast());
        assertNull(nextForResult(main, ScanActivity.class.getName()));
        call(main, "ScanPlugin", "showScanPage", "cb");
        answerPermission(main, true, false);
        assertEquals(ScanActivity.class.getName(), nextForResult(main, ScanActivity.class.getName()).intent.getComponent().getClassName());
    }

    @Test
    public void galleryImageWithoutACodeToastsAndAnInvertedCodeIsFound() throws Exception {
        shadowOf(app()).grantPermissions(CAMERA);
        Activity main = launchAndAgree();
        call(main, "ScanPlugin", "showScanPage", "cb");
        Activity scan = launch(nextForResult(main, ScanActivity.class.getName()).intent);
        scan.findViewById(R.id.iv_scan_gallery).performClick();
        answerPermission(scan, true, false);
        IntentForResult pick = nextForResult(scan, Intent.ACTION_PICK);
        assertEquals("image/*", pick.intent.getType());
        int[] blank = new int[SIZE * SIZE];
        java.util.Arrays.fill(blank, Color.WHITE);
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(png("blank.png", blank)));
        String noCode = scan.getString(R.string.toast_no_qr_code);
        // Gallery images decode on a background executor and report on the main thread, so the
        // toast comes later.
        waitUntil("the toast", () -> noCode.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scan.isFinishing());
        // White modules on black must still be found; the text comes back in the scan_result
        // extra.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(png("code.png", qr("inverted", true))));
        waitUntil("the scan to end", scan::isFinishing);
        assertEquals("inverted", shadowOf(scan).getResultIntent().getStringExtra("scan_result"));
    }

    @Test
    public void flashlightTogglesAndItsIconFollows() throws Exception {
        shadowOf(app()).grantPermissions(CAMERA);
        Activity main = launchAndAgree();
        call(main, "ScanPlugin", "showScanPage", "cb");
        Activity scan = launch(nextForResult(main, ScanActivity.class.getName()).intent);
        ImageView light = scan.findViewById(R.id.iv_scan_flashlight);
        // Each click toggles the camera between torch and off and swaps the icon to match.
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(scan).getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flashlight_opened, shadowOf(light.getDrawable()).getCreatedFromResId());
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(scan).getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flashlight_closed, shadowOf(light.getDrawable()).getCreatedFromResId());
    }
}
