/*
 * Manages teach line resources for the SQLite-backed resource manager it extends, supplying list
 * helpers, row mapping and conversion from bundled and server JSON. Bundled data goes
 * InitLocalData, then Transform2Res and ThemeResMgr2.TransformLocal2Res, then SaveResByDB, writing
 * teach line rows plus matching theme rows. Cloud data goes sync_raw_ReadCloudData, then Convert,
 * then Transform, which appends to the inherited mCloudResArr and to ThemeResMgr2's cloud cache
 * list and queues the built items with DownloadMgr. A type code picks where paths go: 1 prefixes a
 * parent path, 2 keeps names as given, 4 stores cover and source in URL fields. The single
 * instance comes from getInstance, whose constructor also fills the static cloud cache path.
 */
package com.elnenor.resource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.garmevio.materialcenter.api.entity.base.RespInfoWrapper;
import cn.garmevio.resource.IDownload;
import cn.garmevio.system.TagMgr;

import com.elnenor.framework.MyApplication;
import com.elnenor.resource.gson.BaseRespDetial;
import com.elnenor.resource.gson.TeachLineResDetial;
import com.elnenor.resource.gson.TeachLineResDetialList;
import com.elnenor.resource.req.MaterialResourceProtocol;
import com.elnenor.resourceShop.entity.ThemeTeachLineEntity;
import com.elnenor.resourcelibs.DataFilter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachLineResMgr2 extends DBBaseResMgr2<TeachLineRes2, ArrayList<TeachLineRes2>, TeachLineResDetialList>
{
	/**
	 * Static but assigned in the constructor, so it stays null until getInstance first builds the
	 * manager; afterwards it is the teach line download folder plus a fixed cache file name.
	 */
	public static    String CLOUD_CACHE_PATH;
	/**
	 * Prefix joined onto cover, source and prompt picture names for type 1 items, e.g. "a.png"
	 * becomes "teach_line_data/a.png".
	 */
	public static final String LOCAL_ASSETS_RES_PATH            = "teach_line_data/";

	/**
	 * Key that InitLocalData checks and sets through TagMgr and ClearDatabaseFlag resets; returned
	 * by GetLocalRefreshDatabaseFlag.
	 */
	public static final String LOCAL_REFRESH_DATABASE_VERSION   = "teach_line_need_refresh_database_1";

	/**
	 * volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed manager.
	 */
	private static volatile TeachLineResMgr2 instance;

	/**
	 * The outer null check skips locking once the instance exists; the inner check under the class
	 * lock stops two threads that both saw null from each constructing one.
	 */
	public static TeachLineResMgr2 getInstance()
	{
		if(instance == null)
		{
			synchronized(TeachLineResMgr2.class)
			{
				if(instance == null)
				{
					instance = new TeachLineResMgr2();
				}
			}
		}
		return instance;
	}

	/**
	 * Private so getInstance is the only way to get a manager; it reads TEACH_LINE_PATH from
	 * DownloadMgr, so that manager must be usable when this one is first requested.
	 */
	private TeachLineResMgr2()
	{
		CLOUD_CACHE_PATH = DownloadMgr.getInstance().TEACH_LINE_PATH + "/cache.xxxx";
	}

	@Override
	public ArrayList<TeachLineRes2> GetItems(ArrayList<TeachLineRes2> list, int ... indexes)
	{
		return ResourceUtils.GetItems(list, indexes);
	}

	@Override
	public int GetResArrSize(ArrayList<TeachLineRes2> list)
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public ArrayList<TeachLineRes2> MakeResArrObj()
	{
		return new ArrayList<TeachLineRes2>();
	}

	@Override
	public boolean ResArrAddItem(ArrayList<TeachLineRes2> list, TeachLineRes2 item)
	{
		// A null list or null item leaves the list unchanged and reports false instead of
		// throwing.
		if(list != null && item != null)
		{
			list.add(item);
			return true;
		}
		return false;
	}

	@Override
	public String GetCloudCachePath(Context context)
	{
		return CLOUD_CACHE_PATH;
	}

	@Override
	public void ClearDatabaseFlag(Context context)
	{
		TagMgr.ResetTag(context, GetLocalRefreshDatabaseFlag());
	}

	@Override
	public TeachLineRes2 ReadResByIndex(ArrayList<TeachLineRes2> list, int index)
	{
		TeachLineRes2 ret = null;
		// Negative or out-of-range indexes give null, e.g. index 3 on a list of size 3.
		if(list != null && list.size() > index && index >= 0)
		{
			ret = list.get(index);
		}
		return ret;
	}

	@Override
	public int GetId(TeachLineRes2 res)
	{
		// A null resource maps to id 0.
		int ret = 0;
		if(res != null)
		{
			ret = res.m_id;
		}
		return ret;
	}

	@Override
	protected Object sync_raw_ReadCloudData(Context context, DataFilter filter)
	{
		// init runs before each fetch; the raw result returned here is what Convert receives as
		// data.
		MaterialResourceProtocol.init(context);
		return MaterialResourceProtocol.GetTemplateList(context, 4, new int[]{0, -2});
	}

	@Override
	public TeachLineResDetialList Convert(Context context, DataFilter filter, Object data)
	{
		TeachLineResDetialList ret = null;
		// Only byte arrays are parsed; null or any other type gives null.
		if(data != null && data instanceof byte[])
		{
			try
			{
				// Decoded with the platform default charset.
				String json = new String((byte[]) data);
				RespInfoWrapper wrapper = RespInfoWrapper.convert(json);
				if(wrapper != null)
				{
					Gson gson = new Gson();
					// A wrapper code of 205 returns null at once, before the data field is read.
					if(wrapper.getCode() == 205)
					{
						return null;
					}
					json = wrapper.getData();
					// The data string is parsed twice: first only to read its ret code, then as a
					// JSONObject to pull out ret_data, which Gson maps to the list.
					BaseRespDetial detial = gson.fromJson(json, BaseRespDetial.class);
					if(detial.getRetCode() == 0)
					{
						JSONObject obj = new JSONObject(json);
						json = obj.getJSONObject("ret_data").toString();
						ret = gson.fromJson(json, TeachLineResDetialList.class);
						if(ret != null)
						{
							// Header fields come from the outer object; if one is missing, the
							// exception is caught below and ret is returned with only the earlier
							// fields set.
							ret.setRetCode(obj.getInt("ret_code"));
							ret.setRetMsg(obj.getString("ret_msg"));
							ret.setRetNotice(obj.getString("ret_notice"));
						}
					}
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}

	@Override
	public void Transform(Context context, TeachLineResDetialList down_data)
	{
		// A null detail or a null or empty list does nothing: no cache change and no download.
		if(down_data != null && down_data.getList() != null && down_data.getList().size() > 0)
		{
			ArrayList<TeachLineRes2> teachLineResArr = MakeResArrObj();
			ArrayList<ThemeRes2> themeRes2Arr = ThemeResMgr2.getInstance().MakeResArrObj();
			// Counts only items that produced a theme, so orders stay consecutive; e.g. with three
			// items where the second gives no theme, the orders are 0 and 1.
			int i = 0;
			for(TeachLineResDetial item : down_data.getList())
			{
				// One detail item can give several teach lines, one per group; type 4 puts cover
				// and source into the URL fields.
				ArrayList<TeachLineRes2> list = Transform2Res(item, 4, null);
				if(list != null)
				{
					teachLineResArr.addAll(list);
				}
				ThemeRes2 res = ThemeResMgr2.TransformLocal2Res(item, 4, null);
				if(res != null)
				{
					res.m_order = i;
					themeRes2Arr.add(res);
					i++;
				}
			}
			{
				// mCloudResArr is inherited; it is created when null, and new items are appended,
				// not swapped in.
				mCloudResArr = mCloudResArr == null ? MakeResArrObj() : mCloudResArr;
				if(teachLineResArr != null)
				{
					mCloudResArr.addAll(teachLineResArr);
				}
				// The themes are added in place to the list ThemeResMgr2's sync_GetCloudCacheRes
				// returns; nothing is added when it returns null.
				ArrayList<ThemeRes2> cache_list = ThemeResMgr2.getInstance().sync_GetCloudCacheRes(context, null);
				if(cache_list != null && themeRes2Arr != null)
				{
					cache_list.addAll(themeRes2Arr);
				}
			}
			//构建下载列表
			{
				// Themes are queued ahead of teach lines; the list is copied into an array because
				// DownloadRes takes IDownload[].
				ArrayList<IDownload> list = new ArrayList<>();
				if(themeRes2Arr != null)
				{
					list.addAll(themeRes2Arr);
				}
				if(teachLineResArr != null)
				{
					list.addAll(teachLineResArr);
				}
				IDownload[] arr = new IDownload[list.size()];
				// Reuses the theme counter i, whose value is not needed after the loop above.
				for(i = 0; i < arr.length; i++)
				{
					arr[i] = list.get(i);
				}
				DownloadMgr.getInstance().DownloadRes(arr, false, null);
			}
		}
	}

	@Override
	public boolean CheckExist(TeachLineRes2 res, boolean strict)
	{
		boolean ret = false;
		// Files are checked only for resources that pass CheckIntact; others give false.
		if(CheckIntact(res))
		{
			ret = true;
			Context context = MyApplication.getInstance().getApplicationContext();
			// Source and cover are checked only when held as String paths; if neither is a String,
			// an intact resource counts as existing.
			if(res.m_source != null && res.m_source instanceof String)
			{
				ret = ResourceUtils.IsResExist(context, (String)res.m_source);
			}
			// A missing source returns at once so the cover check cannot turn the result back to
			// true.
			if(!ret)
			{
				return false;
			}
			if(res.m_cover != null && res.m_cover instanceof String)
			{
				ret = ResourceUtils.IsResExist(context, (String)res.m_cover);
			}
		}
		return ret;
	}

	@Override
	public boolean CheckIntact(TeachLineRes2 res)
	{
		if(res != null)
		{
			// Cover, source and prompt picture must all pass HasIntact.
			return ResourceUtils.HasIntact(res.m_cover) && ResourceUtils.HasIntact(res.m_source) && ResourceUtils.HasIntact(res.m_prompt_pic);
		}
		return false;
	}

	@Override
	protected void sync_ui_CloudResChange(ArrayList<TeachLineRes2> cur_data, ArrayList<TeachLineRes2> last_data)
	{

	}

	@Override
	public TeachLineRes2 ReadResItem(JSONObject json, boolean force_read)
	{
		return null;
	}

	@Override
	public boolean ReadResByZip(TeachLineRes2 res, boolean force_read)
	{
		return false;
	}

	@Override
	protected TeachLineRes2 ReadResByDB(Cursor cursor)
	{
		// Columns are read by name, so column order does not matter; tags, prompt and user_info
		// hold the JSON text built by putTags, putPrompts and putUserInfo.
		TeachLineRes2 res = new TeachLineRes2();
		res.m_id = cursor.getInt(cursor.getColumnIndex("id"));
		res.m_name = cursor.getString(cursor.getColumnIndex("name"));
		res.m_tjId = cursor.getInt(cursor.getColumnIndex("tj_id"));
		res.m_thumb = cursor.getString(cursor.getColumnIndex("thumb"));
		res.m_cover = cursor.getString(cursor.getColumnIndex("cover"));
		res.m_source = cursor.getString(cursor.getColumnIndex("source"));
		res.m_ratio = cursor.getString(cursor.getColumnIndex("ratio"));
		res.m_difficulty = cursor.getString(cursor.getColumnIndex("difficulty"));
		// Stored as 1 or 0; any other value reads as false.
		res.m_is_prompt = cursor.getInt(cursor.getColumnIndex("is_prompt")) == 1;
		res.m_prompt_pic = cursor.getString(cursor.getColumnIndex("prompt_pic"));
		res.m_type = cursor.getInt(cursor.getColumnIndex("store_type"));

		String json = cursor.getString(cursor.getColumnIndex("tags"));
		if(!TextUtils.isEmpty(json))
		{
			try
			{
				// m_tags is set only after every element parses, so one bad element drops the
				// whole tag list while the rest of the row is kept.
				JSONArray array = new JSONArray(json);
				if(array != null && array.length() > 0)
				{
					ArrayList<TeachLineRes2.TeachLineTag> list = new ArrayList<>();
					JSONObject obj;
					TeachLineRes2.TeachLineTag item;
					int len = array.length();
					for(int i = 0; i < len; i++)
					{
						obj = array.getJSONObject(i);
						item = new TeachLineRes2.TeachLineTag();
						item.m_id = obj.getInt("id");
						item.m_content = obj.getString("content");
						list.add(item);
					}
					res.m_tags = list;
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		json = cursor.getString(cursor.getColumnIndex("prompt"));
		if(!TextUtils.isEmpty(json))
		{
			try
			{
				// Same all-or-nothing rule as the tags, with a title field on each prompt.
				JSONArray array = new JSONArray(json);
				if(array != null && array.length() > 0)
				{
					ArrayList<TeachLineRes2.TeachLinePrompt> list = new ArrayList<>();
					JSONObject obj;
					TeachLineRes2.TeachLinePrompt item;
					int len = array.length();
					for(int i = 0; i < len; i++)
					{
						obj = array.getJSONObject(i);
						item = new TeachLineRes2.TeachLinePrompt();
						item.m_id = obj.getInt("id");
						item.m_content = obj.getString("content");
						item.m_title = obj.getString("title");
						list.add(item);
					}
					res.m_prompts = list;
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		json = cursor.getString(cursor.getColumnIndex("user_info"));
		if(!TextUtils.isEmpty(json))
		{
			try
			{
				// The user info object is created before parsing, so text that fails to parse
				// still leaves an empty object, and absent keys leave their fields unset.
				res.m_user_info = new TeachLineRes2.TeachLineUserInfo();
				JSONObject obj = new JSONObject(json);
				if(obj.has("user_pic"))
					res.m_user_info.m_user_pic = obj.getString("user_pic");
				if(obj.has("user_name"))
					res.m_user_info.m_user_name = obj.getString("user_name");
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		return res;
	}

	@Override
	public boolean UpdateResByDB(SQLiteDatabase db, TeachLineRes2 res)
	{
		if(res != null && db != null)
		{
			Context context = MyApplication.getInstance().getApplicationContext();
			// Looks up the stored row through the singleton; a match is updated in place,
			// otherwise SaveResByDB inserts a new row.
			TeachLineRes2 test_res = getInstance().HasInDB(context, db, res.m_id);
			ContentValues cv = new ContentValues();
			if(test_res != null)
			{
				// A stored type of 1 wins over the incoming type, e.g. an existing type 1 row
				// updated with a type 4 item stays 1; res itself is changed as well.
				if(test_res.m_type == 1)
				{
					res.m_type = 1;
				}
				cv.put("store_type", res.m_type);
				cv.put("name", res.m_name);
				cv.put("tj_id", res.m_tjId);
				// Paths that are not Strings, such as null, are left out of cv, so the stored
				// column keeps its old value.
				if(res.m_cover != null && res.m_cover instanceof String)
				{
					cv.put("cover", (String)res.m_cover);
				}
				if(res.m_thumb != null && res.m_thumb instanceof String)
				{
					cv.put("thumb", (String) res.m_thumb);
				}
				if(res.m_source != null && res.m_source instanceof String)
				{
					cv.put("source", (String)res.m_source);
				}
				cv.put("ratio", res.m_ratio);
				cv.put("difficulty", res.m_difficulty);
				cv.put("is_prompt", res.m_is_prompt ? 1 : 0);
				if(res.m_prompt_pic != null && res.m_prompt_pic instanceof String)
				{
					cv.put("prompt_pic", (String)res.m_prompt_pic);
				}
				// Empty tags, prompts or user info add no column, so the stored JSON for them is
				// kept.
				putTags(cv, res);
				putPrompts(cv, res);
				putUserInfo(cv, res);
				// Matches on the id column; the returned row count is ignored and true is returned
				// either way.
				db.updateWithOnConflict(GetTableName(), cv, "id=?", new String[]{Integer.toString(res.m_id)}, SQLiteDatabase.CONFLICT_REPLACE);
			}
			else
			{
				//插入本地数据
				SaveResByDB(db, res);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean SaveResByDB(SQLiteDatabase db, TeachLineRes2 res)
	{
		if(db != null && res != null)
		{
			ContentValues cv = new ContentValues();
			cv.put("id", res.m_id);
			cv.put("name", res.m_name);
			cv.put("tj_id", res.m_tjId);
			// Unlike the update path, non-String paths are written here as null.
			cv.put("cover", res.m_cover != null && res.m_cover instanceof String ? (String)res.m_cover : null);
			cv.put("thumb", res.m_thumb != null && res.m_thumb instanceof String ? (String)res.m_thumb : null);
			cv.put("source", res.m_source != null && res.m_source instanceof String ? (String)res.m_source : null);
			cv.put("ratio", res.m_ratio);
			cv.put("difficulty", res.m_difficulty);
			cv.put("is_prompt", res.m_is_prompt ? 1 : 0);
			cv.put("prompt_pic", res.m_prompt_pic != null && res.m_prompt_pic instanceof String ? (String)res.m_prompt_pic : null);
			cv.put("store_type", res.m_type);
			putTags(cv, res);
			putPrompts(cv, res);
			putUserInfo(cv, res);
			// CONFLICT_REPLACE makes a second save with the same id replace the row instead of
			// failing.
			db.insertWithOnConflict(GetTableName(), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			return true;
		}
		return false;
	}

	private void putTags(@NonNull ContentValues cv, @NonNull TeachLineRes2 res)
	{
		// Null or empty tags add nothing to cv; null entries are skipped, and each kept tag
		// becomes an id and content object that ReadResByDB parses back.
		if(res.m_tags != null && res.m_tags.size() > 0)
		{
			try
			{
				JSONArray array = new JSONArray();
				JSONObject obj;
				for(TeachLineRes2.TeachLineTag item : res.m_tags)
				{
					if(item != null)
					{
						obj = new JSONObject();
						obj.put("id", item.m_id);
						obj.put("content", item.m_content);
						array.put(obj);
					}
				}
				cv.put("tags", array.toString());
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	private void putPrompts(@NonNull ContentValues cv, @NonNull TeachLineRes2 res)
	{
		// Same layout as putTags plus a title; the column key is prompt, matching ReadResByDB.
		if(res.m_prompts != null && res.m_prompts.size() > 0)
		{
			try
			{
				JSONArray array = new JSONArray();
				JSONObject obj;
				for(TeachLineRes2.TeachLinePrompt item : res.m_prompts)
				{
					if(item != null)
					{
						obj = new JSONObject();
						obj.put("id", item.m_id);
						obj.put("content", item.m_content);
						obj.put("title", item.m_title);
						array.put(obj);
					}
				}
				cv.put("prompt", array.toString());
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	private void putUserInfo(@NonNull ContentValues cv, @NonNull TeachLineRes2 res)
	{
		// Written only when the picture or name is non-empty; with both empty the user_info column
		// is left out of cv.
		if(res.m_user_info != null && (!TextUtils.isEmpty(res.m_user_info.m_user_pic) || !TextUtils.isEmpty(res.m_user_info.m_user_name)))
		{
			try
			{
				JSONObject obj = new JSONObject();
				obj.put("user_pic", res.m_user_info.m_user_pic);
				obj.put("user_name", res.m_user_info.m_user_name);
				cv.put("user_info", obj.toString());
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void InitLocalData(SQLiteDatabase db)
	{
		Context context = MyApplication.getInstance().getApplicationContext();
		String json = null;
		// The bundled JSON is read only when TagMgr.CheckTag returns true for the refresh key;
		// otherwise json stays null and only CheckDBLocalRes runs.
		if(TagMgr.CheckTag(context, GetLocalRefreshDatabaseFlag()))
		{
			json = GetLocalAssetsRes(context);
		}
		if(db != null)
		{
			if(json != null)
			{
				// Local theme rows of type teachLine and all local teach line rows are deleted
				// before the import, so the JSON replaces them rather than merging.
				ThemeResMgr2.getInstance().DeleteLocalResArrByType(db, "teachLine");
				DeleteLocalResArr(db);
				Gson gson = new Gson();
				List<TeachLineResDetial> list = null;
				try
				{
					Type type = new TypeToken<List<TeachLineResDetial>>(){}.getType();
					// A parse failure is swallowed and leaves list null, so nothing is saved and
					// the tag is not set.
					list = gson.fromJson(json, type);
				}
				catch(Throwable e)
				{

				}
				if(list != null && list.size() > 0)
				{
					int i = 0;
					for(TeachLineResDetial item : list)
					{
						// Type 1 with the assets prefix; as in Transform, the order counter
						// advances only for non-null themes.
						ThemeRes2 res = ThemeResMgr2.TransformLocal2Res(item, 1, LOCAL_ASSETS_RES_PATH);
						if(res != null)
						{
							res.m_order = i;
							i++;
							ThemeResMgr2.getInstance().SaveResByDB(db, res);
						}
						ArrayList<TeachLineRes2> teachRes = Transform2Res(item, 1, LOCAL_ASSETS_RES_PATH);
						if(teachRes != null && teachRes.size() > 0)
						{
							for(TeachLineRes2 it : teachRes)
							{
								SaveResByDB(db, it);
							}
						}
					}
					// Set only after a non-empty list has been saved.
					TagMgr.SetTag(context, GetLocalRefreshDatabaseFlag());
				}
			}
			// Runs on every call with a database, whether or not an import happened.
			CheckDBLocalRes(db);
		}
	}

	/**
	 * Returns null when the item or its group list is null or empty; otherwise one resource per
	 * non-null group, with the given type code deciding where paths are stored.
	 */
	@Nullable
	protected static ArrayList<TeachLineRes2> Transform2Res(TeachLineResDetial item, int type, @NonNull String parent_path)
	{
		ArrayList<TeachLineRes2> list = null;
		if(item != null && item.group != null && item.group.size() > 0)
		{
			TeachLineRes2 res;
			list = new ArrayList<>();
			for(TeachLineResDetial.Group group : item.group)
			{
				if(group != null)
				{
					res = new TeachLineRes2();
					res.m_type = type;
					if(!TextUtils.isEmpty(group.id))
					{
						try
						{
							// An unparsable id is logged and m_id keeps its initial value; tj_id
							// and the tag and prompt ids follow the same rule.
							res.m_id = Integer.parseInt(group.id);
						}
						catch(Throwable e)
						{
							e.printStackTrace();
						}
					}
					if(!TextUtils.isEmpty(group.tj_id))
					{
						try
						{
							res.m_tjId = Integer.parseInt(group.tj_id);
						}
						catch(Throwable e)
						{
							e.printStackTrace();
						}
					}
					res.m_name = group.name;
					res.m_ratio = TeachLineRes2.CovertRatio(group.ratio);
					// Type 1 prefixes parent_path, 2 stores the name as given, 4 stores the cover
					// as a URL; any other type leaves it unset, and the source below follows the
					// same split.
					if(type == 1)
					{
						res.m_cover = parent_path + group.cover;
					}
					else if(type == 2)
					{
						res.m_cover = group.cover;
					}
					else if(type == 4)
					{
						res.m_cover_url = group.cover;
					}
					if(type == 1)
					{
						res.m_source = parent_path + group.source;
					}
					else if(type == 2)
					{
						res.m_source = group.source;
					}
					else if(type == 4)
					{
						res.m_source_url = group.source;
					}
					res.m_difficulty = group.difficulty;
					// True only for the exact string "1"; "0", empty or null give false.
					res.m_is_prompt = !TextUtils.isEmpty(group.is_prompt) && group.is_prompt.equals("1");
					// The prompt picture never goes to a URL field; types 2 and 4 both keep it as
					// given.
					if(type == 1)
					{
						res.m_prompt_pic = parent_path + group.prompt_pic;
					}
					else if(type == 2)
					{
						res.m_prompt_pic = group.prompt_pic;
					}
					else if(type == 4)
					{
						res.m_prompt_pic = group.prompt_pic;
					}
					if(group.tags != null && group.tags.size() > 0)
					{
						res.m_tags = new ArrayList<>();
						TeachLineRes2.TeachLineTag tag;
						for(TeachLineResDetial.Group.Tag it : group.tags)
						{
							if(it != null)
							{
								tag = new TeachLineRes2.TeachLineTag();
								if(!TextUtils.isEmpty(it.id))
								{
									try
									{
										tag.m_id = Integer.parseInt(it.id);
									}
									catch(Throwable e)
									{
										e.printStackTrace();
									}
								}
								tag.m_content = it.content;
								res.m_tags.add(tag);
							}
						}
					}
					if(group.prompt != null && group.prompt.size() > 0)
					{
						res.m_prompts = new ArrayList<>();
						TeachLineRes2.TeachLinePrompt prompt;
						for(TeachLineResDetial.Group.Prompt it : group.prompt)
						{
							if(it != null)
							{
								prompt = new TeachLineRes2.TeachLinePrompt();
								if(!TextUtils.isEmpty(it.id))
								{
									try
									{
										prompt.m_id = Integer.parseInt(it.id);
									}
									catch(Throwable e)
									{
										e.printStackTrace();
									}
								}
								prompt.m_title = it.title;
								prompt.m_content = it.content;
								res.m_prompts.add(prompt);
							}
						}
					}
					// User info is attached only when the name or the picture is non-empty.
					if(group.user_info != null && (!TextUtils.isEmpty(group.user_info.user_name) || !TextUtils.isEmpty(group.user_info.user_pic)))
					{
						res.m_user_info = new TeachLineRes2.TeachLineUserInfo();
						res.m_user_info.m_user_name = group.user_info.user_name;
						res.m_user_info.m_user_pic = group.user_info.user_pic;
					}
					list.add(res);
				}
			}
		}
		return list;
	}

	/**
	 * Builds one type 4 resource from a shop entity and records its theme id; unlike
	 * Transform2Res, user info is attached whenever the bean has one, even with empty fields.
	 */
	public static TeachLineRes2 translateToRes(ThemeTeachLineEntity.GroupBean bean, String themeId)
	{
		TeachLineRes2 res2 = null;
		if(bean != null)
		{
			res2 = new TeachLineRes2();
			res2.m_type = 4;
			res2.m_name = bean.getName();
			if(!TextUtils.isEmpty(bean.getId()))
			{
				try
				{
					res2.m_id = Integer.parseInt(bean.getId());
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
			if(!TextUtils.isEmpty(bean.getTjId()))
			{
				try
				{
					res2.m_tjId = Integer.parseInt(bean.getTjId());
				}catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
			}
			res2.m_ratio = TeachLineRes2.CovertRatio(bean.getRatio());
			res2.m_cover_url = bean.getCover();
			res2.m_source_url = bean.getSource();
			res2.m_difficulty = bean.getDifficulty();
			res2.m_is_prompt = !TextUtils.isEmpty(bean.getIsPrompt()) && bean.getIsPrompt().equals("1");
			res2.m_prompt_pic = bean.getPromptPic();

			// tag
			if(bean.getTags() != null && bean.getTags().size() > 0)
			{
				res2.m_tags = new ArrayList<>();
				TeachLineRes2.TeachLineTag lineTag = null;
				for(int i = 0; i < bean.getTags().size(); i++)
				{
					ThemeTeachLineEntity.GroupBean.TagsBean tagsBean = bean.getTags().get(i);
					lineTag = new TeachLineRes2.TeachLineTag();
					if(!TextUtils.isEmpty(tagsBean.getId()))
					{
						try
						{
							lineTag.m_id = Integer.parseInt(tagsBean.getId());
						}
						catch(Throwable e)
						{
							e.printStackTrace();
						}
					}
					lineTag.m_content = tagsBean.getContent();
					res2.m_tags.add(lineTag);
				}
			}
			// prompt
			if(bean.getPrompt() != null && bean.getPrompt().size() > 0)
			{
				res2.m_prompts = new ArrayList<>();
				TeachLineRes2.TeachLinePrompt linePrompt = null;
				for(int i = 0; i < bean.getPrompt().size(); i++)
				{
					ThemeTeachLineEntity.GroupBean.PromptBean promptBean = bean.getPrompt().get(i);
					linePrompt = new TeachLineRes2.TeachLinePrompt();
					if(!TextUtils.isEmpty(promptBean.getId()))
					{
						try
						{
							linePrompt.m_id = Integer.parseInt(promptBean.getId());
						}
						catch(Throwable e)
						{
							e.printStackTrace();
						}
					}
					linePrompt.m_title = promptBean.getTitle();
					linePrompt.m_content = promptBean.getContent();
					res2.m_prompts.add(linePrompt);
				}
			}
			// user_info
			if(bean.getUser_info() != null)
			{
				ThemeTeachLineEntity.GroupBean.UserInfoBean userInfoBean = bean.getUser_info();
				res2.m_user_info = new TeachLineRes2.TeachLineUserInfo();
				res2.m_user_info.m_user_name = userInfoBean.getUserName();
				res2.m_user_info.m_user_pic = userInfoBean.getUserPic();
			}
			// themeId
			try
			{
				// A null or non-numeric theme id is logged and themeId keeps its initial value.
				res2.themeId = Integer.parseInt(themeId);
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		return res2;
	}

	@Override
	protected int GetCloudEventId()
	{
		return 0;
	}

	@Override
	protected String GetKeyId()
	{
		// Matches the id column that ReadResByDB reads and UpdateResByDB filters on.
		return "id";
	}

	@Override
	public String GetLocalAssetsDataJsonPath()
	{
		return "data_json/teach_line.json";
	}

	@Override
	public String GetLocalAssetsPath()
	{
		return LOCAL_ASSETS_RES_PATH;
	}

	@Override
	public String GetLocalRefreshDatabaseFlag()
	{
		return LOCAL_REFRESH_DATABASE_VERSION;
	}

	@Override
	public String GetTableName()
	{
		// Table written by UpdateResByDB and SaveResByDB.
		return "teachline";
	}
}
