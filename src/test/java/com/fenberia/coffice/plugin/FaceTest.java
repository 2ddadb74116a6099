/*
 * Drives the face-photo flow. The page calls verify, FaceActivity opens with the front camera's
 * preview, a first shot fails to focus, the next one is retaken, and the last is confirmed, after
 * which the page receives the JPEG as Base64. A shadow camera that hands over a real JPEG lets the
 * test check the photo's size and bytes.
 */
package com.fenberia.coffice.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.fenberia.coffice.R;
import com.fenberia.coffice.module.face.FaceActivity;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** FaceRecognitionPlugin.verify: the front camera's photo, retaken or confirmed, goes to the page as Base64 JPEG. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaceTest.JpegCamera.class)
public class FaceTest extends DeviceTestSupport {

    /** Robolectric's camera, whose shot is a real 1600x1200 JPEG (Robolectric's own hands over no bytes). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The Camera being shadowed, passed back to the picture callback.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A blank 1600 by 1200 bitmap compressed at quality 100.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
            // The shutter callback runs before the JPEG arrives, and both callbacks must be
            // non-null.
            shutter.onShutter();
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * A successful shot: tap, check that focus was requested, report focus success, then idle so
     * the picture callback's work runs.
     */
    private static Camera shoot(Activity face) {
        face.findViewById(R.id.btn_take_photo).performClick();
        // Reads the activity's private camera field by reflection.
        Camera camera = ReflectionHelpers.getField(face, "camera");
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        idle();
        return camera;
    }

    @Test
    public void frontCameraPhotoRetakenThenConfirmedGoesToThePageAsBase64Jpeg() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Activity main = launchAndAgree();
        call(main, "FaceRecognitionPlugin", "verify", "cb");
        Activity face = launch(started("the face screen", i -> startsClass(i, FaceActivity.class)));
        SurfaceView surface = face.findViewById(R.id.sv_face);
        // Calling surfaceCreated on every registered holder callback lets the activity open the
        // camera and start its preview.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Id 1 is the front camera added above, so the front one was chosen over the back one at
        // id 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera camera = ReflectionHelpers.getField(face, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(surface.getHolder(), shadowOf(camera).getPreviewDisplay());
        // For a front sensor at 270 with the display unrotated, (270 + 0) % 360 = 270, mirrored to
        // (360 - 270) % 360 = 90.
        assertEquals("front sensor at 270, mirrored", 90, shadowOf(camera).getDisplayOrientation());

        face.findViewById(R.id.btn_take_photo).performClick();
        // After a failed focus the button stays clickable for another try.
        shadowOf(camera).invokeAutoFocusCallback(false, camera);
        assertTrue("retry after a failed focus", face.findViewById(R.id.btn_take_photo).isClickable());

        shoot(face);
        assertEquals(View.VISIBLE, face.findViewById(R.id.cl_result).getVisibility());
        assertEquals(View.GONE, face.findViewById(R.id.cl_face).getVisibility());
        assertFalse(face.findViewById(R.id.btn_take_photo).isClickable());
        // Cancel hides the result and enables taking a photo again, without answering the page.
        face.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.GONE, face.findViewById(R.id.cl_result).getVisibility());
        assertTrue(face.findViewById(R.id.btn_take_photo).isClickable());
        assertFalse("no answer on retake", lastJs(main).startsWith("javascript:"));

        shoot(face);
        face.findViewById(R.id.btn_ok).performClick();
        assertTrue(face.isFinishing());
        String js = lastJs(main);
        String prefix = "javascript:hostCallback(\"cb\",1,\"";
        assertTrue(js, js.startsWith(prefix) && js.endsWith("\",false)"));
        // Strips the callback's prefix and the closing ",false) to leave the Base64 text.
        byte[] jpeg = Base64.decode(js.substring(prefix.length(), js.length() - "\",false)".length()), Base64.NO_WRAP);
        // At most 80 KiB (81920 bytes), and starting with the JPEG start-of-image marker FF D8.
        assertTrue(jpeg.length <= 80 * 1024 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // 800 by 1066 matches the 1600x1200 shot turned upright to 1200x1600 and scaled by 2/3:
        // 1600 * 2 / 3 = 1066.67, truncated to 1066.
        assertEquals(800, photo.getWidth());
        assertEquals(1066, photo.getHeight());
    }
}
