// Stand-in for the WeChat SDK's IWXAPI: the calls the pay helper makes.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    /** The installed WeChat app's API level; 0 when it is absent. */
    int getWXAppSupportAPI();

    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}
