/*
 * Manages filter resources kept in a SQLite table named "filter", supplying the per-type hooks
 * that DBBaseResMgr2 calls to build lists, read and write rows, and check files. Bundled filters
 * come from an assets JSON list. InitLocalData clears the old rows and turns each entry into theme
 * rows and FilterRes2 objects. UnZipRes copies and unpacks each zip and fills the object from the
 * zip's filter.json, and SaveResByDB stores it. ReadResByDB reverses this, with the layer data
 * kept as a JSON string in the "res" column. Lookups take ResourceMgr.DATABASE_THREAD_LOCK and
 * pair GetDB with CloseDB.
 */
package com.elnenor.resource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.garmevio.materialcenter.api.entity.base.RespInfoWrapper;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.CommonUtils;
import com.elnenor.videotemplatelibs.utils.ZipUtils;

import com.elnenor.framework.MyApplication;
import com.elnenor.resource.gson.BaseRespDetial;
import com.elnenor.resource.gson.FilterResDetial;
import com.elnenor.resource.gson.FilterResDetialList;
import com.elnenor.resource.gson.ThemeLocalResDetial;
import com.elnenor.resourceShop.entity.ThemeDetailsEntity;
import com.elnenor.resourcelibs.DataFilter;
import com.elnenor.utils.FileUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 滤镜相关资源类
 *
 */
public class FilterResMgr2 extends DBBaseResMgr2<FilterRes2, ArrayList<FilterRes2>, FilterResDetialList>
{
    /**
     * 滤镜相关资源类单例
     */
    private static volatile FilterResMgr2 instance;

    /**
     * 本地云缓存路径
     */
    public static String CLOUD_CACHE_PATH;
    /**
     * 本地assets目录下的填充资源路径
     */
    public static final String LOCAL_ASSETS_RES_PATH = "filter_data/";
    /**
     * 资源内部的json名称
     */
    public static final String FILTER_ZIP_JSON_NAME = "filter.json";
    /**
     * 数据库更新标志
     */
    public static final String LOCAL_REFRESH_DATABASE_VERSION = "filter_need_refresh_database_1";

