/*
 * Holds the context, an ApiService from RetrofitClient.getInstance2 and the attached view of an
 * MVP screen. attachView cancels the requests DisposableManager keeps under the host key, which is
 * the activity's hash code for a fragment view and otherwise the view's own hash code, the same
 * key ModelObserver registers under. detachView clears the view and the context, after which
 * getView and getContext return null.
 */
package com.elnenor.socialitylib.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.api.ApiService;
import app.api.DisposableManager;
import app.api.RetrofitClient;

public class BasePresenter<T extends MvpView> {

    public Context context;
    /**
     * Fetched once in the constructor; getApiService, getManagerBase and getDataManager all return
     * this same instance.
     */
    private ApiService dataManager;
    private T view;

    public BasePresenter(Context context) {
        this.context = context;
        dataManager = RetrofitClient.getInstance2(context).getApi();
    }

    public void attachView(T view) {
        this.view = view;
        if (this.view instanceof Fragment) {
            DisposableManager.getInstance().cancel(((Fragment) this.view).getActivity().hashCode());
        } else {
            DisposableManager.getInstance().cancel(view.hashCode());
        }
    }

    public void detachView() {
        view = null;
        context = null;
    }

    public ApiService getApiService() {
        return getDataManager();
    }

    public ApiService getManagerBase() {
        return getDataManager();
    }

    public ApiService getDataManager() {
        return dataManager;
    }

    /**
     * 获取context
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * 获取视图
     */
    public T getView() {
        return view;
    }

    public static class MvpViewNotAttachedException extends RuntimeException {
        public MvpViewNotAttachedException() {
            super("使用Presenter前，请先调用attachView");
        }
    }
}
