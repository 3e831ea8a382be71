/*
 * Maps theme resources between ThemeRes2 objects and rows of a SQLite "theme" table, as a lazily
 * created singleton built on DBBaseResMgr2. SaveResByDB writes a whole row with insert-or-replace,
 * while UpdateResByDB first reads the stored row through HasInDB so that a stored type of 1 and a
 * cleared new flag survive the update. ReadResByDB turns a cursor row back into an object, and
 * getDBResArr drives it under ResourceMgr.DATABASE_THREAD_LOCK, opening and closing the database
 * around each read. Id arrays are kept as strings made by ResourceUtils.MakeStr and read back with
 * ResourceUtils.ParseIds, both given 10. The static TransformLocal2Res overloads build ThemeRes2
 * objects from parsed JSON details and choose image fields by the store type.
 */
package com.elnenor.resource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.garmevio.system.TagMgr;

import com.elnenor.framework.MyApplication;
import com.elnenor.resource.gson.TeachLineResDetial;
import com.elnenor.resource.gson.ThemeLocalResDetial;
import com.elnenor.resource.gson.ThemeResDetialList;
import com.elnenor.resource.tag.ThemeType;
import com.elnenor.resourcelibs.DataFilter;

import java.util.ArrayList;

import org.json.JSONObject;

public class ThemeResMgr2 extends DBBaseResMgr2<ThemeRes2, ArrayList<ThemeRes2>, ThemeResDetialList>
{
	//单例
	private static volatile ThemeResMgr2 instance;
	/**
	 * Tag key that ClearDatabaseFlag resets through TagMgr, reached via
	 * GetLocalRefreshDatabaseFlag.
	 */
	public static final String LOCAL_REFRESH_DATABASE_VERSION = "theme_need_refresh_database_1";//当前版本的更新标志
	/**
	 * Double-checked locking: the unlocked check skips the monitor once the instance exists, and
	 * the second check inside the lock stops two racing threads from each building one; the
	 * volatile field lets readers see a fully built instance.
	 */
	public static ThemeResMgr2 getInstance()
	{
		if (instance == null)
		{
			synchronized (ThemeResMgr2.class)
			{
				if (instance == null)
				{
					instance = new ThemeResMgr2();
				}
			}
		}
		return instance;
	}

	/**
	 * Private so getInstance is the only way to obtain the manager.
	 */
	private ThemeResMgr2()
	{

	}

	@Override
	public void ClearDatabaseFlag(Context context)//为了更新数据库
	{
		TagMgr.ResetTag(context, GetLocalRefreshDatabaseFlag());//刷新数据库
	}

	@Override
	public ArrayList<ThemeRes2> MakeResArrObj()
	{
		return new ArrayList<>();
	}

	@Override
	public int GetResArrSize(ArrayList<ThemeRes2> arr)
	{
		// A null list counts as size 0 rather than throwing.
		return null == arr ? 0 : arr.size();
	}

	@Override
	public boolean ResArrAddItem(ArrayList<ThemeRes2> arr, ThemeRes2 item)
	{
		if(null != arr && null != item)
		{
			arr.add(item);
		}
		return false;
	}

	@Override
	public ArrayList<ThemeRes2> GetItems(ArrayList<ThemeRes2> arr, int ... ids) {

		ArrayList<ThemeRes2> res = ResourceUtils.GetItems(arr, ids);

		return res;
	}

	@Override
	public ThemeRes2 ReadResItem(JSONObject json, boolean is_assets) {
		return null;
	}

	@Override
	public ThemeRes2 ReadResByIndex(ArrayList<ThemeRes2> arr, int index) {
		return null;
	}

	@Override
	public int GetId(ThemeRes2 item) {
		return 0;
	}

	@Override
	public String GetTableName() {
		return "theme";
	}

	/**
	 * 数据库主键
	 */
	@Override
	protected String GetKeyId() {
		return "id";
	}

	@Override
	public ThemeResDetialList Convert(Context context, DataFilter filter, Object obj) {
		return null;
	}

	@Override
	public String GetLocalAssetsDataJsonPath() {
		return null;
	}

	@Override
	public String GetLocalAssetsPath() {
		return null;
	}

	@Override
	public String GetCloudCachePath(Context context) {
		return null;
	}

	@Override
	protected int GetCloudEventId() {
		return 0;
	}

	@Override
	public String GetLocalRefreshDatabaseFlag(){return LOCAL_REFRESH_DATABASE_VERSION;}

	@Override
	protected void sync_ui_CloudResChange(ArrayList<ThemeRes2> oldArr, ArrayList<ThemeRes2> newArr)
	{

	}

