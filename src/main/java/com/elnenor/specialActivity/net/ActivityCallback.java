package com.elnenor.specialActivity.net;

/**
 * The campaign pages' listener for SpecialReq's requests, under the names those pages use: no
 * network reaches onNoNetwork, onNetworkError and onComplete; no answer reaches onException; a
 * server error code reaches onError and onFailure(code, message); an expired login reaches
 * onLoginRequired. onFinish follows each of these.
 */
public interface ActivityCallback<T> extends ReqListener<T>
{
    default void onNoNetwork()
    {
    }

    default void onNetworkError()
    {
    }

    default void onLoginRequired()
    {
    }

    default void onError(int code, String message)
    {
    }

    default void onFailure(int code, String message)
    {
    }

    default void onException()
    {
    }

    default void onComplete()
    {
    }

    default void onFinish()
    {
    }

    @Override
    default void networkInvalid()
    {
        onNoNetwork();
        onNetworkError();
        onComplete();
        onFinish();
    }

    @Override
    default void onFailure()
    {
        onException();
        onFinish();
    }

    @Override
    default void onException(int code, String message)
    {
        onError(code, message);
        onFailure(code, message);
        onFinish();
    }

    @Override
    default void onExpire()
    {
        onLoginRequired();
        onFinish();
    }
}
