/*
 * Opens JstWebviewActivity from the activity given to the constructor, passing the page address in
 * the "url" extra that the activity loads.
 */
package jst.com.paylibrary.helper;

import android.app.Activity;
import android.content.Intent;

import jst.com.paylibrary.activity.JstWebviewActivity;

public class WebviewHelper {

    private Activity mActivity;

    public WebviewHelper(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void openWindow(String url) {
        Intent intent = new Intent(mActivity, JstWebviewActivity.class);
        intent.putExtra("url", url);
        mActivity.startActivity(intent);
    }
}