	@Override
	public ArrayList<ThemeRes2> sync_GetCloudCacheRes(Context context, DataFilter filter)
	{
		// Creates the inherited cloud list on first call and returns that same list object on
		// every later call, so callers share one instance.
		if(mCloudResArr == null)
		{
			mCloudResArr = MakeResArrObj();
		}
		return mCloudResArr;
	}

	/************************************************** 数据库操作 ************************************/
	@Override
	public boolean SaveResByDB(SQLiteDatabase db, ThemeRes2 item) {
		// With a null database or item nothing is written and false is returned.
		if(db != null && item != null)
		{
			ContentValues values = new ContentValues();
			values.put("id", item.m_id);
			values.put("name", item.m_name);
			values.put("tj_id", item.m_tjId);

			// m_cover is typed loosely; only a String is stored, and any other value, including
			// null, writes SQL NULL to the column.
			String tag = null;

			if(item.m_cover != null && item.m_cover instanceof String)
			{
				tag = (String)item.m_cover;
			}
			values.put("cover", tag);

			// tag is reset before each image field so a value from the previous field never
			// carries into the next column.
			tag = null;
			if(item.m_thumb != null && item.m_thumb instanceof String)
			{
				tag = (String)item.m_thumb;
			}

			values.put("thumb", tag);

			values.put("search_key", item.m_search_key);
			values.put("description", item.m_description);
			values.put("tag_color", item.m_tag_color);
			values.put("theme_type", item.m_theme_type);
			values.put("show_order", item.m_order);
			// Stored as 1 or 0; ReadResByDB treats only 1 as true.
			values.put("is_new_res", item.m_is_new_res ? 1 : 0);

			// Arrays are flattened to strings with MakeStr, and ReadResByDB reverses this with
			// ParseIds using the same 10, so the two must change together.
			values.put("filter_ids", ResourceUtils.MakeStr(item.m_filter_ids, 10));
			values.put("light_effect_ids", ResourceUtils.MakeStr(item.m_light_effect_ids, 10));

			values.put("teach_line_ids", ResourceUtils.MakeStr(item.m_teach_line_ids, 10));

			values.put("unlock", item.m_unlock_type);
			values.put("unlock_title", item.m_unlock_title);
			values.put("unlock_url", item.m_unlock_url);
			values.put("unlock_str", item.m_unlock_str);

			tag = null;
			if(item.m_unlock_img != null && item.m_unlock_img instanceof String)
			{
				tag = (String)item.m_unlock_img;
			}
			values.put("unlock_img", tag);

			values.put("share_title", item.m_share_title);
			values.put("share_url", item.m_share_url);
			values.put("share_str", item.m_share_str);

			tag = null;
			if(item.m_share_img != null && item.m_share_img instanceof String)
			{
				tag = (String)item.m_share_img;
			}
			values.put("share_img", tag);

			values.put("share_tj_id", item.m_share_tjId);

			values.put("store_type", item.m_type);
			// CONFLICT_REPLACE turns a clash on the key ("id", per GetKeyId) into replacing the
			// old row, so saving an existing id overwrites it.
			db.insertWithOnConflict(GetTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
			return true;
		}
		return false;
	}

	@Override
	public boolean UpdateResByDB(SQLiteDatabase db, ThemeRes2 item) {
		if(item != null && db != null) {

			// Looks up the stored row by id through the singleton and the application context, so
			// the update can merge with what is already saved.
			ThemeRes2 dbRes = getInstance().HasInDB(MyApplication.getInstance()
					.getApplicationContext(), db, item.m_id);

			if(dbRes != null)
			{
				ContentValues values = new ContentValues();

				// A stored store_type of 1 wins over the incoming value; the caller's item is
				// changed in place as well as the row.
				if(dbRes.m_type == 1)  //本地资源不允许修改类型
				{
					item.m_type = 1;
				}

				// Once the stored row is marked not new it stays that way: stored 0 plus incoming
				// true still writes 0.
				if(!dbRes.m_is_new_res)  //本地更新过一次不是新资源
				{
					item.m_is_new_res = false;
				}

				values.put("name", item.m_name);
				values.put("tj_id", item.m_tjId);

				// Unlike SaveResByDB, a non-String image is skipped here, so the column keeps its
				// old value instead of becoming NULL.
				if(item.m_cover != null && item.m_cover instanceof String)
				{
					values.put("cover", (String)item.m_cover);
				}

				if(item.m_thumb != null && item.m_thumb instanceof String)
				{
					values.put("thumb", (String)item.m_thumb);
				}

				values.put("search_key", item.m_search_key);
				values.put("description", item.m_description);
				values.put("tag_color", item.m_tag_color);
				values.put("theme_type", item.m_theme_type);
				values.put("show_order", item.m_order);
				values.put("is_new_res", item.m_is_new_res ? 1 : 0);

				values.put("filter_ids", ResourceUtils.MakeStr(item.m_filter_ids, 10));
				values.put("light_effect_ids", ResourceUtils.MakeStr(item.m_light_effect_ids, 10));

				values.put("teach_line_ids", ResourceUtils.MakeStr(item.m_teach_line_ids, 10));

				values.put("unlock", item.m_unlock_type);
				values.put("unlock_title", item.m_unlock_title);
				values.put("unlock_url", item.m_unlock_url);
				values.put("unlock_str", item.m_unlock_str);
				if(item.m_unlock_img != null && item.m_unlock_img instanceof String)
				{
					values.put("unlock_img", (String)item.m_unlock_img);
				}

				values.put("share_title", item.m_share_title);
				values.put("share_url", item.m_share_url);
				values.put("share_str", item.m_share_str);
				if(item.m_share_img != null && item.m_share_img instanceof String)
				{
					values.put("share_img", (String)item.m_share_img);
				}

				values.put("share_tj_id", item.m_share_tjId);

				values.put("store_type", item.m_type);
				// "id" is not put into values, so the row is matched by id and its key is left
				// unchanged.
				db.updateWithOnConflict(GetTableName(), values, "id=?", new String[]{Integer.toString(item.m_id)}, SQLiteDatabase.CONFLICT_REPLACE);

			} else
			{
				// No stored row means the item is inserted as new; both branches return true.
				SaveResByDB(db, item);
			}
			return true;
		}
		return false;
	}

	@Override
	protected ThemeRes2 ReadResByDB(Cursor cursor) {
		// Relies on the query selecting every column (getDBResArr uses select *); image fields
		// come back as String paths.
		ThemeRes2 res = new ThemeRes2();
		res.m_id = cursor.getInt(cursor.getColumnIndex("id"));
		res.m_name = cursor.getString(cursor.getColumnIndex("name"));
		res.m_tjId = cursor.getInt(cursor.getColumnIndex("tj_id"));
		res.m_cover = cursor.getString(cursor.getColumnIndex("cover"));
		res.m_thumb = cursor.getString(cursor.getColumnIndex("thumb"));
		res.m_search_key = cursor.getString(cursor.getColumnIndex("search_key"));
		res.m_description = cursor.getString(cursor.getColumnIndex("description"));
		res.m_tag_color = cursor.getInt(cursor.getColumnIndex("tag_color"));
		res.m_theme_type = cursor.getString(cursor.getColumnIndex("theme_type"));

		res.m_light_effect_ids = ResourceUtils.ParseIds(cursor.getString(cursor.getColumnIndex("light_effect_ids")), 10);

		res.m_filter_ids = ResourceUtils.ParseIds(cursor.getString(cursor.getColumnIndex("filter_ids")), 10);

		res.m_teach_line_ids = ResourceUtils.ParseIds(cursor.getString(cursor.getColumnIndex("teach_line_ids")), 10);

		res.m_order = cursor.getInt(cursor.getColumnIndex("show_order"));
		res.m_is_new_res = cursor.getInt(cursor.getColumnIndex("is_new_res")) == 1;

		res.m_unlock_type = cursor.getString(cursor.getColumnIndex("unlock"));
		res.m_unlock_title = cursor.getString(cursor.getColumnIndex("unlock_title"));
		res.m_unlock_url = cursor.getString(cursor.getColumnIndex("unlock_url"));
		res.m_unlock_str = cursor.getString(cursor.getColumnIndex("unlock_str"));
		res.m_unlock_img = cursor.getString(cursor.getColumnIndex("unlock_img"));

		res.m_share_title = cursor.getString(cursor.getColumnIndex("share_title"));
		res.m_share_url = cursor.getString(cursor.getColumnIndex("share_url"));
		res.m_share_str = cursor.getString(cursor.getColumnIndex("share_str"));
		res.m_share_img = cursor.getString(cursor.getColumnIndex("share_img"));

		res.m_share_tjId = cursor.getInt(cursor.getColumnIndex("share_tj_id"));

		res.m_type = cursor.getInt(cursor.getColumnIndex("store_type"));
		return res;
	}

	@Override
	protected void InitLocalData(SQLiteDatabase db)
	{

	}

	/**
	 * 根据主题类型删除本地数据
	 */
	public boolean DeleteLocalResArrByType(SQLiteDatabase db, @Nullable @ThemeType String theme_type){
		// A null or empty type, or a null database, returns false without touching the table.
		if(TextUtils.isEmpty(theme_type) || db == null) {
			return false;
		}
		// Only rows with store_type 1 are deleted; a non-empty type other than the three known
		// ones adds no theme_type filter, so every store_type 1 row goes.
		String sql = "DELETE FROM theme WHERE store_type=1";
		if ("filter".equals(theme_type)) {
			sql += " AND theme_type='filter'";
		}else if ("light".equals(theme_type)) {
			sql += " AND theme_type='light'";
		}else if ("teachLine".equals(theme_type)) {
			sql += " AND theme_type='teachLine'";
		}
		// SQL errors are caught and reported as false rather than thrown.
		try {
			db.execSQL(sql);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}


	/************************************************** 数据库操作 ************************************/

	public ArrayList<ThemeRes2> getDBResArr(Context context, @Nullable ResType type)
	{
		// The shared lock covers the whole open, query, close sequence so another holder of the
		// same lock cannot interleave with it.
		synchronized (ResourceMgr.DATABASE_THREAD_LOCK)
		{
			ArrayList<ThemeRes2> resLiveArr = MakeResArrObj();

			String sqlCommand = "";
			SQLiteDatabase db = GetDB();
			if(db != null)
			{
				// The three known types filter by theme_type and sort by show_order ascending; a
				// null type reads every row in table order.
				if(type != null)
				{
					if(type == ResType.FILTER)//滤镜
					{
						sqlCommand = "select * from "+ GetTableName() + " where theme_type='filter' order by show_order asc";
					}
					else if(type == ResType.LIGHT_EFFECT)//光效
					{
						sqlCommand = "select * from "+ GetTableName() + " where theme_type='light' order by show_order asc";
					}
					else if(type == ResType.TEACH_LINE)//教程教学
					{
						sqlCommand = "select * from "+ GetTableName() + " where theme_type='teachLine' order by show_order asc";
					}
				}
				else
				{
					sqlCommand = "select * from "+ GetTableName();
				}

				Cursor cursor = null;
				try
				{
					// Any failure while querying or reading is printed, and the rows read before
					// it are still returned.
					cursor = db.rawQuery(sqlCommand, null);
					while(cursor.moveToNext())
					{
						ThemeRes2 res = ReadResByDB(cursor);
						resLiveArr.add(res);
					}
				} catch(Throwable e)
				{
					e.printStackTrace();
				} finally
				{
					// Closed in finally so an error mid-read does not leak the cursor.
					if(cursor != null)
					{
						cursor.close();
					}
				}

				// Every read pairs GetDB with CloseDB; when GetDB gives null, an empty list is
				// returned.
				CloseDB();//关闭数据库
			}
			return resLiveArr;
		}
	}

	@Nullable
	public static ThemeRes2 TransformLocal2Res(TeachLineResDetial resDetial, int res_type, @NonNull String assets_path)
	{
		// A null detail gives null; otherwise m_type is the given res_type.
		ThemeRes2 res = null;
		if(resDetial != null)
		{
			res = new ThemeRes2();
			res.m_type = res_type;

			// A non-numeric art_id is printed and leaves m_id as the new ThemeRes2 had it.
			if(!TextUtils.isEmpty(resDetial.art_id))
			{
				try
				{
					res.m_id = Integer.parseInt(resDetial.art_id);
				} catch(Throwable e)
				{
					e.printStackTrace();
				}
			}

			if(!TextUtils.isEmpty(resDetial.stat_id))
			{
				try
				{
					res.m_tjId = Integer.parseInt(resDetial.stat_id);
				} catch(Throwable e)
				{
					e.printStackTrace();
				}
			}

			res.m_name = resDetial.name;

			// Always teachLine, which is the value getDBResArr's TEACH_LINE query selects.
			res.m_theme_type = "teachLine";

			res.m_search_key = resDetial.search_key;

			if(resDetial.group != null && resDetial.group.size() > 0)
			{
				// The array has one slot per group entry; null entries and null ids give 0. For
				// example, ids "5", a null entry and a null id yield [5, 0, 0]. A non-numeric id
				// is not caught and throws NumberFormatException.
				int[] m_teach_line_ids = new int[resDetial.group.size()];

				int index = 0;
				for(TeachLineResDetial.Group detial : resDetial.group)
				{
					if(detial != null)
					{
						m_teach_line_ids[index] = detial.id != null ? Integer.parseInt(detial.id) : 0;
					}
					index ++;
				}

				res.m_teach_line_ids = m_teach_line_ids;
			}

		}
		return res;
	}

	/**
	 * Same null handling as the teach line overload; image paths depend on res_type as below.
	 */
	protected static ThemeRes2 TransformLocal2Res(ThemeLocalResDetial resDetial, int res_type, @NonNull String assets_path)
	{
		ThemeRes2 res = null;
		if(resDetial != null)
		{
			res = new ThemeRes2();
			res.m_type = res_type;

			if(!TextUtils.isEmpty(resDetial.art_id))
			{
				try
				{
					res.m_id = Integer.parseInt(resDetial.art_id);
				} catch(Throwable e)
				{
					e.printStackTrace();
				}
			}

			if(!TextUtils.isEmpty(resDetial.tag_color))
			{
				// tag_color is hex text without alpha; the OR forces full opacity. Example:
				// "FF8800" parses to 0xFF8800, becomes 0xFFFF8800, and as an int is -30720. Bad
				// hex is not caught and throws NumberFormatException.
				long res_tag_color = Long.parseLong(resDetial.tag_color, 16);	//十六进制字符串转换为数字
				res_tag_color = 0xff000000 | res_tag_color;
				res.m_tag_color = (int)res_tag_color;
			}

			if(!TextUtils.isEmpty(resDetial.stat_id))
			{
				try
				{
					res.m_tjId = Integer.parseInt(resDetial.stat_id);
				} catch(Throwable e)
				{
					e.printStackTrace();
				}
			}

			res.m_name = resDetial.name;

			// res_type 1 prefixes assets_path, 2 keeps the raw value and 4 fills the separate URL
			// field; any other type leaves the image unset. For type 4, thumb goes to m_cover_url
			// with the prefix, while icon goes to url_thumb without it.
			if(!TextUtils.isEmpty(resDetial.thumb))
			{
				if(res_type == 1)
				{
					res.m_cover = assets_path + resDetial.thumb;
				}
				else if(res_type == 2)
				{
					res.m_cover = resDetial.thumb;
				}else if(res_type == 4){
					res.m_cover_url =assets_path + resDetial.thumb;
				}
			}

			if(!TextUtils.isEmpty(resDetial.icon))
			{
				if(res_type == 1)
				{
					res.m_thumb = assets_path + resDetial.icon;
				}
				else if(res_type == 2)
				{
					res.m_thumb = resDetial.icon;
				}else if (res_type == 4){
					res.url_thumb = resDetial.icon;
				}
			}

			res.m_search_key = resDetial.search_key;
			res.m_description = resDetial.desc;
			res.m_theme_type = resDetial.theme_type;

			// The null check is needed because a switch on a null String throws; ids stays null
			// when content is empty.
			if(resDetial.theme_type != null)
			{
				int[] ids = null;
				if(resDetial.content != null && resDetial.content.size() > 0)
				{
					ids = new int[resDetial.content.size()];
					int index = 0;
					for(ThemeLocalResDetial.ContentDetial detial : resDetial.content)
					{
						if(detial != null)
						{
							ids[index] = detial.id != null ? Integer.parseInt(detial.id) : 0;
						}
						index ++;
					}
				}

				// Only light and filter themes keep the ids; any other theme_type drops them.
				switch (resDetial.theme_type)
				{
					case "light":	//光效
						res.m_light_effect_ids = ids;
						break;
					case "filter":	//滤镜
						res.m_filter_ids = ids;
						break;
					default:
						break;
				}
			}

			res.m_unlock_title = resDetial.unlock_title;
			res.m_unlock_url = resDetial.unlock_url;
			res.m_unlock_str = resDetial.unlock_str;

			// Same res_type mapping as cover and thumb, with type 4 writing m_unlock_img_url
			// unprefixed.
			if(!TextUtils.isEmpty(resDetial.unlock_img))
			{
				if(res_type == 1)
				{
					res.m_unlock_img = assets_path + resDetial.unlock_img;
				}
				else if(res_type == 2)
				{
					res.m_unlock_img = resDetial.unlock_img;
				}else if(res_type == 4){
					res.m_unlock_img_url = resDetial.unlock_img;
				}
			}
			res.m_unlock_type = resDetial.unlock;

			res.m_share_title = resDetial.share_title;
			res.m_share_url = resDetial.share_url;
			res.m_share_str = resDetial.share_str;

			// Same mapping again; type 4 writes m_share_img_url without assets_path.
			if(!TextUtils.isEmpty(resDetial.share_img))
			{
				if(res_type == 1)
				{
					res.m_share_img = assets_path + resDetial.share_img;
				}
				else if(res_type == 2)
				{
					res.m_share_img = resDetial.share_img;
				}
				else if(res_type == 4){
					res.m_share_img_url = resDetial.share_img;
				}
			}
		}
		return res;
	}
}
