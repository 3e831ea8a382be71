package com.elnenor.datingwalletlib.frame.util.net;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;

/**
 * Answer of one wallet request: the body parsed (Gson) into the type argument of the subclass,
 * delivered on the main thread.
 */
public abstract class JsonCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(Call call, IOException e);

    Type resultType() {
        Type t = getClass().getGenericSuperclass();
        if (t instanceof ParameterizedType) {
            return ((ParameterizedType) t).getActualTypeArguments()[0];
        }
        return String.class;
    }
}
