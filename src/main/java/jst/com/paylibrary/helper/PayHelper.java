/*
 * Starts a payment described by a JSON order and reports the outcome to the launching activity as
 * "0", "-1" or "-2", but only when that activity implements PayResultCallBack. doPay reads the
 * channel id and picks a path: WeChat credentials go to the WeChat SDK or, for the "WAP" package,
 * to JsPayActivity as a web page. Alipay orders go to the SDK's PayTask on a worker thread, whose
 * result returns through this Handler.Callback, and "JYF" opens JsPayActivity on a built address.
 * Web paths give JsPayActivity its static callback before starting it.
 */
package jst.com.paylibrary.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import jst.com.paylibrary.activity.JsPayActivity;
import jst.com.paylibrary.bean.PayResult;
import jst.com.paylibrary.callback.PayResultCallBack;
import jst.com.paylibrary.utils.L;
import jst.com.paylibrary.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper implements Handler.Callback {

    private IWXAPI api;
    private Activity mActivity;
    private Handler mHandler;

    public PayHelper(Activity mActivity) {
        this.mActivity = mActivity;
        // Created without an app id; registerApp is called with the order's appId just before each
        // request.
        api = WXAPIFactory.createWXAPI(mActivity, null);
        // A Handler built this way uses the current thread's Looper, so handleMessage runs on the
        // thread that constructed this helper.
        mHandler = new Handler(this);
    }

    public void doPay(String data) {
        
        try {
            JSONObject json = new JSONObject(data);
            // Expected shape is {"data":{"payChannelId":"...","credential":"..."}}, where
            // credential is a JSON string that is parsed again below.
            JSONObject payData = json.getJSONObject("data");
            String payChannelId = payData.getString("payChannelId");
            JSONObject credential = new JSONObject(payData.getString("credential"));
    
            // Unknown channel ids fall through without any call to payResult.
            switch (payChannelId){
                case "WeChat":
                    if("WAP".equals(credential.getString("nativePackage"))){
                        doWxH5Pay(credential);
                    }else {
                        doWXPay(credential);
                    }
                    break;
                case "Alipay":
                    doZFBPay(credential.getString("sign"));
                    break;
                case "JYF":
                    String codeUrl = credential.getString("codeUrl");
                    String prePayId = credential.getString("prePayId");
                    Intent intent = new Intent(mActivity, JsPayActivity.class);
                    
                    intent.putExtra("url", codeUrl + "?prePayId=" + prePayId);

                    // If the activity is not a PayResultCallBack, the static callback keeps
                    // whatever value it last held.
                    if (mActivity instanceof PayResultCallBack){
                        JsPayActivity.setmPayResultCallBack((PayResultCallBack) mActivity);
                    }
                    mActivity.startActivity(intent);
    
                    break;
            }

        } catch (Exception e){
            // Any failure while parsing or launching, including a missing key, reports "-1" if the
            // activity can take it.
            e.printStackTrace();
            T.showShort(mActivity, "调起支付失败");
            if (mActivity instanceof  PayResultCallBack){
                ((PayResultCallBack) mActivity).payResult("-1");
            }
        }
    }
    
    private void doWxH5Pay(JSONObject data) {
        try {
            String codeUrl = data.getString("codeUrl");
        
            Intent intent = new Intent(mActivity, JsPayActivity.class);
            intent.putExtra("url", codeUrl);
            // JsPayActivity sends this as the Referer header on the first load of the page.
            intent.putExtra("referer", "http://pay.example");
        
            if (mActivity instanceof PayResultCallBack){
                JsPayActivity.setmPayResultCallBack((PayResultCallBack) mActivity);
            }
            mActivity.startActivity(intent);
        }catch (JSONException e){
            e.printStackTrace();
            T.showShort(mActivity, "调起微信支付失败");
            if (mActivity instanceof  PayResultCallBack){
                ((PayResultCallBack) mActivity).payResult("-1");
            }
        }
    }
    
    public void doWXPay(JSONObject data) {
        try {
            PayReq req = new PayReq();
            req.appId = data.getString("appId");
            // Fields map from credential keys, such as mchId to partnerId and nativePackage to
            // packageValue; a missing key throws JSONException and lands in the catch below.
            req.partnerId = data.getString("mchId");
            req.prepayId = data.getString("prePayId");
            req.nonceStr = data.getString("nonceStr");
            req.timeStamp = data.getString("timestamp");
            req.packageValue = data.getString("nativePackage");
            req.sign = data.getString("sign");
            req.extData = "app data"; // optional

            // 微信客户端支持支付的最低 API 版本
            boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
            
            // Below the version threshold "-2" is reported; otherwise a broadcast goes out before
            // the request is sent.
            if (isPaySupported){
                //发广播告诉主项目开加载loading
                Intent intent = new Intent();
                intent.setAction("action.jst.com.paylibrary.loading.wx.pay");
                mActivity.sendBroadcast(intent);
                
                // The app id is registered with the API before sendReq, and this path calls no
                // payResult on success.
                api.registerApp(req.appId);
                api.sendReq(req);
            }else {
                T.showShort(mActivity, "微信版本不支持");
                if (mActivity instanceof  PayResultCallBack){
                    ((PayResultCallBack) mActivity).payResult("-2");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            T.showShort(mActivity, "调起微信支付失败");
            if (mActivity instanceof  PayResultCallBack){
                ((PayResultCallBack) mActivity).payResult("-1");
            }
        }
    }

    /**
     * Tags Alipay result messages so handleMessage can recognise them.
     */
    private static final int SDK_PAY_FLAG = 1;

    public void doZFBPay(final String payInfo){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                // payV2 blocks until the payment ends, which is why it runs on its own thread;
                // true asks the SDK to show its loading view.
                Map<String, String> result = alipay.payV2(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result map back through the handler, so the callback runs on the
                // handler's thread instead of this worker.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    @Override
    public boolean handleMessage(Message msg) {
        L.d(getClass(), "支付宝支付回调结果:msg.what=" + msg.what);
        switch (msg.what) {
            case SDK_PAY_FLAG: {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                L.d(getClass(), "支付宝支付回调结果:payResult.getResultStatus()=" + payResult.getResultStatus());
                String payResultStatus;
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultInfo, "9000")) {
                    payResultStatus = "0";
                } else if (TextUtils.equals(resultInfo, "6001")) {
                    // 6001 maps to "-2", the code JsPayActivity also sends on back; any other
                    // status, such as 4000 or null, falls to "-1".
                    payResultStatus = "-2";
                }else {
                    payResultStatus = "-1";
                }
                if (mActivity instanceof PayResultCallBack){
                    ((PayResultCallBack) mActivity).payResult(payResultStatus);
                }
                break;
            }

        }
        // Returning false passes the message on to the Handler's own handleMessage, which does
        // nothing in a plain Handler.
        return false;
    }
}
