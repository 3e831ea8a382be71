/*
 * Runs two RxJava requests on an IO thread and delivers their results on the main thread.
 * loadInviteInfo sends signed auth params and passes the returned InviteInfo to the view.
 * reportShareSuccess posts the share callback; on success it calls onShareFinished, posts
 * VIP_SHARE_SUCCESS, and finishes the context if it is an Activity. Both onFailure handlers are
 * empty, so failed requests give no feedback.
 */
package com.elnenor.socialitylib.sayhi;

import android.app.Activity;
import android.content.Context;

import app.api.ApiConfig;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.levelinfo.InviteInfo;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SharePresenter extends SayHiPresenter {
	
	public SharePresenter(Context context) {
		super(context);
	}
	
	@Override
	public void detachView() {
		super.detachView();
	}
	
	/**
	 * The empty JSON carries only the auth params added by appendAuthParams, sent as a multipart
	 * body.
	 */
	public void reportShareSuccess() {
		JSONObject json = new JSONObject();
		try {
			getDataManager().shareInviteCallback(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(json, context)))
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ModelObserver<Object>() {
					@Override
					protected void onSuccess(BaseModel<Object> info) throws Exception {
						// Raises the say-hi remainder through the view before the activity is
						// finished below.
						getView().onShareFinished();
						EventBus.getDefault().post(new EventMessage(EventId.VIP_SHARE_SUCCESS));
						if (getContext() instanceof Activity) {
							((Activity) getContext()).finish();
						}
					}
					
					@Override
					protected void onFailure(Object info, int resultCode, String msg) {
					
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On failure shareInfo stays null in the activity, so the next share click calls this again.
	 */
	public void loadInviteInfo() {
		JSONObject jsonObject = new JSONObject();
		getDataManager().getInviteInfo(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context)))
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ModelObserver<InviteInfo>() {
					@Override
					protected void onSuccess(BaseModel<InviteInfo> info) throws Exception {
						InviteInfo inviteInfo = info.getData();
						SharePresenter.this.getView().onInviteInfoLoaded(inviteInfo);
					}

					@Override
					protected void onFailure(InviteInfo info, int resultCode, String msg) {

					}
				});
	}
}
