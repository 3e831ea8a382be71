/*
 * Keeps filter themes and their filter resources in SQLite per user mode, and builds theme lists
 * from three sources: bundled asset JSON, cloud responses and the database itself. refreshTables
 * reseeds each mode from its asset file when that mode's preference flag is absent, unzipping each
 * seeded filter package with unzipFilterRes before migrateResource writes its row. Cloud bytes go
 * through toResult, then mergeResults puts remote themes first and appends local leftovers, and
 * notifyResult prunes database themes that the remote result no longer lists. getAllThemeRes joins
 * database and cloud themes and orders them by resource group flag. readResource and
 * migrateResource map resource rows in both directions, keeping the per-filter data array as JSON
 * text in the "res" column.
 */
package com.elnenor.resource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.CacheQuery;
import app.prefs.PrefsStore;
import com.elnenor.videotemplatelibs.utils.ZipUtils;


import com.elnenor.gl.filter.data.filter.IFilterData;
import com.elnenor.resource.gson.FilterResDetialList;
import com.elnenor.resource.gson.FilterResZipJsonDetial;
import com.elnenor.resource.gson.ThemeLocalResDetial;
import com.elnenor.resource.gson.ThemeResArticleDetial;
import com.elnenor.resource.gson.ThemeResDetial;
import com.elnenor.resource.local.LocalResourceLoader;
import com.elnenor.resource.sync.ThemeDataSync;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.TimeLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;

