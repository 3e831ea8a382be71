/*
 * Receives the outcome of a backend payment check; CheckRequester calls onSuccess only for a body
 * code of 200, and onNetworkFailure may carry a null exception.
 */
package com.elnenor.beautypaylibrary.callback;

import androidx.annotation.Nullable;

import okhttp3.Call;
import okhttp3.Response;

public interface CheckCallback {
    void onFailure(Call call, Exception e);

    void onNetworkFailure(Call call, @Nullable Exception e);

    void onSuccess(Call call, Response response);
}
