/*
 * Plays the system's part for device plugin tests. It answers an activity's last permission
 * request, checks permissions against the manifest, finds started activities by class or action,
 * and taps dialog buttons. answerPermission and tapDialog end by idling the main looper, so the
 * plugin has reacted before the test asserts.
 */
package com.fenberia.coffice.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.fenberia.coffice.AppTestSupport;

import java.util.Arrays;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The system's side of device plugins: permission answers and dialog taps. */
abstract class DeviceTestSupport extends AppTestSupport {

    /** The system answers the activity's last permission request as the user chose. */
    static void answerPermission(Activity activity, boolean granted, boolean rationale) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Undeclared permissions would be refused without asking, so a request for one fails the
        // test here.
        assertDeclared(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same result.
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String permission : request.requestedPermissions) {
            // The rationale flag is set before the result arrives, so a plugin that checks it on
            // denial sees the user's choice.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
            if (granted) {
                shadowOf(app()).grantPermissions(permission);
            }
        }
        // The who prefix @android:requestPermissions: makes Activity route the result to
        // onRequestPermissionsResult, as a real permission answer would.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    /** The manifest declares the permissions (the system refuses others without asking). */
    static void assertDeclared(String... permissions) throws Exception {
        String[] declared = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(declared).containsAll(Arrays.asList(permissions)));
    }

    private static String target(Intent intent) {
        // Explicit intents are matched by class name and implicit ones by action.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /** The next activity of that class (or action) started for a result, passing over others; null if none. */
    static IntentForResult nextForResult(Activity from, String target) {
        IntentForResult next;
        // Intents that don't match are taken off the queue and dropped, so later lookups can no
        // longer find them.
        do {
            next = shadowOf(from).getNextStartedActivityForResult();
        } while (next != null && !target.equals(target(next.intent)));
        return next;
    }

    static Dialog tapDialog(int button) {
        Dialog dialog = waitForDialog();
        dialog.findViewById(button).performClick();
        idle();
        return dialog;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
