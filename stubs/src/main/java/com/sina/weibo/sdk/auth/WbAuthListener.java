// Stand-in for the Sina Weibo SDK: listener of an authorisation; the old API (onSuccess/onFailure/cancel) and the new API
// (onComplete/onError/onCancel) in one interface, as the code uses both.
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

public interface WbAuthListener {
    default void onSuccess(Oauth2AccessToken token) {
    }

    default void onFailure(WbConnectErrorMessage message) {
    }

    default void cancel() {
    }

    default void onComplete(Oauth2AccessToken token) {
    }

    default void onError(UiError error) {
    }

    default void onCancel() {
    }
}
