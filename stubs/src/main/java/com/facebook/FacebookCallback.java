// Stand-in for the Facebook share SDK: listener of a share result.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    default void onCancel() {
    }

    void onError(FacebookException error);
}
