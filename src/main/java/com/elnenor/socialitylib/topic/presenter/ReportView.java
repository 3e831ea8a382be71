/*
 * Callback through which a presenter shows the server's report result message.
 */
package com.elnenor.socialitylib.topic.presenter;

import com.elnenor.socialitylib.base.MvpView;

public interface ReportView extends MvpView {
    void showReportMessage(String message);
}
