/*
 * Command callback that can also show, hide and report a progress dialog.
 */
package com.elnenor.account.util;

public interface IDialogCallback extends ICmdProtocolCallback{

    public void showProgressDialog();

    public void dismissProgressDialog();

    boolean isShowingProgressDialog();
}
