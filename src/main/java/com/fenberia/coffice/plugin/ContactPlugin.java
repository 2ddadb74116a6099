/*
 * Lets the page pick a phone contact from the system picker and get back its name and number.
 * chooseFromContact registers an activity-result listener on the app before launching the picker.
 * The listener reads the chosen row through getPhoneContacts and answers the JS callback with the
 * contact object, or with an error if the pick was cancelled or unreadable. saveContact has an
 * empty body.
 */
package com.fenberia.coffice.plugin;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactPlugin extends StandardFeature {

    private static final String TAG = "ContactPlugin";
    /**
     * Ties the picker's result back to this plugin; activity results carrying any other request
     * code produce no callback.
     */
    private static final Integer REQUEST_CODE_CONTACTS = 101;

    public void saveContact(IWebview iWebview, JSONArray jsonArray){

    }

    public void chooseFromContact(IWebview iWebview, JSONArray jsonArray){

        final String callbackId = jsonArray.optString(0);
        //注册监听器监听内部返回事件
        final IApp app = iWebview.obtainFrameView().obtainApp();
        // The listener is registered before startActivityForResult, so it is already in place when
        // the picker returns.
        app.registerSysEventListener(
            new ISysEventListener() {
                @Override
                public boolean onExecute(SysEventType sysEventType, Object obj) {
                    if (sysEventType == SysEventType.onActivityResult) {
                        // The listener removes itself on the first activity result it receives, so
                        // each chooseFromContact call handles one result.
                        app.unregisterSysEventListener(this, SysEventType.onActivityResult);//注销监听器
                        // The result arrives as an Object array of request code, result code and
                        // Intent, in that order.
                        Object[] objs = (Object[]) obj;
                        int requestCode = (Integer) objs[0];
                        int resultCode = (Integer) objs[1];
                        Intent data = (Intent) objs[2];
                        if (requestCode == REQUEST_CODE_CONTACTS) {
                            if (resultCode == Activity.RESULT_OK) {
                                if (data != null) {

                                    Uri uri = data.getData();
                                    JSONObject params
                                        = getPhoneContacts(iWebview.getContext(), uri);
                                    if (params != null) {
                                        //返回js事件 (给js传参)
                                        JSUtil.execCallback(iWebview, callbackId, params,
                                            JSUtil.OK,
                                            false);
                                        // Returning false here and below follows the same path
                                        // whether or not a contact was delivered.
                                        return false;
                                    }
                                }
                            }
                            // Cancelled, no contact data, or the contact could not be read.
                            JSUtil.execCallback(iWebview, callbackId, "", JSUtil.ERROR, false);
                        }
                    }
                    return false;
                }
            },
            SysEventType.onActivityResult);

        // ACTION_PICK on the Phone content URI lists phone-number rows, so the returned URI points
        // at one number row that has DISPLAY_NAME and NUMBER columns.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        //跳转到系统联系人选择页面
        iWebview.getActivity().startActivityForResult(intent, REQUEST_CODE_CONTACTS);
    }



    /**
     * 读取指定URI的联系人的名称和电话号码; null when the contact cannot be read.
     * */
    private JSONObject getPhoneContacts(Context context, Uri uri) {
        // All three keys start as empty strings, so a null cursor still yields a complete object;
        // givenName is never set to anything else.
        JSONObject contact = new JSONObject();
        Cursor cursor = null;
        try {
            contact.putOpt("familyName", "");
            contact.putOpt("givenName", "");
            contact.putOpt("phoneNumber", "");

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, null, null, null, null); // 获得用户手机的联系人信息
            if(cursor != null){
                // The return value of moveToFirst is not checked. On an empty cursor, the
                // getString calls throw, and the catch turns that into null, which the listener
                // reports as an error.
                cursor.moveToFirst(); // 移动到第一行数据上
                // The full display name goes into familyName unsplit.
                contact.putOpt("familyName", cursor.getString(cursor.getColumnIndex
                    (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                contact.putOpt("phoneNumber", cursor.getString(cursor.getColumnIndex
                    (ContactsContract.CommonDataKinds.Phone.NUMBER)));//对应的普通电话号码
            }
        } catch (Exception e) {
            // Any failure in the query, the column lookup or the JSON puts returns null.
            return null;
        } finally {
            if (cursor != null) {
                // The cursor is closed on both the success and the failure paths.
                cursor.close();
            }
        }
        return contact;
    }
}
