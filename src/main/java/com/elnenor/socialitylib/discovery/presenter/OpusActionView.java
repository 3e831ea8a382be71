/*
 * Callbacks for an action on a work: the raw result code and message, per-position completion and
 * success, errors, and plain messages.
 */
package com.elnenor.socialitylib.discovery.presenter;

import com.elnenor.socialitylib.base.MvpView;

public interface OpusActionView extends MvpView {
    void showResult(int code, String msg);

    void onActionDone(int position);

    void onSuccess(int position);

    /**
     * 显示操作错误
     *
     * @param msg 错误信息
     */
    void showError(String msg);

    void showMessage(String msg);
}
