/*
 * Fetches the avatar setup data for the current user and passes it to the view. params is one
 * JSONObject that lasts as long as the presenter. setSex adds "sex" to it, and loadAvatarInfo adds
 * the user id and token, signs it and requests the avatar info, so setSex must run before
 * loadAvatarInfo for the sex to be sent. The request runs on an IO thread and the results come
 * back on the main thread.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;
import android.widget.Toast;

import app.api.ApiConfig;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.RegisterAvatarInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarPresenter extends AgeBasePresenter {
    private Context context8;
    /**
     * Shared by both methods; put replaces an existing key, so repeated calls keep only the latest
     * values.
     */
    private JSONObject params = new JSONObject();

    public AvatarPresenter(Context context) {
        super(context);
        context8 = context;
    }

    public void loadAvatarInfo(){
        try {
            // If put fails, the exception is only logged and the request is still sent.
            params.put("user_id", UserPrefs.getUserId(context));
            params.put("access_token", UserPrefs.getToken(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getDataManager().getRegisterAvatarInfo(ApiConfig.sign(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<RegisterAvatarInfo>() {
                    @Override
                    protected void onSuccess(BaseModel<RegisterAvatarInfo> data) throws Exception {
                        RegisterAvatarInfo avatarInfo = data.getData();

                        getView().showAvatarInfo(avatarInfo);
                    }

                    @Override
                    protected void onFailure(RegisterAvatarInfo data, int code, String msg) {
                        // On failure the view is told first, and then the server message is shown
                        // as a toast.
                        getView().onAvatarLoadFailed();
                        ToastUtils.showToast(context8, msg, Toast.LENGTH_SHORT, 0);
                    }
                });
    }
    public void setSex(int sex){
        try {
            params.put("sex", sex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
