/*
 * Loads the user's category list and passes it to the MineCatView. The request body holds only
 * auth parameters, is signed, and is sent on an IO thread; the callback runs on the main thread,
 * where success shows the categories and failure shows only a toast.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;
import android.widget.Toast;

import app.api.ApiConfig;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.MineCatInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import org.json.JSONObject;

public class MineCatPresenter extends MineCatBasePresenter {
    /**
     * Context used for auth parameters and error toasts; this class does not override detachView,
     * so it is never cleared here.
     */
    private Context context15;

    public MineCatPresenter(Context context) {
        super(context);
        this.context15 = context;
    }

    public void loadMineCats() {
        JSONObject jsonObject = new JSONObject();
        getDataManager().getMineCats(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context15))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe((new ModelObserver<ArrayList<MineCatInfo>>() {

            @Override
            protected void onSuccess(BaseModel<ArrayList<MineCatInfo>> t) throws Exception {
                // The category list from the response is handed on without filtering or checks.
                getView().showMineCats(t.getData());
            }

            @Override
            protected void onFailure(ArrayList<MineCatInfo> datas, int code, String errMsg) {
                // On failure the view is left unchanged; only the server's message appears as a
                // short toast.
                ToastUtils.showToast(context15, errMsg, Toast.LENGTH_SHORT, 0);
            }

        }));
    }
}
