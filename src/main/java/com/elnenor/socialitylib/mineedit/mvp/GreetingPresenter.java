/*
 * Saves the user's greeting text. saveGreeting puts the text under greeting_content, adds auth
 * parameters and sends it as a multipart body on an IO thread. It reports the response to
 * GreetingView.onGreetingSaved on the main thread, and on failure it only shows the server message
 * as a toast.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;
import android.widget.Toast;

import app.api.ApiConfig;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class GreetingPresenter  extends GreetingPresenterBase {
    private Context context11;

    public GreetingPresenter(Context context) {
        super(context);
        context11 = context;
    }

    public void saveGreeting(String greeting){
        JSONObject params = new JSONObject();
        try {
            params.put("greeting_content", greeting);
            // The auth parameters use the context field the base presenter received, while the
            // toast uses context11; both come from the same constructor argument.
            getDataManager().addOrUpdateGreetInfo(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(params, context)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {
                        @Override
                        protected void onSuccess(BaseModel<Object> data) throws Exception {
                            getView().onGreetingSaved(data);
                        }
                        @Override
                        protected void onFailure(Object data, int code, String msg) {
                            ToastUtils.showToast(context11, msg, Toast.LENGTH_SHORT, 0);
                        }
                    });
        } catch (JSONException e) {
            // A JSON error is logged, and no request is sent.
            e.printStackTrace();
        }
    }
}
