package com.elnenor.specialActivity.net;

/**
 * What a campaign request (SpecialReq) reports, on the handler it was given: it starts, its
 * decoded answer, no answer at all, a server error code, an expired login, or no network.
 */
public interface ReqListener<T>
{
    default void onPreRequest()
    {
    }

    void onSuccess(T response);

    /** No answer, or one that could not be read. */
    default void onFailure()
    {
    }

    default void onException(int code, String message)
    {
    }

    default void onExpire()
    {
    }

    /** The request was not sent: no network. */
    default void networkInvalid()
    {
    }
}
