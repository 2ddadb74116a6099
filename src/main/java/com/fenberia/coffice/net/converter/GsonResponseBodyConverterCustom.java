/*
 * Turns a response body into the target type in two passes over the same text. It first reads the
 * text into a BaseResponse envelope and throws an ApiException with its code and message when it
 * is not OK. Otherwise it re-parses the text and hands only the "result" member to the type's
 * adapter.
 */
package com.fenberia.coffice.net.converter;

import android.text.TextUtils;

import com.fenberia.coffice.net.ApiException;
import com.fenberia.coffice.net.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class GsonResponseBodyConverterCustom<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverterCustom(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The whole body is read into one string, so it can be parsed once as the envelope and
        // again for its "result" member.
        String json = value.string();
        BaseResponse resp = gson.fromJson(json, BaseResponse.class);
        if (!resp.isOk()) {
            String msg = resp.getMsg();
            // TextUtils.isEmpty is true for both null and "", so the exception message is never
            // null.
            if (TextUtils.isEmpty(msg)) {
                msg = "";
            }
            throw new ApiException(resp.getCode(), msg);
        }
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
        JsonElement jsonElement = jsonObject.get("result");
        try {
            return adapter.fromJsonTree(jsonElement);
        } finally {
            value.close();
        }
    }
}
