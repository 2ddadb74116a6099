package jst.com.paylibrary.callback;

/**
 * 支付结果回调
 */
public interface PayResultCallBack {

    /**
     * @param result "0" 成功，"-1" 失败，"-2" 取消，"-3" 未知
     */
    void payResult(String result);
}
