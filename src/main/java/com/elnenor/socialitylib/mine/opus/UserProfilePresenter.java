/*
 * Fetches another user's profile for a UserProfileView. fetchUserProfile puts the target id under
 * his_user_id, appends auth params and signs the body with ApiConfig.sign instead of building a
 * multipart body. It delivers the MineInfo on the main thread, or reports an error both to the
 * view and as a short toast.
 */
package com.elnenor.socialitylib.mine.opus;

import android.content.Context;
import android.widget.Toast;

import app.api.ApiConfig;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.MineInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfilePresenter extends UserProfilePresenterBase {

    /**
     * A separate copy of the constructor context, used by both the request and the toast.
     */
    private Context context4;

    public UserProfilePresenter(Context context) {
        super(context);
        this.context4 = context;
    }

    @Override
    public void detachView() {
        super.detachView();

    }

    public void fetchUserProfile(String userId) {
        JSONObject rootObject = new JSONObject();
        try {
            rootObject.put("his_user_id", userId);
            getDataManager().getUserInfo(ApiConfig.sign(ViewUtils.appendAuthParams(rootObject, context4)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<MineInfo>() {
                        @Override
                        protected void onSuccess(BaseModel<MineInfo> model) throws Exception {
                            // isRefresh is always passed as false from this presenter.
                            getView().showUserProfile(model.getData(), false);
                        }

                        @Override
                        protected void onFailure(MineInfo data, int code, String msg) {
                            // The user gets a failure twice: the view handles onProfileError, and
                            // a toast is shown through context4.
                            getView().onProfileError(code, msg);
                            ToastUtils.show(context4, msg, Toast.LENGTH_SHORT, 0);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
