/*
 * Exercises device plugins by calling them as the page would on a running MainActivity and
 * checking the JavaScript answer that lastJs returns. Answers take the form hostCallback(id,
 * status, payload, false), where the assertions show status 1 for success and 2 for an error. The
 * system's side, meaning permission results, dialog taps and started activities, is played by
 * DeviceTestSupport and Robolectric shadows, and a local ContentProvider serves the contacts
 * query.
 */
package com.fenberia.coffice.plugin;

import static android.Manifest.permission.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.view.WindowManager;

import com.fenberia.coffice.R;
import com.fenberia.coffice.module.advertisement.AdvertisementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Device plugins called by the page through the host's bridge on the running MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class DevicePluginsTest extends DeviceTestSupport {
    /**
     * Builds the answer for a callback id with an empty payload array; for example answer("cb", 1)
     * is javascript:hostCallback("cb",1,[],false).
     */
    private static String answer(String id, int status) {
        return "javascript:hostCallback(\"" + id + "\"," + status + ",[],false)";
    }

    @Test
    public void alertDialogShowsTheTextsAndAnswersTheTappedButton() throws Exception {
        Activity main = launchAndAgree();
        call(main, "AlertDialogPlugin", "showAlertDialog", "cb", "Title", "Text", "Yes", "No");
        // The dialog's buttons answer by index: the secondary button gives [1] and the primary
        // gives [0].
        Dialog dialog = tapDialog(R.id.alert_button_secondary);
        assertEquals("Title|Text|Yes|No", text(dialog, R.id.alert_title) + "|" + text(dialog, R.id.alert_content)
                + "|" + text(dialog, R.id.alert_button_primary) + "|" + text(dialog, R.id.alert_button_secondary));
        assertEquals("javascript:hostCallback(\"cb\",1,[1],false)", lastJs(main));
        // Tapping either button also dismisses the dialog.
        assertFalse(dialog.isShowing());
        call(main, "AlertDialogPlugin", "showAlertDialog", "cb", "T", "X", "Yes", "No");
        tapDialog(R.id.alert_button_primary);
        assertEquals("javascript:hostCallback(\"cb\",1,[0],false)", lastJs(main));
    }

    @Test
    public void brightnessGoesFullThenBackToTheSystems() throws Exception {
        Activity main = launchAndAgree();
        assertEquals(answer("cb", 1), call(main, "BrightnessPlugin", "setBrightnessOverrideFull", "cb"));
        // Brightness is read back from the window's attributes, with no tolerance; FULL is 1.0,
        // and NONE (-1.0) hands control back to the system setting.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, main.getWindow().getAttributes().screenBrightness, 0);
        assertEquals(answer("cb", 1), call(main, "BrightnessPlugin", "setBrightnessDefault", "cb"));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, main.getWindow().getAttributes().screenBrightness, 0);
    }

    /** The advert that the next start of the app opens. */
    private String nextStartsAdvert() throws Exception {
        // Each call starts a fresh MainActivity and returns the data extra of the intent that
        // opens AdvertisementActivity.
        launch();
        return started("an advert", i -> startsClass(i, AdvertisementActivity.class)).getStringExtra("data");
    }

    @Test
    public void projectIdChoosesTheNextStartsAdvertAndEmptyDeletesIt() throws Exception {
        Activity main = launchAndAgree();
        assertEquals(answer("cb", 1), call(main, "ProjectIdPlugin", "setProjectId", "cb", "1002"));
        // With project 1002 stored, the next start opens the advert adv-1002.
        assertTrue(nextStartsAdvert().contains("\"adv-1002\""));
        // An empty project id removes the stored one, after which the next start falls back to
        // adv-1001.
        assertEquals(answer("cb", 1), call(main, "ProjectIdPlugin", "setProjectId", "cb", ""));
        assertTrue(nextStartsAdvert().contains("\"adv-1001\""));
    }

    @Test
    public void permissionGrantedAnswersAtOnceAskedAndGrantedOkRefusedError() throws Exception {
        Activity main = launchAndAgree();
        shadowOf(app()).grantPermissions(CALL_PHONE);
        // Request code 1 maps to CALL_PHONE; because it is already granted, the plugin answers at
        // once and asks the system nothing.
        assertEquals(answer("c1", 1), call(main, "PluginRequestPermission", "request", "c1", 1));
        assertNull(shadowOf(main).getLastRequestedPermission());

        // Code 3 asks for both contacts permissions, and until the user answers the last script is
        // still c1's answer.
        assertEquals("no answer before the user's", answer("c1", 1), call(main, "PluginRequestPermission", "request", "c3", 3));
        assertArrayEquals(new String[]{WRITE_CONTACTS, READ_CONTACTS}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        answerPermission(main, true, false);
        assertEquals(answer("c3", 1), lastJs(main));

        call(main, "PluginRequestPermission", "request", "c4", 4);
        assertArrayEquals(new String[]{CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Denied with a rationale to show, so not refused for good: code 4 answers the camera
        // request with status 2.
        answerPermission(main, false, true);
        assertEquals(answer("c4", 2), lastJs(main));
    }

    @Test
    public void permissionRefusedForGoodShowsTheSettingsDialogFirstButLocationAnswersAtOnce() throws Exception {
        Activity main = launchAndAgree();
        call(main, "PluginRequestPermission", "request", "c5", 5);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Denied without a rationale means refused for good. Storage then gets no answer yet, only
        // a dialog that offers the settings, and tapping its secondary button answers status 2.
        answerPermission(main, false, false);
        assertFalse(lastJs(main).startsWith("javascript:"));
        Dialog dialog = tapDialog(R.id.alert_button_secondary);
        assertEquals(main.getString(R.string.open_permission_storage_title), text(dialog, R.id.alert_title));
        assertEquals(answer("c5", 2), lastJs(main));

        call(main, "PluginRequestPermission", "request", "c6", 6);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Reset so the null check proves that the location request (code 6), refused the same way,
        // shows no dialog and answers status 2 at once.
        ShadowDialog.reset();
        answerPermission(main, false, false);
        assertEquals(answer("c6", 2), lastJs(main));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void notificationsOnAnswerOkOffOfferTheSettingsThenError() throws Exception {
        // Code 7 concerns notifications, so the manifest must declare POST_NOTIFICATIONS.
        assertDeclared(POST_NOTIFICATIONS);
        Activity main = launchAndAgree();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(true);
        // With notifications enabled the answer is immediate success.
        assertEquals(answer("cb", 1), call(main, "PluginRequestPermission", "request", "cb", 7));
        shadowOf(notifications).setNotificationsEnabled(false);
        call(main, "PluginRequestPermission", "request", "cb", 7);
        // With notifications disabled, the dialog's primary button opens the app's notification
        // settings.
        tapDialog(R.id.alert_button_primary);
        assertNotNull(started("notification settings", i -> Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(i.getAction())));
        call(main, "PluginRequestPermission", "request", "cb", 7);
        // Asked again and declined with the secondary button, the request answers status 2.
        tapDialog(R.id.alert_button_secondary);
        assertEquals(answer("cb", 2), lastJs(main));
    }

    /** The system's contacts: one phone row. */
    public static class Contacts extends ContentProvider {
        /**
         * Every query gets the name and number columns, with a row only for the phone entry with
         * id 7; any other URI gets an empty cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            if (uri.equals(Uri.withAppendedPath(Phone.CONTENT_URI, "7"))) {
                cursor.addRow(new Object[]{"张三", "13800000000"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded, and the write methods below change
            // nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactPickerAnswersThePickedPhoneRow() throws Exception {
        // Registered under the contacts authority, so queries for Phone URIs reach the provider
        // above.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Activity main = launchAndAgree();
        call(main, "ContactPlugin", "chooseFromContact", "cb");
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Phone.CONTENT_URI, pick.intent.getData());
        // Returns the row with id 7 as the user's pick.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")));
        // The whole display name becomes familyName, and givenName is empty.
        assertEquals("javascript:hostCallback(\"cb\",1,{\"familyName\":\"张三\",\"givenName\":\"\",\"phoneNumber\":\"13800000000\"},false)",
                lastJs(main));
        call(main, "ContactPlugin", "chooseFromContact", "cancelled");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick answers status 2 with an empty string as payload.
        assertEquals("javascript:hostCallback(\"cancelled\",2,\"\",false)", lastJs(main));
    }
}
