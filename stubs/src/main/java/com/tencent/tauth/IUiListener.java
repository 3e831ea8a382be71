// Stand-in for the Tencent QQ open SDK (com.tencent.tauth): listener of login and share results.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    default void onWarning(int code) {
    }
}
