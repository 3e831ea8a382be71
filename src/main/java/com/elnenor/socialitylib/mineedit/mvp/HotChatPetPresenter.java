/*
 * Fetches the pet list and the hot chat topic list from the server and hands each result to the
 * view bound through PetTopicPresenterBase. Both loaders start from an empty JSON body, add auth
 * parameters, sign it, run the request on an IO thread and deliver the outcome on the main thread.
 * A failure only shows the server's error message as a short toast, and the view is not told.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;
import android.widget.Toast;

import app.api.ApiConfig;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.EditPetList;
import com.elnenor.socialitylib.bean.mine.HotChatTopic;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @Description 宠物号\热门话题
 */
public class HotChatPetPresenter extends PetTopicPresenterBase {
    /**
     * Context used to build auth parameters and to show error toasts; set to null in detachView.
     */
    private Context context12;

    public HotChatPetPresenter(Context context) {
        super(context);
        this.context12 = context;
    }

    @Override
    public void detachView() {
        // The base class detaches the view first, then the context reference is dropped so the
        // presenter no longer holds it.
        super.detachView();
        this.context12 = null;
    }

    public void loadPets() {
        JSONObject jsonObject=new JSONObject();
        // The body starts empty, so it carries only what appendAuthParams adds before
        // ApiConfig.sign signs it.
        getDataManager().getPetList(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject,context12))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((new ModelObserver<ArrayList<EditPetList>>() {

            @Override
            protected void onSuccess(BaseModel<ArrayList<EditPetList>> t) throws Exception {
                // t.getData() is passed through unchanged, with no empty check, so an empty list
                // reaches showPetList as it is.
                getView().showPetList(t.getData());
            }

            @Override
            protected void onFailure(ArrayList<EditPetList> t,int code,String errMsg) {
                ToastUtils.showToast(context12,errMsg,Toast.LENGTH_SHORT,0);
            }
        }));
    }

    public void loadHotChatTopics() {
        JSONObject jsonObject=new JSONObject();
        // Same request pattern as loadPets, aimed at the hot chat topics endpoint.
        getDataManager().getHotChatTopics(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject,context12))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((new ModelObserver<ArrayList<HotChatTopic>>() {

            @Override
            protected void onSuccess(BaseModel<ArrayList<HotChatTopic>> t) throws Exception {
                // The topic list goes to showHotTopics exactly as the server returned it.
                getView().showHotTopics(t.getData());
            }

            @Override
            protected void onFailure(ArrayList<HotChatTopic> t,int code,String errMsg) {
                ToastUtils.showToast(context12,errMsg,Toast.LENGTH_SHORT,0);
            }
        }));

    }
}
