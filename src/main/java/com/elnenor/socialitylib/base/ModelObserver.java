/*
 * RxJava observer that unwraps BaseModel responses and routes them to onSuccess, onFailure or a
 * SocialCenterManager event. onSubscribe registers the Disposable with DisposableManager under the
 * host key from getHost, so presenters and BaseActivity can cancel it later. onNext checks status
 * first, then code, and only status 200 with code 0 reaches onSuccess. onError maps network
 * exceptions to onFailure and HTTP codes 401, 403 and 14001 to events; other errors lead to no
 * callback.
 */
package com.elnenor.socialitylib.base;

import android.accounts.NetworkErrorException;

import androidx.fragment.app.Fragment;

import app.api.DisposableManager;

import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;

public abstract class ModelObserver<T> implements Observer<BaseModel<T>> {

    protected abstract void onSuccess(BaseModel<T> baseModel) throws Exception;

    protected abstract void onFailure(T t, int errorCode, String errorMsg);

    /**
     * Subclasses return their activity or fragment here; with the default null the disposable is
     * added without a key.
     */
    protected Object getHost() {
        return null;
    }

    private int currentHostHash() {
        // -1 means "no host"; a Fragment host maps to its activity's hash code, the key that
        // BaseActivity.onDestroy disposes.
        int hashCode = -1;
        Object object = getHost();
        if (object != null) {
            if (object instanceof Fragment) {
                hashCode = ((Fragment) object).getActivity().hashCode();
            } else {
                hashCode = object.hashCode();
            }
        }
        return hashCode;
    }

    private void showLoading() {
    }

    private void hideLoading() {
    }

    private void handleServerError(T t, int code, String errorMessage) {
        onFailure(t, code, errorMessage);
    }


    @Override
    public void onSubscribe(Disposable d) {
        int feedId = currentHostHash();
        if (feedId == -1) {
            DisposableManager.getInstance().add(d);
        } else {
            DisposableManager.getInstance().add(feedId, d);
        }
        showLoading();
    }


    @Override
    public void onNext(BaseModel<T> model) {
        hideLoading();
        if (model != null) {
            // Among non-200 statuses, 401 and 403 post event 8005 and 14001 posts event 8004; any
            // other non-200 status calls neither onFailure nor onSuccess. With status 200 and code
            // 5, handleServerError gets the data, 5 and the message.
            if (model.getStatus() != 200) {
                if (model.getStatus() == 401 || model.getStatus() == 403) {
                    SocialCenterManager.getInstance().handleEvent(new EventMessage<>(null, 8005));
                } else if (model.getStatus() == 14001) {
                    SocialCenterManager.getInstance().handleEvent(new EventMessage<>(null, 8004));
                }
            } else if (model.getCode() != 0) {
                //业务错误
                handleServerError(model.getData(), model.getCode(), model.getMessage());
            } else {
                try {
                    // Exceptions thrown by onSuccess are printed here and do not reach this
                    // observer's onError.
                    onSuccess(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A null model is reported like a network failure, with code -1 and no data.
            onFailure(null, -1, "当前网络不佳，请稍后再试");
        }

    }

    @Override
    public void onError(Throwable e) {
        hideLoading();
        try {
            if (e instanceof ConnectException ||
                    e instanceof TimeoutException ||
                    e instanceof NetworkErrorException ||
                    e instanceof UnknownHostException) {
                onFailure(null, -1, "当前网络不佳，请稍后再试");
            } else if (e instanceof HttpException) {
                // Same mapping as the status checks in onNext, applied to the HTTP response code;
                // other codes lead to no callback.
                if (((HttpException) e).code() == 401 || ((HttpException) e).code() == 403) {
                    SocialCenterManager.getInstance().handleEvent(new EventMessage<>(null, 8005));
                } else if (((HttpException) e).code() == 14001) {
                    SocialCenterManager.getInstance().handleEvent(new EventMessage<>(null, 8004));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
        hideLoading();
    }
}
