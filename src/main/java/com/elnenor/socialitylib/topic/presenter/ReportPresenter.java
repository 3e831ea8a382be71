/*
 * Sends a report about a user to the server and, on success, shows the server message and logs a
 * complaint event. report builds a JSON body holding only the fields that carry a value, adds auth
 * parameters, and posts it as a multipart body on an IO thread. The result is handled on the main
 * thread. reportOther is a shortcut for reports of type other without an item.
 */
package com.elnenor.socialitylib.topic.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import app.api.ApiConfig;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;
import app.stats.StatsReporter;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportPresenter extends ReportBasePresenter {
    public ReportPresenter(Context context) {
        super(context);
    }

    @SuppressLint("CheckResult")
    public void report(final String reportUserId, final int channel, int itemId, String type,
                       final String content) {
        JSONObject jsonObject = new JSONObject();
        try {
            //上传参数
            jsonObject.put("reportUserId", reportUserId);
            jsonObject.put("type", type);
            // Zero means no item, so item_id is left out; reportOther relies on this by passing 0.
            if (itemId != 0) {
                jsonObject.put("item_id", itemId);
            }
            // channel=1,聊天
            // channel=2,作品
            // channel=3,评论
            // channel=4,话题
            // channel=5,电话
            if (channel != 0) {
                jsonObject.put("channel", channel);
            }
            // Null or empty content is left out of the request.
            if (!TextUtils.isEmpty(content)) {
                jsonObject.put("content", content);
            }

            // Auth parameters are added to the JSON first, so they go into the same multipart body
            // as the report fields.
            getDataManager().reportUser(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(jsonObject, context)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {
                        @Override
                        protected void onFailure(Object data, int code, String errMessage) {
                            // A failure shows only a fixed toast. The view is not told and the
                            // server's message is not shown.
                            ToastUtils.showToast(context, "举报失败", Toast.LENGTH_SHORT);
                        }

                        @Override
                        protected void onSuccess(BaseModel<Object> model) throws Exception {
                            getView().showReportMessage(model.getMessage());
                            // Statistics run in their own try block, so an error there does not
                            // reach the observer after the report has already succeeded.
                            try {
                                HashMap<String, String> prop = new HashMap<>();
                                prop.put("report_type", "主动举报");
                                prop.put("report_reson", content);
                                // The default label matches channel 1, so channel 0 or any value
                                // outside 1 to 5 is logged with channel 1's label.
                                String report_from = "聊天";
                                switch (channel) {
                                    case 1:
                                        report_from = "聊天";
                                        break;
                                    case 2:
                                        report_from = "作品";
                                        break;
                                    case 3:
                                        report_from = "评论";
                                        break;
                                    case 4:
                                        report_from = "话题";
                                        break;
                                    case 5:
                                        report_from = "电话";
                                        break;
                                }
                                prop.put("report_from", report_from);
                                StatsReporter.reportComplaint(context, prop);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    public void reportOther(String reportUserId, int channel, String content) {
        report(reportUserId, channel, 0, "other", content);
    }
}
