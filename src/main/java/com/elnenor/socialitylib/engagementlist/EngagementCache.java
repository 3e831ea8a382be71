/*
 * Reads and writes the engagement data kept in AppCache: one whole EngagementListModel and two
 * lists of UserInfo, read through getChatAlreadyEngagementList and getChatWaitEngagement. The
 * readers catch any exception, log its message under "chatlistcachetag" and return null, so
 * callers must handle null. Both list readers remove entries that have no user_id before
 * returning. The writers ignore null input, so whatever was stored before stays in place.
 */
package com.elnenor.socialitylib.engagementlist;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.dialog.AppCache;

import com.elnenor.socialitylib.bean.engagemntmodel.EngagementListModel;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementListModel.UserInfo;

import java.util.ArrayList;

public class EngagementCache {

	/**
	 * Returns null both when nothing is cached and when the read or the cast to
	 * EngagementListModel throws.
	 */
	public static EngagementListModel getCachedModel(Context ctx) {
		EngagementListModel ret = null;
		try {
			EngagementListModel model = (EngagementListModel) AppCache.getChatAlreadyEngagement(ctx);
			ret = model;
		} catch (Exception ex) {
			Log.w("chatlistcachetag", ex.getMessage());
		}
		return ret;
	}

	public static ArrayList<EngagementListModel.UserInfo> getCachedUsers(Context ctx) {
		ArrayList<EngagementListModel.UserInfo> ret = null;
		try {
			// The cast checks only that the stored object is an ArrayList. A wrong object type
			// throws here and is logged, and the method then returns null.
			ArrayList<UserInfo> userInfos = (ArrayList<UserInfo>) AppCache.getChatAlreadyEngagementList(ctx);
			ArrayList<UserInfo> invalidUserInfos = new ArrayList<UserInfo>();
			// Entries are gathered first and removed afterwards, because removing them inside the
			// index loop would shift later entries past i. Example: ids "5", "" and null give a
			// list holding only the "5" entry, since TextUtils.isEmpty is true for both "" and
			// null.
			if (null != userInfos && userInfos.size() > 0) {
				for (int i = 0; i < userInfos.size(); i++) {
					if (TextUtils.isEmpty(userInfos.get(i).user_id)) {
						invalidUserInfos.add(userInfos.get(i));
					}
				}
				if (invalidUserInfos.size() > 0) {
					userInfos.removeAll(invalidUserInfos);
				}
			}
			ret = userInfos;
		} catch (Exception ex) {
			Log.w("chatlistcachetag", ex.getMessage());
		}
		return ret;
	}

	public static ArrayList<EngagementListModel.UserInfo> getCachedMatches(Context ctx) {
		ArrayList<EngagementListModel.UserInfo> ret = null;
		try {
			// The same cleaning as getCachedUsers, applied to the list stored under the
			// wait-engagement key.
			ArrayList<UserInfo> userInfos = (ArrayList<UserInfo>) AppCache.getChatWaitEngagement(ctx);
			ArrayList<UserInfo> invalidUserInfos = new ArrayList<UserInfo>();
			if (null != userInfos && userInfos.size() > 0) {
				for (int i = 0; i < userInfos.size(); i++) {
					if (TextUtils.isEmpty(userInfos.get(i).user_id)) {
						invalidUserInfos.add(userInfos.get(i));
					}
				}
				if (invalidUserInfos.size() > 0) {
					userInfos.removeAll(invalidUserInfos);
				}
			}
			ret = userInfos;
		} catch (Exception ex) {
			Log.w("chatlistcachetag", ex.getMessage());
		}
		return ret;
	}

	public static void saveUsers(Context ctx, ArrayList<EngagementListModel.UserInfo> userInfos) {
		// A null list returns before AppCache is touched, so the previously saved list is not
		// cleared.
		if (null == userInfos) {
			return;
		}
		AppCache.saveChatAlreadyEngagementList(ctx, userInfos);
	}

	public static void saveModel(Context ctx, EngagementListModel model) {
		if (null == model) {
			return;
		}
		AppCache.saveChatAlreadyEngagement(ctx, model);
	}

	public static void saveMatches(Context ctx, ArrayList<EngagementListModel.UserInfo> userInfos) {
		if (null == userInfos) {
			return;
		}
		AppCache.saveChatWaitEngagement(ctx, userInfos);
	}
}
