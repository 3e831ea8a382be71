package cn.garmevio.materialcenter.api.listener;

import retrofit2.Call;

/**
 * What a material-centre request reports, on the main thread: it starts, its parsed answer, a
 * failed transfer, a server error code, an expired login, or no network.
 */
public abstract class ReqListener<T> {

    public void onPreRequest() {
    }

    public abstract void onSuccess(T response);

    public void onFailure(Call call, Throwable t) {
    }

    public void onException(int code, String message) {
    }

    public void onExpire() {
    }

    /** The request was not sent: no network. */
    public void networkInvalid() {
    }
}