    /**
     * 获取单例
     * @return 滤镜相关资源类单例
     */
    public static FilterResMgr2 getInstance()
    {
        // Double-checked locking; the volatile field keeps another thread from seeing a non-null
        // but half-built instance.
        if (instance == null)
        {
            synchronized (FilterResMgr2.class)
            {
                if (instance == null)
                {
                    instance = new FilterResMgr2();
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造函数
     */
    private FilterResMgr2()
    {
        super();
        // The static field is written on construction, so CLOUD_CACHE_PATH, and with it
        // GetCloudCachePath, is null until getInstance has run once; a FILTER_PATH of /x/filter
        // gives /x/filter/cache.xxxx.
        CLOUD_CACHE_PATH = DownloadMgr.getInstance().FILTER_PATH + "/" + "cache.xxxx";
    }

    /**
     * 获取对象数组大小
     *
     * @param filters 对象数组
     * @return 大小, filters为null时，返回0
     */
    @Override
    public int GetResArrSize(ArrayList<FilterRes2> filters)
    {
        return (filters == null) ? 0 : filters.size();
    }

    /**
     * 生成对象数组
     *
     * @return 对象数组
     */
    @Override
    public ArrayList<FilterRes2> MakeResArrObj()
    {
        return new ArrayList<>();
    }


    /**
     * 添加对象到数组
     *
     * @param filters 对象数组
     * @param filter  对象
     * @return 总是返回false
     */
    @Override
    public boolean ResArrAddItem(ArrayList<FilterRes2> filters, FilterRes2 filter)
    {
        if (filters != null && filter != null)
        {
            filters.add(filter);
        }
        // Returns false even after adding, so callers cannot use the result to tell whether the
        // item went in.
        return false;
    }

    /**
     * 清掉数据库更新标志
     * @param context 上下文
     */
    @Override
    public void ClearDatabaseFlag(Context context)
    {
        // Resetting this tag changes what TagMgr.CheckTag reports in InitLocalData, which decides
        // whether the bundled assets list is loaded again.
        TagMgr.ResetTag(context, GetLocalRefreshDatabaseFlag());
    }

    /**
     * 刷新数据库
     * @param database 数据库
     */
    @Override
    protected void InitLocalData(SQLiteDatabase database)
    {
        String json = null;
        Context context = MyApplication.getInstance().getApplicationContext();
        // The assets JSON is read only when the tag check passes; otherwise json stays null and
        // only CheckDBLocalRes runs.
        if (TagMgr.CheckTag(context, GetLocalRefreshDatabaseFlag()))
        {
            json = GetLocalAssetsRes(context);
        }
        if (database != null)
        {
            // Filter rows in the theme table and the whole filter table are deleted before
            // reinserting, so a reload replaces rather than merges, and this happens even if the
            // JSON then fails to parse.
            if(json != null)
            {
                //删除theme res表中的滤镜数据
                ThemeResMgr2.getInstance().DeleteLocalResArrByType(database, "filter");
                //删除filter表
                DeleteLocalResArr(database);


                Gson gson = new Gson();
                Type listType = new TypeToken<List<ThemeLocalResDetial>>() {}.getType();
                List<ThemeLocalResDetial> details = null;
                try
                {
                    // Parse errors are swallowed and leave details null; then nothing is inserted
                    // and the tag is not set.
                    details = gson.fromJson(json, listType);
                }
                catch (Throwable t)
                {
                }
                if (details != null && details.size() > 0)
                {
                    int order = 0;
                    for (ThemeLocalResDetial detial : details)
                    {
                        ThemeRes2 themeRes2 = ThemeResMgr2.TransformLocal2Res(detial, 1, LOCAL_ASSETS_RES_PATH);//保存到theme_res表
                        if (themeRes2 != null)
                        {
                            // order counts only entries that converted, so three entries where the
                            // second gives null get orders 0 and 1.
                            themeRes2.m_order = order++;
                            ThemeResMgr2.getInstance().SaveResByDB(database, themeRes2);
                        }


                        // Type 1 with LOCAL_ASSETS_RES_PATH makes each m_res an assets path such
                        // as filter_data/a.zip, which UnZipRes recognises by that prefix and
                        // copies to storage before unpacking.
                        ArrayList<FilterRes2> filterRes2s = Transform2Res(detial, 1, LOCAL_ASSETS_RES_PATH);//解析
                        if (filterRes2s != null && filterRes2s.size() > 0)
                        {
                            for (FilterRes2 filterRes2 : filterRes2s)
                            {
                                // UnZipRes fills id, name, paths and layer data from filter.json;
                                // the object is saved even when unpacking fails, holding only what
                                // Transform2Res set.
                                filterRes2 = UnZipRes(context, filterRes2);
                                SaveResByDB(database, filterRes2);
                            }
                        }
                    }
                    // Set only after at least one entry was parsed, so an empty or unparsable list
                    // leaves the tag as it was.
                    TagMgr.SetTag(context, GetLocalRefreshDatabaseFlag());
                }
            }
            // Runs on every call that has a database, whether or not the assets were reloaded.
            CheckDBLocalRes(database);
        }
    }

    /**
     * 读取指定索引对象
     *
     * @param filters 对象数组
     * @param index   索引
     * @return 对象
     */
    @Override
    public FilterRes2 ReadResByIndex(ArrayList<FilterRes2> filters, int index)
    {
        // A negative or too-large index gives null instead of throwing.
        return (filters != null && index >= 0 && filters.size() > index) ? filters.get(index) : null;
    }

    /**
     * 检测对象资源是否存在
     *
     * @param res   对象
     * @param force 是否强力检测
     * @return true 存在，false 不存在
     */
    @Override
    public boolean CheckExist(FilterRes2 res, boolean force)
    {
        boolean exist = false;
        do
        {
            // CheckIntact has already rejected a null res, null m_datas and a missing thumb or
            // unzip path, which guards the dereferences below.
            if (!CheckIntact(res))
            {
                break;
            }

            // Three file checks in turn: the unzip folder, the thumbnail, then every layer image;
            // the first failure leaves exist false.
            Context context = MyApplication.getInstance().getApplicationContext();
            //检测本地解压目录是否存在
            if (!FileUtil.isFolderExists(res.m_res_unzip_path))
            {
                break;
            }
            //检测资源图是否存在
            if (!ResourceUtils.IsResExist(context, (String) res.m_thumb))
            {
                break;
            }

            boolean dataMissing = false;
            // Each layer needs a non-null image that exists; an empty m_datas array passes this
            // loop untouched.
            for (FilterRes2.FilterData data : res.m_datas)
            {
                if (data == null || data.m_img == null)
                {
                    dataMissing = true;
                    break;
                }
                if (!ResourceUtils.IsResExist(context, (String) data.m_img))
                {
                    dataMissing = true;
                    break;
                }
            }
            if (dataMissing)
            {
                break;
            }
            exist = true;
        }
        while (false);
        return exist;
    }

    /**
     * 检测对象资源是否完整
     *
     * @param res 对象
     * @return true 完整 ，false 不完整
     */
    @Override
    public boolean CheckIntact(FilterRes2 res)
    {
        // Only checks that fields are set; whether the files are really on disk is left to
        // CheckExist.
        return (res != null  && ResourceUtils.HasIntact(res.m_thumb)
                        && ResourceUtils.HasIntact(res.m_res_unzip_path)
                        && res.m_datas != null);
    }

    /**
     * 读取本地zip资源
     *
     * @param res 对象
     * @param assets 是否是assets目录
     */
    @Override
    public boolean ReadResByZip(FilterRes2 res, boolean assets)
    {
        // Despite its name, fail becomes true once the zip exists and processing reaches the end;
        // false means a null res or a missing zip file.
        boolean fail = false;
        do
        {
            if (res == null)
            {
                break;
            }
            Context context = MyApplication.getInstance().getApplicationContext();
            if (!ResourceUtils.IsResExist(context, res.m_res))
            {
                break;
            }
            // Unpacking happens before the database is opened, and the row is saved only when
            // GetDB returns one; true is still returned when no database was available.
            res = UnZipRes(context, res);
            SQLiteDatabase database = GetDB();
            if (database != null)
            {
                if (assets)
                {
                    // assets true stores type 1 and otherwise 2, the same values Transform2Res
                    // treats as an assets path and a plain local path.
                    res.m_type = 1;
                }
                else
                {
                    res.m_type = 2;
                }
                SaveResByDB(database, res);
                CloseDB();
            }
            fail = true;
        }

        while (false);
        return fail;
    }

    /**
     * 获取id
     *
     * @param res 对象
     * @return id
     */
    @Override
    public int GetId(FilterRes2 res)
    {
        return (res != null) ? res.m_id : 0;
    }

    @Override
    public String GetLocalAssetsDataJsonPath()
    {
        return "data_json/filter.json";
    }

    /**
     * 获取本地云缓存路径
     *
     * @param context 上下文
     * @return 路径
     */
    @Override
    public String GetCloudCachePath(Context context)
    {
        return CLOUD_CACHE_PATH;
    }

    /**
     * 从数据库里获取对象
     *
     * @param cursor 数据库迭代器
     * @return 对象
     */
    @Override
    protected FilterRes2 ReadResByDB(Cursor cursor)
    {
        FilterRes2 res = new FilterRes2();
        //id
        res.m_id = cursor.getInt(cursor.getColumnIndex("id"));
        //名称
        res.m_name = cursor.getString(cursor.getColumnIndex("name"));
        //tjid
        res.m_tjId = cursor.getInt(cursor.getColumnIndex("tj_id"));
        //透明度
        res.m_alpha = cursor.getInt(cursor.getColumnIndex("alpha"));
        //列表缩略图
        res.m_list_thumb = cursor.getString(cursor.getColumnIndex("listThumb"));
        //缩略图
        res.m_thumb = cursor.getString(cursor.getColumnIndex("thumb"));
        //封面
        res.m_cover = cursor.getString(cursor.getColumnIndex("cover"));
        //是否镜头
        res.m_camera = (cursor.getInt(cursor.getColumnIndex("camera")) == 1);
        //水印
        res.m_watermark = (cursor.getInt(cursor.getColumnIndex("watermark")) == 1);
        //是否暗角
        res.m_vignette = (cursor.getInt(cursor.getColumnIndex("vignette")) == 1);
        //是否跳过人脸
        res.m_skipFace = (cursor.getInt(cursor.getColumnIndex("skipFace")) == 1);
        //水印图像
        res.m_watermark_pic = cursor.getString(cursor.getColumnIndex("watermark_pic"));
        //解压之前路径
        res.m_res = cursor.getString(cursor.getColumnIndex("res_path"));
        //本地解压zip路径
        res.m_res_unzip_path = cursor.getString(cursor.getColumnIndex("res_unzip_path"));

        // The "res" column holds layers as a JSON array such as
        // [{"img":"/p/a.png","skipFace":false,"params":[1,2]}], the format SaveResByDB writes;
        // each entry becomes one FilterData.
        String arrStr = cursor.getString(cursor.getColumnIndex("res"));
        if (!TextUtils.isEmpty(arrStr))
        {
            try
            {
                JSONArray arr = new JSONArray(arrStr);
                // A null, empty-string or empty-array column leaves m_datas untouched.
                if (arr.length() > 0)
                {
                    int num = arr.length();
                    res.m_datas = new FilterRes2.FilterData[num];
                    for (int i = 0; i < num; i++)
                    {
                        JSONObject item = arr.getJSONObject(i);
                        res.m_datas[i] = new FilterRes2.FilterData();
                        res.m_datas[i].m_img = item.getString("img");
                        res.m_datas[i].m_isSkipFace = item.getBoolean("skipFace");
                        JSONArray paramArr = item.getJSONArray("params");
                        int[] params = new int[paramArr.length()];
                        for (int j = 0, len = paramArr.length(); j < len; ++j)
                        {
                            params[j] = paramArr.getInt(j);
                        }
                        res.m_datas[i].m_params = params;
                    }
                }
            }
            catch (Throwable ex)
            {
                // A malformed entry stops parsing, so m_datas can keep the layers read so far with
                // null slots after them, which CheckExist treats as missing data.
                ex.printStackTrace();
            }
        }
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
        // store_type restores m_type, the 1, 2 or other value saved with the row.
        res.m_type = cursor.getInt(cursor.getColumnIndex("store_type"));
        return res;
    }

    @Override
    protected int GetCloudEventId()
    {
        return 3;
    }

    @Override
    protected String GetKeyId()
    {
        return "id";
    }

    @Override
    public String GetLocalRefreshDatabaseFlag()
    {
        return LOCAL_REFRESH_DATABASE_VERSION;
    }

    @Override
    public String GetTableName()
    {
        // Table name shared by SaveResByDB, updateFilterResAlpha and GetFilter.
        return "filter";
    }

    /**
     * 保存对象到数据库
     *
     * @param database 数据库
     * @param res 对象
     * @return true 保存成功 ，false 保存失败
     */
    @Override
    public boolean SaveResByDB(SQLiteDatabase database, FilterRes2 res)
    {
        boolean result = false;
        do
        {
            // A null database or res returns false without writing.
            if (database != null && res != null )
            {
                ContentValues cv = new ContentValues();
                cv.put("id", res.m_id);
                cv.put("name", res.m_name);
                cv.put("tj_id", res.m_tjId);
                cv.put("alpha", res.m_alpha);
                cv.put("listThumb", res.m_list_thumb);
                // These image fields are Object-typed; only String values are stored, and anything
                // else, or null, becomes a NULL column.
                cv.put("thumb", (res.m_thumb != null && res.m_thumb instanceof String) ? (String)res.m_thumb : null);
                cv.put("cover", (res.m_cover != null && res.m_cover instanceof String) ? (String)res.m_cover : null);
                cv.put("camera", res.m_camera ? 1 : 0);
                cv.put("watermark", res.m_watermark ? 1 : 0);
                cv.put("watermark_pic", res.m_watermark_pic);
                cv.put("vignette", res.m_vignette ? 1 : 0);
                cv.put("skipFace", res.m_skipFace ? 1 : 0);
                cv.put("res_path", res.m_res);
                cv.put("res_unzip_path", res.m_res_unzip_path);

                // If m_datas is null or building the JSON fails, "res" is left out of the values,
                // so the row written by the replace below has no layer data.
                if (res.m_datas != null)
                {
                    try
                    {
                        JSONArray arr = new JSONArray();
                        for (FilterRes2.FilterData data : res.m_datas)
                        {
                            // Null layers are skipped, so an array with a null slot is stored
                            // shorter and ReadResByDB gets back fewer entries.
                            if (data != null)
                            {
                                JSONObject item = new JSONObject();
                                item.put("img", data.m_img != null && data.m_img instanceof String ? data.m_img : null);
                                item.put("skipFace", data.m_isSkipFace);
                                JSONArray paramArr = new JSONArray();
                                if (data.m_params != null)
                                {
                                    for (int param : data.m_params)
                                    {
                                        paramArr.put(param);
                                    }
                                }
                                item.put("params", paramArr);
                                arr.put(item);
                            }
                        }
                        cv.put("res", arr.toString());
                    }
                    catch (Throwable ex)
                    {
                        ex.printStackTrace();
                    }
                }
                cv.put("unlock", res.m_unlock_type);
                cv.put("unlock_title", res.m_unlock_title);
                cv.put("unlock_url", res.m_unlock_url);
                cv.put("unlock_str", res.m_unlock_str);
                cv.put("unlock_img", res.m_unlock_img != null && res.m_unlock_img instanceof String ? (String)res.m_unlock_img : null);
                cv.put("share_title", res.m_share_title);
                cv.put("share_url", res.m_share_url);
                cv.put("share_str", res.m_share_str);
                cv.put("share_img", res.m_share_img != null && res.m_share_img instanceof String ? (String)res.m_share_img : null);
                cv.put("share_tj_id", res.m_share_tjId);
                cv.put("store_type", res.m_type);
                // REPLACE deletes any row whose unique key clashes and inserts afresh, so saving
                // an id twice keeps only the latest values; result is true whatever insert
                // returns.
                database.insertWithOnConflict(GetTableName(), null, cv, SQLiteDatabase.CONFLICT_REPLACE);

                result = true;
            }
        }
        while (false);
        return result;
    }

    /**
     * 获取本地assets目录下资源的路径
     *
     * @return 路径
     */
    @Override
    public String GetLocalAssetsPath()
    {
        return LOCAL_ASSETS_RES_PATH;
    }

    public void updateFilterResAlpha(Context context, int id, @IntRange(from = 0, to = 100)int alpha)
    {
        // The whole GetDB to CloseDB span runs under ResourceMgr.DATABASE_THREAD_LOCK, the same
        // lock GetFilter takes, so the two never overlap.
        synchronized (ResourceMgr.DATABASE_THREAD_LOCK)
        {
            SQLiteDatabase database = GetDB();
            try
            {
                if (database != null)
                {
                    database.beginTransaction();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("alpha", alpha);
                    // Only the alpha column of the row with this id changes; an id with no row
                    // updates nothing and raises no error.
                    database.update(GetTableName(), contentValues, "id=?", new String[]{Integer.toString(id)});
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
            }
            catch (SQLException ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                if (database != null)
                {
                    CloseDB();
                }
            }
        }
    }


    /**
     * Builds one FilterRes2 per non-null content entry, setting only type, id and zip location; a
     * missing or non-numeric id leaves m_id at its default. Type 1 prefixes localAssetsPath
     * (filter_data/ plus a.zip gives filter_data/a.zip), 2 keeps the name as m_res, 4 stores it as
     * m_res_url, and any other type sets only m_res_name. Returns null for a null src or empty
     * content.
     */
    protected static ArrayList<FilterRes2> Transform2Res(ThemeLocalResDetial src, int type, @NonNull String localAssetsPath)
    {
        ArrayList<FilterRes2> arr = null;
        if (src != null)
        {
            if (src.content != null && src.content.size() > 0)
            {
                arr = new ArrayList<>();
                for (ThemeLocalResDetial.ContentDetial item0 : src.content)
                {
                    if (item0 != null)
                    {
                        FilterRes2 filterRes2 = new FilterRes2();
                        filterRes2.m_type = type;
                        if (!TextUtils.isEmpty(item0.getId()))
                        {
                            try
                            {
                                filterRes2.m_id = Integer.parseInt(item0.getId());
                            }
                            catch (Throwable t)
                            {
                                t.printStackTrace();
                            }
                        }
                        if (!TextUtils.isEmpty(item0.getZip()))
                        {
                            filterRes2.m_res_name = item0.getZip();
                            if (type == 1)
                            {
                                filterRes2.m_res = localAssetsPath + item0.getZip();
                            }
                            else if (type == 2)
                            {
                                filterRes2.m_res = item0.getZip();
                            }
                            else if (type == 4)
                            {
                                filterRes2.m_res_url = item0.getZip();
                            }
                        }

                        arr.add(filterRes2);
                    }
                }
            }
        }
        return arr;
    }

    /**
     * 解压rom资源
     *
     * @param res 对象
     * @return 对象
     */
    protected static FilterRes2 UnZipRes(Context context, FilterRes2 res)
    {
        if (res != null)
        {
            // Only m_res drives this, so an object with just m_res_url comes back unchanged.
            if (res.m_res != null && !TextUtils.isEmpty(res.m_res))
            {
                String sdPath = res.m_res;
                String fileName = DownloadMgr.GetFileName(res.m_res);

                // An assets path is first copied to GetSaveParentPath() plus the file name on
                // storage, and that copy is what gets unpacked.
                if (sdPath.startsWith(LOCAL_ASSETS_RES_PATH))
                {
                    sdPath = res.GetSaveParentPath() + File.separator + fileName;
                    FileUtil.assets2SD(context, res.m_res, sdPath, true);
                }
                if (FileUtil.isFileExists(sdPath))
                {
                    //解压路径
                    String parentPath = res.GetSaveParentPath();
                    // Zips unpack under a ".zip" folder in the save path; for a.zip the target is
                    // <parent>/.zip/a, deleted first so files from an earlier unpack do not
                    // linger.
                    parentPath = parentPath + File.separator + ".zip";
                    CommonUtils.MakeFolder(parentPath);

                    int index = fileName.lastIndexOf(".");
                    // lastIndexOf strips only the last extension, so a.b.zip gives the folder a.b.
                    String tPath = File.separator + fileName.substring(0, index);

                    fileName = parentPath + tPath;
                    FileUtil.deleteSDFile(fileName);
                    res.m_res_unzip_path = fileName;
                    try
                    {
                        // The zip unpacks into parentPath, not into the per-filter folder, so
                        // m_res_unzip_path and its filter.json hold only when the zip's top folder
                        // is named like the file.
                        ZipUtils.unzip(sdPath, parentPath, false);
                        sdPath = res.m_res_unzip_path + File.separator + FILTER_ZIP_JSON_NAME;
                        FilterResDetial detial = ReadZipResItem(sdPath, FilterResDetial.class);
                        if (detial != null)
                        {
                            if (!TextUtils.isEmpty(detial.id))
                            {
                                res.m_id = Integer.parseInt(detial.id);
                            }
                            // A missing alpha defaults to 100; a non-numeric id, alpha or pushID
                            // throws and ends the filling there, caught below.
                            if (!TextUtils.isEmpty(detial.alpha))
                            {
                                res.m_alpha = Integer.parseInt(detial.alpha);
                            }
                            else
                            {
                                res.m_alpha = 100;
                            }
                            if (!TextUtils.isEmpty(detial.pushID))
                            {
                                res.m_tjId = Integer.parseInt(detial.pushID);
                            }
                            res.m_name = detial.name;
                            res.m_camera = detial.camera;
                            res.m_watermark = detial.watermark;
                            res.m_skipFace = detial.skipFace;

                            // Relative names in filter.json are made absolute against the unzip
                            // folder, so thumb "t.png" becomes <parent>/.zip/a/t.png.
                            sdPath = res.m_res_unzip_path + File.separator;
                            if (!TextUtils.isEmpty(detial.thumb))
                            {
                                res.m_thumb = sdPath + detial.thumb;
                            }
                            if (!TextUtils.isEmpty(detial.listThumb))
                            {
                                res.m_list_thumb = sdPath + detial.listThumb;
                            }
                            if (!TextUtils.isEmpty(detial.watermark_pic))
                            {
                                res.m_watermark_pic = sdPath + detial.watermark_pic;
                            }
                            if (detial.res != null && detial.res.size() > 0)
                            {
                                res.m_datas = new FilterRes2.FilterData[detial.res.size()];
                                int index1 = 0;
                                for (FilterResDetial.FilterParam item : detial.res)
                                {
                                    FilterRes2.FilterData data = res.m_datas[index1] = new FilterRes2.FilterData();
                                    if (!TextUtils.isEmpty(item.img))
                                    {
                                        data.m_img = sdPath + item.img;
                                    }
                                    data.m_isSkipFace = item.skipFace;
                                    data.m_params = item.params;

                                    // The first layer's skipFace overwrites the top-level skipFace
                                    // copied from filter.json a few lines above.
                                    if (index1 == 0)
                                    {
                                        res.m_skipFace = data.m_isSkipFace;
                                    }

                                    ++index1;
                                }
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        // On failure res keeps whatever fields were set before the error and is
                        // still returned.
                        t.printStackTrace();
                    }
                }
            }
        }
        return res;
    }

    public FilterRes2 GetFilter(Context context, int id)
    {
        FilterRes2 filterRes2 = null;
        synchronized (ResourceMgr.DATABASE_THREAD_LOCK)
        {
            SQLiteDatabase database = GetDB();
            Cursor cursor = null;
            // The int id is concatenated into the query; the loop keeps the last matching row, and
            // null comes back when none matches or the query fails.
            String sql = "select * from " + GetTableName() + " where id=" + id;
            try
            {
                cursor = database.rawQuery(sql, null);
                while (cursor.moveToNext())
                {
                    filterRes2 = ReadResByDB(cursor);
                }
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            // Runs after the cursor is closed and while still holding the lock, balancing the
            // GetDB call above.
            CloseDB();
        }
        return filterRes2;
    }

    public ArrayList<FilterRes2> GetFilterArr(Context context, @Nullable int[] ids)
    {
        // Same as onlyId false, passed on to GetResArrByIds.
        return GetFilterArr(context, ids, false);
    }

    public ArrayList<FilterRes2> GetFilterArr(Context context, @Nullable int[] ids, boolean onlyId)
    {
        return GetResArrByIds(context, ids, onlyId);
    }

    /**
     * 获取item
     */
    @Override
    public FilterRes2 ReadResItem(JSONObject item, boolean isLocalRes)
    {
        // Returns null for every item; JSON items are not turned into filters here.
        return null;
    }


    /**
     * 服务器数据同步完成
     */
    @Override
    protected void sync_ui_CloudResChange(ArrayList<FilterRes2> oldArr, ArrayList<FilterRes2> changeArr)
    {
    }

    @Override
    public ArrayList<FilterRes2> GetItems(ArrayList<FilterRes2> items, int... ids)
    {
        return ResourceUtils.GetItems(items,ids);
    }


    @Override
    public FilterResDetialList Convert(Context context, DataFilter dataFilter, Object obj)
    {
        // Only byte[] input is handled, decoded with the platform default charset; any other type,
        // or null, returns null.
        FilterResDetialList detialList = null;
        if (obj != null)
        {
            if (obj instanceof byte[])
            {
                try
                {
                    RespInfoWrapper wrapper = RespInfoWrapper.convert(new String((byte[]) obj));
                    if (wrapper != null)
                    {
                        Gson gson = new Gson();
                        //code=205代表没有数据，走data为空的逻辑即可
                        if (wrapper.getCode() == 205)
                        {
                            // Code 205 means no data and returns null, the same result as a failed
                            // parse.
                            return null;
                        }
                        String data = wrapper.getData();
                        // ret_code is read first through BaseRespDetial; only 0 goes on to parse
                        // ret_data and copy ret_code, ret_msg and ret_notice onto the list, and
                        // any other value returns null.
                        int retCode = gson.fromJson(data, BaseRespDetial.class).getRetCode();
                        if (retCode == 0)
                        {
                            JSONObject objData = new JSONObject(data);
                            detialList = gson.fromJson(objData.getJSONObject("ret_data").toString(), FilterResDetialList.class);
                            detialList.setRetCode(objData.getInt("ret_code"));
                            detialList.setRetMsg(objData.getString("ret_msg"));
                            detialList.setRetNotice(objData.getString("ret_notice"));
                        }
                    }
                }
                catch (Throwable t)
                {
                    // Any parse error or missing key lands here; if it comes after ret_data was
                    // parsed, the partly filled list is still returned.
                    t.printStackTrace();
                }
            }
        }
        return detialList;
    }

    /**
     * 详情页转换成本地使用的FilterRes2
     *
     * @param filter 详情页滤镜数据
     * @return 本地资源对象，filter为null时返回null
     */
    public static FilterRes2 translateToRes(ThemeDetailsEntity.ContentBean.FilterBean filter)
    {
        FilterRes2 filterRes2 = null;
        if (filter != null)
        {
            // Type 4 objects carry only URLs (download, cover, unlock and share images) and leave
            // m_res, m_thumb and m_res_unzip_path unset.
            filterRes2 = new FilterRes2();
            filterRes2.m_type = 4;
            filterRes2.m_name = filter.getTitle();
            if (!TextUtils.isEmpty(filter.getId()))
            {
                try
                {
                    filterRes2.m_id = Integer.parseInt(filter.getId());
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
            // Unlike the id, the stat id is parsed with no empty check; a null or empty value
            // throws, is caught, and leaves m_tjId at its default.
            try
            {
                filterRes2.m_tjId = Integer.parseInt(filter.getStatId());
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
            filterRes2.m_res_url = filter.getDownloadUrl();
            filterRes2.m_unlock_type = filter.getUnlock();
            filterRes2.m_unlock_title = filter.getUnlockTitle();
            filterRes2.m_unlock_url = filter.getUnlockUrl();
            filterRes2.m_unlock_str = filter.getUnlockStr();
            filterRes2.m_unlock_img_url = filter.getUnlockImg();
            filterRes2.m_share_title = filter.getShareTitle();
            filterRes2.m_share_url = filter.getShareUrl();
            filterRes2.m_share_str = filter.getShareStr();
            filterRes2.m_share_img_url = filter.getShareImg();
            filterRes2.m_cover_url = filter.getCover();
            if (!TextUtils.isEmpty(filter.getStat_share_id()))
            {
                try
                {
                    filterRes2.m_share_tjId = Integer.parseInt(filter.getStat_share_id());
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return filterRes2;
    }
}
