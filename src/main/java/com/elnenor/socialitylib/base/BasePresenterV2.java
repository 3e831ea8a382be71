/*
 * Same attach, detach and request-cancel logic as BasePresenter, but its ApiService comes from
 * LongRetrofitClient.
 */
package com.elnenor.socialitylib.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.api.ApiService;
import app.api.DisposableManager;
import app.api.LongRetrofitClient;

public class BasePresenterV2<T extends MvpView> {

    public Context context;
    private ApiService dataManager;
    private T view;

    public BasePresenterV2(Context context) {
        this.context = context;
        dataManager = LongRetrofitClient.getInstance(context).getApi();
    }

    public void attachView(T view) {
        this.view = view;
        if (this.view instanceof Fragment) {
            // Keying by the activity's hash code cancels pending requests registered by any
            // fragment of that activity, matching ModelObserver's key for fragment hosts.
            DisposableManager.getInstance().cancel(((Fragment) this.view).getActivity().hashCode());
        } else {
            DisposableManager.getInstance().cancel(view.hashCode());
        }
    }

    public void detachView() {
        view = null;
        // The ApiService is kept; only the view and the context are cleared.
        context = null;
    }

    public ApiService getDataManager() {
        return dataManager;
    }


    public T getView() {
        return view;
    }

    public static class MvpViewNotAttachedException extends RuntimeException {
        public MvpViewNotAttachedException() {
            super("使用Presenter前，请先调用attachView");
        }
    }
}
