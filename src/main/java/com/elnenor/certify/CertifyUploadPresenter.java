/*
 * Sends a photo URL to the server as a user authentication record and reports the outcome to the
 * attached CertifyView2. uploadPhotoUrl puts the URL into a JSON object, adds auth parameters
 * using the context kept in context2, and wraps the result as a multipart body. The request runs
 * on the IO scheduler and its result is delivered on the main thread. Success forwards the
 * response model to the view. Failure shows the server message as a short toast and then passes
 * the error code to the view if one is still attached.
 */
package com.elnenor.certify;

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

public class CertifyUploadPresenter extends CertifyPresenter {
    /**
     * Context reused for the auth parameters and for the failure toast.
     */
    private Context context2;

    public CertifyUploadPresenter(Context context) {
        super(context);
        context2 = context;
    }

    public void uploadPhotoUrl(String photoUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("authentication_photo_url", photoUrl);
            //上传网址
            getDataManager().addUserAuthenticationInfo(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(jsonObject, context2)))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {
                        @Override
                        protected void onSuccess(BaseModel<Object> baseModel) throws Exception {
                            getView().onUploadSuccess(baseModel);
                        }

                        @Override
                        protected void onFailure(Object o, int code, String s) {
                            ToastUtils.show(context2, s, Toast.LENGTH_SHORT);
                            // The view may have been detached before the response arrived; the
                            // toast still shows, but the callback is skipped.
                            if (getView() != null) {
                                getView().onUploadFailed(code);
                            }
                        }
                    });
        } catch (JSONException e) {
            // If building the JSON fails, the error is only logged: no request is sent and the
            // view gets no callback.
            e.printStackTrace();
        }
    }
}
