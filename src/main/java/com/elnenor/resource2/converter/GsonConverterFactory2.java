/*
 * Retrofit converter factory built around one Gson instance. Request bodies go through
 * RequestBodyConverter, and response bodies go through GsonResponseBodyConverter with a
 * TypeAdapter for the declared return type. String conversion is left to the base factory.
 */
package com.elnenor.resource2.converter;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 自定义转化工厂 , 用于处理 RETROFIT 返回数据
 */
public class GsonConverterFactory2 extends Converter.Factory {

    private Gson gson;

    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static GsonConverterFactory2 create() {
        return createWithGson(new Gson());
    }

    /**
     * Create an instance using 'gson' for conversion.
     */
    public static GsonConverterFactory2 createWithGson(Gson gson) {
        return new GsonConverterFactory2(gson);
    }

    private GsonConverterFactory2(Gson gson) {
        // Fails at creation with a NullPointerException carrying this message, so the converters
        // never hold a null Gson.
        Objects.requireNonNull(gson, "Gson can't be null");
        this.gson = gson;
    }

    /*
    请求 , 指定 部分
     */
    @Nullable
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is looked up per call from the declared parameter type; Gson caches
        // adapters, so repeated lookups are cheap.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new RequestBodyConverter<>(gson, adapter);
    }

    /*
    响应 , 指定 部分
     */
    @Nullable
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    /*
    字符串 , 会指定 部分
     */
    @Nullable
    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The base Converter.Factory returns null here, which leaves string conversion to
        // Retrofit's own default.
        return super.stringConverter(type, annotations, retrofit);
    }
}
