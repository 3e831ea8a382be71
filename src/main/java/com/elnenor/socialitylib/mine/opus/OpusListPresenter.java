/*
 * Loads pages of any user's opus list for an OpusListView. The body carries the given user id, a
 * page size of 20 and one anchor id, with auth params appended. The list or the error message is
 * delivered on the main thread.
 */
package com.elnenor.socialitylib.mine.opus;

import android.content.Context;

import app.api.ApiConfig;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpusListPresenter extends OpusListPresenterBase {

    public OpusListPresenter(Context context) {
        super(context);
    }

    /**
     * userId is sent exactly as given, unlike MinePresenter.loadOpusPage, which reads the stored
     * id. No loading flag is reported here.
     */
    public void loadUserOpusPage(String userId, boolean isLoadNew, int pageId) {

        JSONObject rootObject = new JSONObject();
        try {
            rootObject.put("art_user_id", userId);
            rootObject.put("page_size", 20);
            // isLoadNew true sends pageId as first_id. Otherwise it is sent as last_id, and the
            // other key is never sent.
            if (isLoadNew) {
                rootObject.put("first_id", pageId);
            } else {
                rootObject.put("last_id", pageId);
            }
            getDataManager().getOpusList(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(rootObject, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<List<OpusDetailInfo>>() {
                        @Override
                        protected void onSuccess(BaseModel<List<OpusDetailInfo>> model) throws Exception {
                            getView().showOpusList(model.getData());
                        }

                        @Override
                        protected void onFailure(List<OpusDetailInfo> data, int code, String msg) {
                            getView().showMessage(msg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
