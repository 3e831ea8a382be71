/*
 * Loads pages of opus items for one user through the data manager and hands each non-empty page to
 * the view. It keeps at most one request in flight and stops paging once a short or empty page
 * arrives.
 */
package com.elnenor.socialitylib.opusbrowser;

import android.content.Context;
import android.text.TextUtils;

import app.api.ApiConfig;
import app.dialog.LoginChecker;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpusListPresenter extends OpusBrowserPresenter {

    /**
     * True while a request is in flight; both the success and the failure callback clear it.
     */
    private boolean loadingOpus = false;
    /**
     * Becomes false after an empty page or one shorter than pageSize, and blocks further paging
     * until reset.
     */
    private boolean hasMore = true;
    /**
     * User of the last request sent; a call for a different user resets hasMore.
     */
    private String lastArtUserId;
    private int pageSize = 10;

    public OpusListPresenter(Context context) {
        super(context);
    }

    /**
     * fromTop sends topId as first_id, otherwise as last_id. With pageSize 10, a full page of 10
     * keeps paging open, while a page of 7 is shown and then followed by onNoMoreData.
     */
    public void loadOpusPage(String artUserId, boolean fromTop, int topId) {
        // Only one request at a time, and none after the end. hasMore is reset when paging
        // from the top or for another user.
        if (!loadingOpus && (fromTop || !TextUtils.equals(artUserId, lastArtUserId))) {
            hasMore = true;
        }
        if (loadingOpus || !hasMore) {
            return;
        }
        // When login fails, the method returns before loadingOpus is set, so a later call can try
        // again.
        if (!LoginChecker.checkLoginAndPrompt(getContext(), false)) {
            return;
        }
        loadingOpus = true;
        lastArtUserId = artUserId;
        JSONObject params = new JSONObject();
        try {
            params.put("art_user_id", artUserId);
            params.put("page_size", pageSize);
            params.put("type", 3);
            if (fromTop) {
                params.put("first_id", topId);
            } else {
                params.put("last_id", topId);
            }
            // The request runs on an IO thread and its callbacks arrive on the Android main
            // thread, where the flags are cleared and the view is called.
            getDataManager()
                    .getOpusList(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(params, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<List<OpusDetailInfo>>() {
                        @Override
                        protected void onSuccess(BaseModel<List<OpusDetailInfo>> x) throws Exception {
                            loadingOpus = false;
                            if (x.getData().size() > 0) {
                                getView().showOpusList(x.getData());
                                if (x.getData().size() < pageSize) {
                                    hasMore = false;
                                    getView().onNoMoreData();
                                }
                            } else {
                                hasMore = false;
                                getView().onNoMoreData();
                            }
                        }

                        @Override
                        protected void onFailure(List<OpusDetailInfo> data, int code, String ex) {
                            loadingOpus = false;
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void detachView() {
        super.detachView();
    }
}
