/*
 * Outer envelope of every API reply, giving its result code and message. isOk is true only when
 * the code is 200.
 */
package com.fenberia.coffice.net;

/**
 * 接口返回的外层结构 {"code":200,"msg":"ok","result":...}；result 由转换器单独取出
 */
public class BaseResponse {

    /**
     * 成功的返回码
     */
    private static final int CODE_OK = 200;

    /**
     * Stays 0 when a reply has no code field, and isOk is then false.
     */
    private int code;
    private String msg;

    public boolean isOk() {
        return code == CODE_OK;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
