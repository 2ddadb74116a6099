/*
 * Exception for an API result code that is not success. Because it extends IOException, Retrofit
 * converters can throw it, since their convert method declares IOException.
 */
package com.fenberia.coffice.net;

import java.io.IOException;

/**
 * 接口返回码不是成功时抛出
 */
public class ApiException extends IOException {

    private final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
