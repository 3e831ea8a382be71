/*
 * Turns a raw response body into the caller's type through a Gson TypeAdapter. The bytes pass
 * through AppBootstrap.df, falling back to the raw bytes when that yields nothing, and are then
 * read as a JSON envelope. Each malformed step maps to a synthetic reply with its own negative
 * code, while a well-formed one is rebuilt as {code: ret_code, message, data: ret_data} before the
 * adapter reads it. Any exception becomes a RuntimeException, and the body is closed on every
 * path.
 */
package com.elnenor.resource2.converter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elnenor.core.AppBootstrap;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * 请求回来的数据 , 转化
 */
public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(@NonNull ResponseBody value) throws IOException {
        try {
            byte[] bytes = value.bytes();
            String result = null;
            if (bytes != null && bytes.length > 0) {
                // When AppBootstrap.df gives non-empty bytes they are used; otherwise the original
                // bytes are decoded. Both use the platform default charset.
                byte[] df = AppBootstrap.df(new ByteArrayInputStream(bytes));
                if (df != null && df.length > 0) {
                    result = new String(df);
                } else {
                    result = new String(bytes);
                }
            }
            if (TextUtils.isEmpty(result)) {
                return adapter.fromJson(errorJson(-1 , "Response body is null or empty"));
            }

            JSONObject packageObj = null;
            try {
                packageObj = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (packageObj == null) {
                return adapter.fromJson(errorJson(-2 , "Response is illegal"));
            }

            // A missing or non-numeric code reads as -2, the same code used for an unparsable
            // body.
            int code = packageObj.optInt("code" , -2);
            String message = packageObj.optString("message" , "Response is illegal");

            // Only an outer code of 200 goes on; any other code passes through with the server's
            // own message.
            if (code != 200) {
                return adapter.fromJson(errorJson(code , message));
            } else {
                if (!packageObj.has("data")) {
                    return adapter.fromJson(errorJson(-4 , "Data is illegal"));
                }

                JSONObject dataObj = null;
                try {
                    dataObj = packageObj.getJSONObject("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (dataObj == null) {
                    return adapter.fromJson(errorJson(-4 , "Data is illegal"));
                }

                if (!dataObj.has("ret_code")) {
                    return adapter.fromJson(errorJson(-5 , "RestCode field does not exist"));
                }

                // -6 marks a failed read; a ret_code that really equals -6 is reported the same
                // way as an unreadable one.
                int retCode = -6;
                try {
                    retCode = dataObj.getInt("ret_code");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (retCode == -6) {
                    return adapter.fromJson(errorJson(-6 , "RestCode is illegal"));
                }

                // Prefers ret_msg and falls back to ret_notice when ret_msg is missing or empty.
                String retMsg = dataObj.optString("ret_msg");
                if (TextUtils.isEmpty(retMsg)) {
                    retMsg = dataObj.optString("ret_notice");
                }

                String retData = null;
                // Data is kept only when ret_code is 0; any other return code yields data null.
                if (retCode == 0) {
                    retData = dataObj.optString("ret_data");
                }
                // ret_data is placed unquoted, so an object or array string becomes the nested
                // data value, and null or empty text becomes JSON null.
                return adapter.fromJson(
                        buildJson(
                                retCode ,
                                nullIfEmpty(retMsg) ,
                                nullIfEmpty(retData)
                        )
                );
            }
        } catch (Exception e) {
            // Checked and unchecked failures, including IOException from reading the body, are
            // rethrown keeping only the message.
            throw new RuntimeException(e.getMessage());
        } finally {
            value.close();
        }
    }

    private String errorJson(int code , String message) {
        return buildJson(code , message , null);
    }

    private String buildJson(int code , String message , String data) {
        // message 需转义，避免破坏 JSON 结构
        String quotedMessage = message == null ? "\"null\"" : JSONObject.quote(message);
        return "{\"code\":" + code + ", \"message\":" + quotedMessage + ", \"data\":" + data + "}";
    }

    private String nullIfEmpty(String data) {
        // Treats null and "" alike, so both reach buildJson as null.
        return TextUtils.isEmpty(data) ? null : data;
    }
}