import cn.garmevio.tianutils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeFilterResMgr extends BaseThemeResMgr<FilterRes2, ThemeFilterRes, ArrayList<ThemeFilterRes>> {
	/**
	 * Shared instance, created lazily by the synchronized getInstance.
	 */
	private static ThemeFilterResMgr instance;

	/**
	 * Removing both per-mode refresh flags makes them absent again, so the next refreshTables
	 * reseeds both modes from their asset files; commit persists the two removals.
	 */
	@Override
	public void clearResourceFiles(Context context)
	{
		PrefsStore.remove(context,getRefreshKey(AppUserMode.female));
		PrefsStore.remove(context,getRefreshKey(AppUserMode.male));

		PrefsStore.getInstance().commit(context);
	}

	/**
	 * Female is seeded before male, and stale rows are removed only afterwards so that pass sees
	 * the rows both seeds wrote; a null database skips all three steps.
	 */
	@Override
	protected void refreshTables(SQLiteDatabase db)
	{
		Context context = getAppContext();
		if(db != null)
		{
			refreshDatabase(context, db,AppUserMode.female);
			refreshDatabase(context, db,AppUserMode.male);

			//removeNotExistRes
			removeStaleRows(db);
		}
	}

	/**
	 * Private so instances come only from getInstance.
	 */
	private ThemeFilterResMgr(){

	}

	/**
	 * Each non-null content entry becomes one FilterRes2 tied to the theme id and mode, and null
	 * entries are skipped. The zip name selects a location by store type: with prefix
	 * "filter_data/", type 1 turns "a.zip" into m_res "filter_data/a.zip", type 2 keeps "a.zip"
	 * and type 4 puts it in m_res_url. Entries with an empty zip are still added, with no path. A
	 * null bean or empty content returns null rather than an empty list.
	 */
	private static ArrayList<FilterRes2> buildFilterResList(ThemeLocalResDetial local_res_bean, int store_type, @NonNull String path_prefix, @NonNull AppUserMode app_user_mode)
	{
		if (local_res_bean != null && local_res_bean.content != null && local_res_bean.content.size() > 0) {
			ArrayList<FilterRes2> result = new ArrayList<>();
			for (ThemeLocalResDetial.ContentDetial content_res : local_res_bean.content) {
				if (content_res != null) {
					FilterRes2 filterRes = new FilterRes2();
					filterRes.m_type = store_type;
					filterRes.setThemeId(ResourceUtils.toInt(local_res_bean.art_id));
					filterRes.setAppUserModeType(app_user_mode.id());
					filterRes.m_id = ResourceUtils.toInt(content_res.getId());
					if (!TextUtils.isEmpty(content_res.getZip())) {
						filterRes.m_res_name = content_res.getZip();
						if (store_type == 1) {
							filterRes.m_res = path_prefix + content_res.getZip();
						} else if (store_type == 2) {
							filterRes.m_res = content_res.getZip();
						} else if (store_type == 4) {
							filterRes.m_res_url = content_res.getZip();
						}
					}
					result.add(filterRes);
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Turns one bundled seed record into a type 1 theme; image names get the "filter_data/" prefix
	 * so they name asset paths, and a null bean returns null.
	 */
	private static ThemeFilterRes themeFilterResFromLocal(ThemeLocalResDetial local_res_bean, @NonNull AppUserMode app_user_mode)
	{
		ThemeFilterRes themeRes = null;
		if (local_res_bean != null) {
			themeRes = new ThemeFilterRes();
			themeRes.m_type = 1;
			themeRes.setAppUserModeType(app_user_mode);
			themeRes.m_id = ResourceUtils.toInt(local_res_bean.art_id);
			themeRes.m_tag_color = ResourceUtils.parseColor(local_res_bean.tag_color);
			themeRes.m_tjId = ResourceUtils.toInt(local_res_bean.stat_id);
			themeRes.m_has_tips = local_res_bean.has_tips;
			themeRes.m_name = local_res_bean.name;
			if (!TextUtils.isEmpty(local_res_bean.thumb)) {
				themeRes.m_cover = "filter_data/" + local_res_bean.thumb;
			}
			if (!TextUtils.isEmpty(local_res_bean.icon)) {
				themeRes.m_thumb = "filter_data/" + local_res_bean.icon;
			}
			themeRes.m_search_key = local_res_bean.search_key;
			themeRes.m_description = local_res_bean.desc;
			themeRes.m_theme_type = local_res_bean.theme_type;
			themeRes.m_resource_group = Integer.toString(0);
			// Replaces the value copied two lines up, so seeded themes always carry the "filter"
			// type that the queries in loadValidThemeRes and getAllThemeRes select on.
			themeRes.m_theme_type = "filter";

			themeRes.m_unlock_title = local_res_bean.unlock_title;
			themeRes.m_unlock_url = local_res_bean.unlock_url;
			themeRes.m_unlock_str = local_res_bean.unlock_str;
			if (!TextUtils.isEmpty(local_res_bean.unlock_img)) {
				themeRes.m_unlock_img = "filter_data/" + local_res_bean.unlock_img;
			}
			themeRes.m_unlock_type = local_res_bean.unlock;

			themeRes.m_share_title = local_res_bean.share_title;
			themeRes.m_share_url = local_res_bean.share_url;
			themeRes.m_share_str = local_res_bean.share_str;
			if (!TextUtils.isEmpty(local_res_bean.share_img)) {
				themeRes.m_share_img = "filter_data/" + local_res_bean.share_img;
			}

			// The resource list is stored and its ids derived in one expression, so m_filter_ids
			// always matches mResourceArr for seeded themes.
			themeRes.m_filter_ids = BaseThemeResMgr.toResIds(themeRes.mResourceArr = buildFilterResList(local_res_bean, 1, "filter_data/", app_user_mode));
		}
		return themeRes;
	}

	/**
	 * Runs only when this mode's flag is absent. Once asset text is read, downloaded filter themes
	 * and this mode's rows are deleted before parsing. If parsing fails or yields nothing, the
	 * mode is left empty and the flag stays unset, so the next refresh tries again.
	 */
	private void refreshDatabase(Context context, @NonNull SQLiteDatabase db, @NonNull AppUserMode app_user_mode)
	{
		boolean needrefresh = PrefsStore.isAbsent(context, getRefreshKey(app_user_mode));

		String str = null;
		//read sdk json
		if (needrefresh) {
			str = readAssetText(context, app_user_mode);
		}

		if (str != null) {
			deleteDownloadedThemes(db, "filter",app_user_mode);
			deleteModeRows(db, app_user_mode);

			List<ThemeLocalResDetial> dataList = null;
			try {
				Gson gson = new Gson();
				// Parse errors are swallowed; dataList stays null and nothing is inserted.
				dataList = gson.fromJson(str, new TypeToken<List<ThemeLocalResDetial>>() {
				}.getType());
			} catch (Throwable throwable) {
			}

			if (dataList != null && dataList.size() > 0) {
				for (int i = 0, count = dataList.size(); i < count; i++) {
					ThemeFilterRes themeRes = themeFilterResFromLocal(dataList.get(i), app_user_mode);
					if (themeRes != null) {
						// The order is the index in the asset array, so the third entry gets 2.
						themeRes.m_order = i;
						insertTheme(db, themeRes);
						if (themeRes.GetResourceArrSize() > 0) {
							for (FilterRes2 res : themeRes.mResourceArr) {
								// Each filter is extracted from assets before its row is written,
								// so the stored row carries the unzip path and the data read from
								// the package's filter.json.
								FilterRes2 unzip_res = unzipFilterRes(context, res);
								migrateResource(db, unzip_res);
							}
						}
					}
				}

				// The flag is set only after a non-empty parse, which keeps a failed seed
				// retryable.
				PrefsStore.putFlag(context, getRefreshKey(app_user_mode));

				PrefsStore.clear(context);
			}
		}
	}

	/**
	 * Male has its own key and every other mode uses the female key, so each mode's seed is
	 * tracked on its own.
	 */
	public String getRefreshKey(@NonNull AppUserMode app_user_mode)
	{
		return app_user_mode == AppUserMode.male?"filter_need_refresh_database_male_8" : "filter_need_refresh_database_7";
	}

	/**
	 * Reads this mode's group -1 filter themes in show_order, then keeps them by completeness. A
	 * null database returns an empty list, and query errors are printed, leaving whatever rows
	 * were read before the failure.
	 */
	public ArrayList<ThemeFilterRes> loadValidThemeRes(SQLiteDatabase db, boolean complete, @NonNull AppUserMode app_user_mode)
	{
		ArrayList<ThemeFilterRes> result = createEmptyList();
		if (db != null) {
			String sql = "select * from " + getThemeTable() + " where theme_type='filter' and res_group=-1 and app_user_mode="
					+ Integer.toString(app_user_mode.id()) + " order by show_order asc";
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					addItem(result, readTheme(cursor));
				}
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// complete: keep only themes whose filters are all stored; otherwise keep only the others
			Iterator<ThemeFilterRes> iterator = result.iterator();
			// A theme counts as complete only when countExistingIds equals its id count. With ids
			// {3,5,8} and a count of 2, it stays when complete is false and goes when complete is
			// true. Themes with no ids count as incomplete, and null entries are never removed.
			while (iterator.hasNext()) {
				ThemeFilterRes themeRes = iterator.next();
				if (themeRes != null) {
					if (themeRes.m_filter_ids != null && themeRes.m_filter_ids.length > 0) {
						if (countExistingIds(db, getResourceTable(), themeRes.m_filter_ids) == themeRes.m_filter_ids.length) {
							if (!complete) {
								iterator.remove();
							}
						} else if (complete) {
							iterator.remove();
						}
					} else if (complete) {
						iterator.remove();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Synchronized so concurrent first calls create just one instance.
	 */
	public static synchronized ThemeFilterResMgr getInstance()
	{
		if(instance == null)
		{
			instance = new ThemeFilterResMgr();
		}

		return instance;
	}

	/**
	 * The mode defaults to female unless the query is a UserModeRequest. Only byte[] sources are
	 * decoded and anything else returns null. A failed or empty parse yields an empty list. Orders
	 * are list indexes and null details are skipped without reusing their index, so with the
	 * middle one of three null the orders are 0 and 2.
	 */
	@Override
	protected ArrayList<ThemeFilterRes> toResult(Context context,CacheQuery query, Object source) {
		AppUserMode app_user_mode = AppUserMode.female;
		if(query instanceof UserModeRequest) {
			UserModeRequest request = (UserModeRequest) query;
			app_user_mode = request.getMode();
		}
		if(source instanceof byte[])
		{
			long debugtime = System.currentTimeMillis();
			byte[] buf = (byte[]) source;
			ArrayList<ThemeFilterRes> result = createEmptyList();
			FilterResDetialList detialList = parseJsonResponse(buf, FilterResDetialList.class);
			if (detialList != null && detialList.getList() != null && detialList.getList().size() > 0) {
				for (int i = 0, count = detialList.getList().size(); i < count; i++) {
					ThemeFilterRes themeRes = themeFilterResFromDetail(detialList.getList().get(i), app_user_mode);
					if (themeRes != null) {
						themeRes.m_order = i;
						result.add(themeRes);
					}
				}
			}

			TimeLogger.logVerbose("bbb", "ThemeFilterResMgr --> sync_DecodeCloudRes: " + (System.currentTimeMillis() - debugtime));
			return result;
		}
		return null;
	}

	/**
	 * Runs under the shared lock and only for a non-empty remote result; the remote flag is not
	 * consulted.
	 */
	@Override
	protected void notifyResult(Context context, CacheQuery query, boolean remote, ArrayList<ThemeFilterRes> result) {

		synchronized (ResourceInitializer.LOCK) {

			if (sizeOf(result) > 0) {
				SQLiteDatabase wdb = getDatabase();
				ArrayList<ThemeFilterRes> res_db = null;
				// Loads this mode's incomplete themes, drops any whose id appears in the remote
				// result and deletes the rest. Database ids {1,2,3} with remote ids {2} delete 1
				// and 3.
				res_db = loadValidThemeRes(wdb, false, query instanceof UserModeRequest?((UserModeRequest) query).getMode():AppUserMode.female);
				int resid_arr[] = null;
				if (result != null) {
					for (ThemeFilterRes item : result) {
						ResourceUtils.removeResourceById(res_db, item.m_id);
					}
					resid_arr = BaseThemeResMgr.toResIds(res_db);
					deleteByIds(wdb, getThemeTable(), resid_arr);
				}
			}
		}
	}

	/**
	 * Remote themes stay first, and local themes are appended only when no remote theme shares
	 * their id. Remote [1,2] with local [2,3] become [1,2,3] in the remote list.
	 */
	@Override
	protected void mergeResults(ArrayList<ThemeFilterRes> local, ArrayList<ThemeFilterRes> remote) {

		int[] cloudThemeIds = null;
		if(remote != null && remote.size() > 0)
		{
			cloudThemeIds = new int[remote.size()];
			for(int i = 0; i < remote.size(); i++)
			{
				cloudThemeIds[i] = remote.get(i).getId();
			}
		}
		// Queuing and sync start happen before the local themes are appended below.
		ThemeDataSync.enqueueAll(remote);
		ThemeDataSync.startSyncByType("filter");


		if (cloudThemeIds != null) {
			ResourceUtils.removeResourcesByIds(local,cloudThemeIds);
		}
		if (local != null) {
			if (remote == null) {
				remote = new ArrayList<ThemeFilterRes>();
			}
			remote.addAll(local);
		}
	}


	/**
	 * A null list counts as empty.
	 */
	@Override
	public int sizeOf(ArrayList<ThemeFilterRes> list) {
		return list != null ? list.size() : 0;
	}

	@Override
	public ArrayList<ThemeFilterRes> createEmptyList() {
		return new ArrayList<>();
	}

	@Override
	public ThemeFilterRes createThemeRes() {
		return new ThemeFilterRes();
	}

	/**
	 * Rebuilds a FilterRes2 from one resource row, the reverse of migrateResource. Integer fields
	 * default to the fresh object's values, and a 0/1 flag column becomes true only when it is
	 * exactly 1. A null cursor returns null.
	 */
	@Override
	@Nullable
	public FilterRes2 readResource(Cursor cursor) {
		if (cursor == null) {
			return null;
		}

		FilterRes2 resource_detial = new FilterRes2();
		resource_detial.m_id = (getIntColumn(cursor, "id", resource_detial.m_id));
		resource_detial.m_name = (getStringColumn(cursor, "name", null));
		resource_detial.m_tjId = (getIntColumn(cursor, "tj_id", resource_detial.m_tjId));
		resource_detial.setAlpha(getIntColumn(cursor, "alpha", resource_detial.getAlpha()));

		resource_detial.m_list_thumb = (getStringColumn(cursor, "listThumb", null));
		resource_detial.m_thumb = (getStringColumn(cursor, "thumb", null));
		resource_detial.m_cover = (getStringColumn(cursor, "cover", null));

		resource_detial.m_camera = (getIntColumn(cursor, "camera", 0) == 1);
		resource_detial.m_watermark = (getIntColumn(cursor, "watermark", 0) == 1);
		resource_detial.m_vignette = (getIntColumn(cursor, "vignette", 0) == 1);
		resource_detial.m_skipFace = (getIntColumn(cursor, "skipFace", 0) == 1);
		resource_detial.m_watermark_pic = (getStringColumn(cursor, "watermark_pic", null));

		resource_detial.m_type = (getIntColumn(cursor, "store_type", resource_detial.m_type));
		resource_detial.m_theme_ids = ResourceUtils.parseIntArray(getStringColumn(cursor, "theme_ids", null),10);
		resource_detial.setAppUserModeType(getIntColumn(cursor, "app_user_mode",0));

		resource_detial.m_res = (getStringColumn(cursor, "res_path", null));
		resource_detial.m_res_unzip_path = (getStringColumn(cursor, "res_unzip_path", null));

		String res = (getStringColumn(cursor, "res", null));

		// Expects an array such as [{"img":"a.png","skipFace":false,"params":[1,2]}], which yields
		// one FilterData with params {1,2}. Every element needs all three keys. A missing key
		// throws, the error is printed, and the array is left allocated with that slot and the
		// ones after it null.
		if (!TextUtils.isEmpty(res)) {
			try {
				JSONArray json_res = new JSONArray(res);

				if (json_res.length() > 0) {
					resource_detial.m_datas = new FilterRes2.FilterData[json_res.length()];
					int i = 0;
					int count = json_res.length();
					for (; i < count; i++) {
						JSONObject item = json_res.getJSONObject(i);

						resource_detial.m_datas[i] = new FilterRes2.FilterData();
						resource_detial.m_datas[i].m_img = (item.getString("img"));
						resource_detial.m_datas[i].m_isSkipFace = (item.getBoolean("skipFace"));

						JSONArray params = item.getJSONArray("params");
						int[] temp = new int[params.length()];
						int j = 0;
						int paramCount = params.length();
						for (; j < paramCount; j++) {
							temp[j] = params.getInt(j);
						}

						resource_detial.m_datas[i].m_params = (temp);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
		resource_detial.m_unlock_type = getStringColumn(cursor, "unlock", resource_detial.m_unlock_type);
		resource_detial.m_unlock_title = getStringColumn(cursor, "unlock_title", resource_detial.m_unlock_title);
		resource_detial.m_unlock_url = getStringColumn(cursor, "unlock_url", resource_detial.m_unlock_url);
		resource_detial.m_unlock_str = getStringColumn(cursor, "unlock_str", resource_detial.m_unlock_str);
		resource_detial.m_unlock_img = (getStringColumn(cursor, "unlock_img", null));

		resource_detial.m_share_title = getStringColumn(cursor, "share_title", resource_detial.m_share_title);
		resource_detial.m_share_url = getStringColumn(cursor, "share_url", resource_detial.m_share_url);
		resource_detial.m_share_str = getStringColumn(cursor, "share_str", resource_detial.m_share_str);
		resource_detial.m_share_img = (getStringColumn(cursor, "share_img", null));

		resource_detial.m_share_tjId = (getIntColumn(cursor, "share_tj_id", 0));

		return resource_detial;
	}

	/**
	 * Male gets its own cache file and every other mode, or a query that is not a UserModeRequest,
	 * uses the female file, so the two modes' cached cloud data stay separate.
	 */
	@Override
	public String getCachePath(Context context, CacheQuery query) {
		String path = ResourceManager.getInstance().cachePath + File.separator + "theme_filter_cache.xxx";
		if(query instanceof UserModeRequest)
		{
			UserModeRequest request = (UserModeRequest) query;
			if(request.getMode() == AppUserMode.male)
			{
				path = ResourceManager.getInstance().cachePath + File.separator + "theme_filter_male_cache.xxx";
			}
		}
		return path;
	}


	/**
	 * A null list adds nothing and returns false.
	 */
	@Override
	public boolean addItem(ArrayList<ThemeFilterRes> list, ThemeFilterRes item) {
		return list != null && list.add(item);
	}

		/**
		 * Writes one FilterRes2 as a resource row with CONFLICT_REPLACE, so a row clashing on a
		 * unique column is replaced instead of failing the insert. Booleans are stored as 0 or 1
		 * to match readResource. Image fields whose value is not a String are stored as null. A
		 * null database or resource returns without writing.
		 */
		@Override
		public void migrateResource(SQLiteDatabase db, FilterRes2 resource_detial) {
			if (db == null || resource_detial == null) {
				return;
			}

			ContentValues values = new ContentValues();
			values.put("id", resource_detial.m_id);
			values.put("name", resource_detial.m_name);
			values.put("tj_id", resource_detial.m_tjId);
			values.put("alpha", resource_detial.getAlpha());

			values.put("listThumb",resource_detial.m_list_thumb);
			values.put("thumb", (String)(resource_detial.m_thumb instanceof String?resource_detial.m_thumb:null));
			values.put("cover", (String)(resource_detial.m_cover instanceof String?resource_detial.m_cover:null));


			values.put("camera", resource_detial.m_camera ? 1 : 0);
			values.put("watermark", resource_detial.m_watermark ? 1 : 0);
			values.put("watermark_pic", resource_detial.m_watermark_pic);
			values.put("vignette", resource_detial.m_vignette ? 1 : 0);
			values.put("skipFace", resource_detial.m_skipFace ? 1 : 0);
			values.put("app_user_mode", resource_detial.getAppUserModeType());

			values.put("store_type", resource_detial.m_type);
			values.put("theme_ids", ResourceUtils.joinIntArray(resource_detial.m_theme_ids,10));

			values.put("res_path", resource_detial.m_res);
			values.put("res_unzip_path", resource_detial.m_res_unzip_path);


			// Null data entries are skipped, so readResource later gets fewer elements than the
			// array had. A serialization error leaves "res" unset while the rest of the row is
			// still written.
			if (resource_detial.m_datas != null) {
				try {
					JSONArray ret_res = new JSONArray();

					JSONObject item_json;
					int i, count;
					IFilterData data;
					for (i = 0, count = resource_detial.m_datas.length; i < count; i++) {
						data = resource_detial.m_datas[i];
						if (data != null) {
							item_json = new JSONObject();

							item_json.put("img", (String)((data.getRes() == null || !(data.getRes() instanceof String)) ? null : data.getRes()));
							item_json.put("skipFace", data.isSkipFace());
							JSONArray param_array = new JSONArray();

							if (data.getParams() != null) {
								for (int tempi : data.getParams()) {
									param_array.put(tempi);
								}
							}

							item_json.put("params", param_array);

							ret_res.put(item_json);
						}
					}

					values.put("res", ret_res.toString());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}


			values.put("unlock", resource_detial.m_unlock_type);
			values.put("unlock_title", resource_detial.m_unlock_title);
			values.put("unlock_url", resource_detial.m_unlock_url);
			values.put("unlock_str", resource_detial.m_unlock_str);
			values.put("unlock_img", (String)(resource_detial.m_unlock_img instanceof String?resource_detial.m_unlock_img:null));

			values.put("share_title", resource_detial.m_share_title);
			values.put("share_url", resource_detial.m_share_url);
			values.put("share_str", resource_detial.m_share_str);
			values.put("share_img", (String)(resource_detial.m_share_img instanceof String?resource_detial.m_share_img:null));

			values.put("share_tj_id", resource_detial.m_share_tjId);

			// Insert errors are printed and reported to the crash reporter, not thrown to the
			// caller.
			try {
				db.insertWithOnConflict(getResourceTable(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
			} catch (Throwable e) {
				e.printStackTrace();
				CrashReport.postCatchedException(e);
			}
		}

	/**
	 * Joins this mode's database filter themes with the cloud list from get2. With a non-empty
	 * cloud list, each cloud theme of this mode is kept and its database twin is taken out of the
	 * database list. The database themes left over are appended only when their group flag is 0,
	 * and the others are dropped. With an empty cloud list, every database theme is used as is.
	 */
	public ArrayList<ThemeFilterRes> getAllThemeRes(final SQLiteDatabase db,@NonNull AppUserMode app_user_mode) {
		int i;
		long debugtime = System.currentTimeMillis();
		final ArrayList<ThemeFilterRes> result = new ArrayList<>();
		final ArrayList<ThemeFilterRes> res_db = queryThemesWithFilter(db, null, new String[]{"theme_type","app_user_mode"}, new String[]{"'filter'",Integer.toString(app_user_mode.id())});
		ArrayList<ThemeFilterRes> res_net = get2(getAppContext(), new UserModeRequest(app_user_mode));

		if(sizeOf(res_net)> 0)
		{
			ThemeFilterRes temp_res = null;
			ThemeFilterRes found_on_local = null;
			for(i =0; i < res_net.size(); i++)
			{
				if(res_net.get(i) == null || res_net.get(i).getAppUserModeType() != app_user_mode.id())
					continue;
				temp_res = res_net.get(i);
				found_on_local = ResourceUtils.removeResourceById(res_db,temp_res.m_id);
				if(found_on_local != null)
				{
					// Local filter ids replace the cloud ones when the local theme has group flag
					// 0 or a non-empty id list; the new-resource flag always comes from the local
					// copy.
					if(found_on_local.GetResourceGroupFlag() == 0)
					{
						temp_res.m_filter_ids = found_on_local.m_filter_ids;
					}

					temp_res.m_is_new_res = found_on_local.m_is_new_res;

					if(found_on_local.m_filter_ids != null && found_on_local.m_filter_ids.length>0)
					{
						temp_res.m_filter_ids = found_on_local.m_filter_ids;
					}

				}

				result.add(temp_res);
			}


			if(res_db != null)
			{
				for(ThemeFilterRes res: res_db)
				{
					if(res != null && res.GetResourceGroupFlag() == 0)
					{
						result.add(res);
					}
				}
			}
		}
		else
		{
			/**
			 * 读取本地所有的主题信息
			 */
			result.addAll(res_db);
		}


		// 排序后输出
		final ArrayList<ThemeFilterRes> sort_all = new ArrayList<>();
		final ArrayList<ThemeFilterRes> modify = new ArrayList<>();
		final ArrayList<ThemeFilterRes> selectedSort = new ArrayList<>();
		final ArrayList<ThemeFilterRes> unSelectedSort = new ArrayList<>();
		// Flags -1 and -2 go first and flag 0 after, each part sorted by order, and themes with
		// any other flag are left out. A cloud theme 5 with flag -1 and a database-only theme 9
		// with flag 0 give [5, 9].
		for(ThemeFilterRes res: result)
		{
			if(res != null)
			{
				if(res.GetResourceGroupFlag() == -1)
				{
					modify.add(res);
				}
				else if(res.GetResourceGroupFlag() == -2)
				{
					modify.add(res);
				}
				else if(res.GetResourceGroupFlag() == 0)
				{
					unSelectedSort.add(res);
				}
			}
		}


		if(modify.size()>0)
		{
			sort_all.addAll(sortByOrder(modify));
		}

		if(selectedSort.size() > 0)
		{
			sort_all.addAll(sortByOrder(selectedSort));
		}

		if(unSelectedSort.size() > 0)
		{
			sort_all.addAll(sortByOrder(unSelectedSort));
		}

		TimeLogger.logVerbose("bbb", "ThemeFilterResMgr --> GetAllThemeRes: " + (System.currentTimeMillis() - debugtime));
		return sort_all;
	}

	/**
	 * Female passes 1 and every other mode passes 7, together with groups -1 and -2, the flags
	 * that getAllThemeRes puts first.
	 */
	@Override
	protected Object queryStoreRaw(Context context, CacheQuery query)
	{
		AppUserMode appUserMode = AppUserMode.female;

		if(query instanceof UserModeRequest)
		{
			appUserMode = ((UserModeRequest) query).getMode();
		}
		LocalResourceLoader.prepare(context);
		return LocalResourceLoader.loadResources(context,appUserMode == AppUserMode.female?1:7,new int[]{-1,-2});
	}

	/**
	 * Male reads its own asset file and every other mode reads filter.json.
	 */
	@Override
	public String getAssetFileName(@NonNull AppUserMode app_user_mode)
	{
		return app_user_mode == AppUserMode.male ? "data_json/filter_male.json" : "data_json/filter.json";
	}

	/**
	 * Returns true only when every asset named by m_res exists. Before returning, it extracts the
	 * package into the passed object, which unzipFilterRes fills in and returns, and sets store
	 * type 1 for theme-internal resources or 2 otherwise. Null or missing assets return false with
	 * nothing changed.
	 */
	@Override
	public boolean needsMigration(FilterRes2 resource_detial,boolean themeInternal)
	{
		if(resource_detial != null)
		{
			Context context = getAppContext();
			if (ResourceUtils.allAssetsExist(context, resource_detial.m_res))
			{
				resource_detial = unzipFilterRes(context, resource_detial);

				if (themeInternal) {
					resource_detial.m_type = 1;
				} else {
					resource_detial.m_type = 2;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Opening, querying and closing all happen under the shared lock, so the database is closed
	 * before another locked caller runs.
	 */
	public FilterRes2 getResById(Context context, int resid)
	{
		synchronized (ResourceInitializer.LOCK) {
			FilterRes2 res = queryResById(context, getDatabase(),resid);
			closeDatabase();
			return res;
		}
	}

	public FilterRes2 queryResById(Context context, SQLiteDatabase readableDatabase, int resId)
	{
		return queryResourceById(context, readableDatabase, resId);
	}

	/**
	 * Null or empty ids, or a null database, return null before any query.
	 */
	@Nullable
	public ArrayList<FilterRes2> queryResByIds(Context context, SQLiteDatabase readableDatabase, int... resId)
	{
		if( resId == null || resId.length == 0 || readableDatabase == null)
			return null;
		ArrayList<FilterRes2> result = queryResourcesByIds(context, readableDatabase, resId);

		return result;
	}

	/**
	 * Needs a non-empty unzip path and a data array; files on disk are checked in shouldKeep.
	 */
	public boolean isResValid(FilterRes2 res, boolean themeInternal){
		return res != null
				&& ResourceUtils.hasAnyValue(res.m_res_unzip_path)
				&& res.m_datas != null;
	}

	/**
	 * Needs a valid resource and an existing unzip path. The data entries are then walked in
	 * order: a null entry or resource returns false, an Integer resource returns true at once
	 * without looking at later entries, and a String resource with missing assets returns false.
	 * An empty array, or entries that all pass, return true.
	 */
	@Override
	public boolean shouldKeep(FilterRes2 res, boolean themeInternal)
	{
		if(isResValid(res,themeInternal))
		{
			Context context = getAppContext();
			if(FileUtil.isExistingPath(res.m_res_unzip_path))
			{
				for (IFilterData data : res.m_datas) {
					if (data == null || data.getRes() == null) {
						return false;
					} else if (data.getRes() instanceof Integer) {
						return true;
					} else if (data.getRes() instanceof String && !ResourceUtils.allAssetsExist(context, (String) data.getRes())) {
						return false;
					}
				}
			}
			else{
				return false;
			}

			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Fills in and returns the same object, and returns it untouched when m_res is empty. For
	 * m_res "filter_data/abc.zip", the asset is copied to <save>/abc.zip, extracted into
	 * <save>/.zip, the unzip path becomes <save>/.zip/abc, and metadata is read from
	 * <save>/.zip/abc/filter.json. Extraction or parse errors are printed, keeping any fields set
	 * before the failure, including the unzip path.
	 */
	public static FilterRes2 unzipFilterRes(Context context, FilterRes2 download_res) {
		if (download_res == null || download_res.m_res == null || TextUtils.isEmpty(download_res.m_res)) {
			return download_res;
		}

		String copy_path = download_res.m_res;
		String file_name = DownloadMgr.GetFileName(copy_path);
		String copy_to_path;

		// Asset paths cannot be read as files, so they are copied into the resource's save folder
		// first.
		if(copy_path.startsWith("filter_data/"))
		{
			copy_to_path = download_res.GetSaveParentPath() + File.separator + file_name;
			com.elnenor.videotemplatelibs.utils.FileUtils2.copyAsset(context, copy_path, copy_to_path, true);
			copy_path = copy_to_path;
		}

		if (FileUtil.isExistingFile(copy_path)) {
			String zip_temp_file = download_res.GetSaveParentPath() + File.separator + ".zip";
			// Earlier output at the extraction folder and at the package subfolder is removed
			// before extracting.
			FileUtils2.deleteFile(zip_temp_file);

			// The file name needs a dot: "abc.zip" gives the subfolder "abc". The package must
			// hold a top-level folder with that name containing filter.json.
			int index = file_name.lastIndexOf(".");
			String zip_unzip_path = zip_temp_file + File.separator + file_name.substring(0, index);
			FileUtil.deletePath(zip_unzip_path);
			download_res.m_res_unzip_path = (zip_unzip_path);

			try {
				ZipUtils.unzip(copy_path, zip_temp_file, false);
				FilterResZipJsonDetial zip_res_info = BaseThemeResMgr.parseJson(zip_unzip_path + File.separator + "filter.json", FilterResZipJsonDetial.class);

				if (zip_res_info != null) {
					if (!TextUtils.isEmpty(zip_res_info.id)) {
						try {
							download_res.m_id = Integer.parseInt(zip_res_info.id);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

					// An empty alpha sets 100, and a non-numeric one leaves the previous value.
					if (!TextUtils.isEmpty(zip_res_info.alpha)) {
						try {
							download_res.setAlpha(Integer.parseInt(zip_res_info.alpha));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					} else {
						download_res.setAlpha(100);
					}

					if (!TextUtils.isEmpty(zip_res_info.pushID)) {
						try {
							download_res.m_tjId = Integer.parseInt(zip_res_info.pushID);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

					download_res.m_name = zip_res_info.name;
					download_res.m_camera = zip_res_info.camera;
					download_res.m_watermark = zip_res_info.watermark;
					download_res.m_skipFace = zip_res_info.skipFace;

					// Image names inside the package become full paths under the unzip folder.
					String zip_unzip_path_s = download_res.m_res_unzip_path + File.separator;
					if (!TextUtils.isEmpty(zip_res_info.thumb))
						download_res.m_thumb = (zip_unzip_path_s + zip_res_info.thumb);
					if (!TextUtils.isEmpty(zip_res_info.listThumb))
						download_res.m_list_thumb = (zip_unzip_path_s + zip_res_info.listThumb);
					if (!TextUtils.isEmpty(zip_res_info.watermark_pic))
						download_res.m_watermark_pic = (zip_unzip_path_s + zip_res_info.watermark_pic);

					if (zip_res_info.res != null && zip_res_info.res.size() > 0) {
						download_res.m_datas = new FilterRes2.FilterData[zip_res_info.res.size()];
						int data_index = 0;
						for (FilterResZipJsonDetial.FilterParam param : zip_res_info.res) {
							FilterRes2.FilterData data = download_res.m_datas[data_index] = new FilterRes2.FilterData();
							if (!TextUtils.isEmpty(param.img))
								data.m_img = (zip_unzip_path_s + param.img);
							data.m_isSkipFace = (param.skipFace);

							boolean skip_face = data.m_isSkipFace;
							data.m_params = (param.params);

							// The first entry's skipFace overrides the package-level value, so a
							// top-level true with a first entry of false ends as false.
							if(data_index == 0)
							{
								download_res.m_skipFace = skip_face;
							}

							data_index++;
						}


					}

				}

			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
		return download_res;
	}

	@Override
	public String getResourceTable() {
		return "filter";
	}

	/**
	 * Builds a type 1 resource with its download URL from a cloud article filter; ids that fail to
	 * parse keep the object's defaults, and a null bean returns null.
	 */
	public static FilterRes2 filterResFromBean(ThemeResArticleDetial.ContentBean.FilterBean filterBean, @NonNull AppUserMode app_user_mode)
	{
		FilterRes2 filterRes = null;
		if (filterBean != null) {

			filterRes = new FilterRes2();
			filterRes.m_type = 4;
			filterRes.setAppUserModeType(app_user_mode.id());

			filterRes.m_name = (filterBean.getTitle());
			if (!TextUtils.isEmpty(filterBean.getId())) {
				try {
					filterRes.m_id = (Integer.parseInt(filterBean.getId()));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(filterBean.getStat_id())) {
				try {
					filterRes.m_tjId = (Integer.parseInt(filterBean.getStat_id()));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			filterRes.m_res_url = (filterBean.getDownload_url());

			filterRes.m_unlock_type = (filterBean.getUnlock());
			filterRes.m_unlock_title = (filterBean.getUnlock_title());
			filterRes.m_unlock_url = (filterBean.getUnlock_url());
			filterRes.m_unlock_str = (filterBean.getUnlock_str());
			filterRes.m_unlock_img = (filterBean.getUnlock_img());

			filterRes.m_share_title = filterBean.getShare_title();
			filterRes.m_share_url = filterBean.getShare_url();
			filterRes.m_share_str = filterBean.getShare_str();
			filterRes.m_share_img = filterBean.getShare_img();
			filterRes.m_cover = (filterBean.getCover());

			if (!TextUtils.isEmpty(filterBean.getStat_share_id())) {
				try {
					filterRes.m_share_tjId = (Integer.parseInt(filterBean.getStat_share_id()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return filterRes;
	}

	/**
	 * Builds a type 4 theme from one cloud list entry, with no filter resources attached; a null
	 * entry returns null.
	 */
	@Nullable
	public ThemeFilterRes themeFilterResFromDetail(ThemeResDetial detial, @NonNull AppUserMode app_user_mode)
	{
		if (detial == null) {
			return null;
		}

		ThemeFilterRes themeRes = new ThemeFilterRes();
		themeRes.m_type = 4;
		themeRes.setAppUserModeType(app_user_mode.id());
		themeRes.m_id = ResourceUtils.toInt(detial.art_id);
		themeRes.m_tjId = ResourceUtils.toInt(detial.stat_id);
		themeRes.m_tag_color = ResourceUtils.parseColor(detial.tag_color);
		themeRes.m_has_tips = detial.has_tips;
		themeRes.m_name = detial.name;
		themeRes.m_description = detial.desc;
		themeRes.m_theme_type = "filter";
		// The group is copied only when non-empty, so otherwise the theme keeps its default group.
		if (!TextUtils.isEmpty(detial.group)) {
			themeRes.m_resource_group = detial.group;
		}
		themeRes.m_search_key = detial.search_key;

		// Only "free", "share_weixin" and "5star" are copied, and any other value leaves the
		// unlock type unset.
		if (!TextUtils.isEmpty(detial.unlock)) {
			if ("free".equals(detial.unlock)) {
				themeRes.m_unlock_type = "free";
			} else if ("share_weixin".equals(detial.unlock)) {
				themeRes.m_unlock_type = "share_weixin";
			} else if ("5star".equals(detial.unlock)) {
				themeRes.m_unlock_type = "5star";
			}
		}
		themeRes.m_unlock_title = detial.unlock_title;
		themeRes.m_unlock_url = detial.unlock_url;
		themeRes.m_unlock_str = detial.unlock_str;
		themeRes.m_unlock_img = detial.unlock_img;

		themeRes.m_cover = detial.thumb;
		themeRes.url_thumb = detial.icon;

		themeRes.m_share_title = detial.share_title;
		themeRes.m_share_url = detial.share_url;
		themeRes.m_share_str = detial.share_str;
		themeRes.m_share_img = detial.share_img;
		return themeRes;
	}

	/**
	 * Builds a type 4 theme with order -1 from an article detail and attaches one resource per
	 * filter bean; a null detail returns null.
	 */
	public ThemeFilterRes themeFilterResFromArticle(ThemeResArticleDetial articleDetial, @NonNull AppUserMode app_user_mode)
	{
		ThemeFilterRes themeRes = null;
		if (articleDetial != null) {
			themeRes = new ThemeFilterRes();
			themeRes.m_type = 4;
			themeRes.setAppUserModeType(app_user_mode.id());
			if (!TextUtils.isEmpty(articleDetial.getArt_id())) {
				try {
					themeRes.m_id = Integer.parseInt(articleDetial.getArt_id());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			themeRes.m_order = -1;
			themeRes.m_cover = articleDetial.getCover();
			themeRes.m_name = articleDetial.getName();
			themeRes.m_description = articleDetial.getDesc();

			themeRes.m_unlock_type = articleDetial.getUnlock();
			themeRes.m_unlock_title = articleDetial.getUnlock_title();
			themeRes.m_unlock_url = articleDetial.getUnlock_url();
			themeRes.m_unlock_str = articleDetial.getUnlock_str();
			themeRes.m_unlock_img = articleDetial.getUnlock_img();

			themeRes.m_share_title = articleDetial.getShare_title();
			themeRes.m_share_url = articleDetial.getShare_url();
			themeRes.m_share_str = articleDetial.getShare_str();
			themeRes.m_share_img = articleDetial.getShare_img();

			themeRes.url_thumb = articleDetial.getThumb();
			themeRes.m_has_tips = articleDetial.isHas_tips();
			if (!TextUtils.isEmpty(articleDetial.getTag_color())) {
				try {
					// The hex text is made fully opaque: "1a2b3c" parses to 0x1A2B3C, and OR with
					// 0xff000000 gives 0xFF1A2B3C.
					themeRes.m_tag_color = 0xff000000 | (int) Long.parseLong(articleDetial.getTag_color(), 16);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			themeRes.m_theme_type = articleDetial.getTheme_type();
			if (!TextUtils.isEmpty(articleDetial.getStat_id())) {
				try {
					themeRes.m_tjId = Integer.parseInt(articleDetial.getStat_id());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(articleDetial.getStat_share_id())) {
				try {
					themeRes.m_share_tjId = Integer.parseInt(articleDetial.getStat_share_id());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			if (articleDetial.getContent() != null && articleDetial.getContent().getFilter() != null) {
				themeRes.mResourceArr = new ArrayList<>();
				List<ThemeResArticleDetial.ContentBean.FilterBean> filterBeans = articleDetial.getContent().getFilter();
				for (int i = 0; i < filterBeans.size(); i++) {
					FilterRes2 filterRes = filterResFromBean(filterBeans.get(i), app_user_mode);
					// Each filter takes the parsed theme id, which keeps the default when the
					// article id fails to parse.
					filterRes.setThemeId(themeRes.m_id);
					themeRes.mResourceArr.add(filterRes);
				}
			}
		}
		return themeRes;
	}

}
