// Stand-in for the WeChat SDK's WXAPIFactory: the IWXAPI it makes reports the WeChat app absent
// (API level 0) unless a test has set a level; requests sent then are kept for the test to read.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static volatile int testSupportApi;
    private static volatile PayReq lastSentReq;

    /** Test hook: the API level the WeChat app reports from now on (0: absent). */
    public static void setTestSupportApi(int supportApi) {
        testSupportApi = supportApi;
    }

    /** Test hook: the last request handed to the WeChat app, null when none was. */
    public static PayReq getLastSentReq() {
        return lastSentReq;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public int getWXAppSupportAPI() {
                return testSupportApi;
            }

            @Override
            public boolean registerApp(String appId) {
                return testSupportApi > 0;
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (testSupportApi <= 0) {
                    return false;
                }
                lastSentReq = req;
                return true;
            }
        };
    }
}
