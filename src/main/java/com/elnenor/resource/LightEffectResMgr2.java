/*
 * Manages light-effect resources kept in the "effect" SQLite table, by implementing the hooks of
 * DBBaseResMgr2. Bundled resources come from an assets JSON: InitLocalData parses it, saves one
 * theme row per entry and one light-effect row per listed zip. Each zip passes through UnZipRes,
 * which extracts it and fills the record from the light.json inside. SaveResByDB and ReadResByDB
 * map a record to and from columns of the same names, and CheckIntact and CheckExist decide
 * whether a stored record can be used. Server responses enter through Convert, and theme-detail
 * entities through translateToRes as type 4 records that hold only URLs.
 */
package com.elnenor.resource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.garmevio.materialcenter.api.entity.base.RespInfoWrapper;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.CommonUtils;
import com.elnenor.videotemplatelibs.utils.ZipUtils;

import com.elnenor.framework.MyApplication;
import com.elnenor.resource.gson.BaseRespDetial;
import com.elnenor.resource.gson.LightEffectResDetial;
import com.elnenor.resource.gson.LightEffectResDetialList;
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

import org.json.JSONObject;

/**
 * 光效数据管理
 */

public class LightEffectResMgr2 extends DBBaseResMgr2<LightEffectRes2, ArrayList<LightEffectRes2>, LightEffectResDetialList> {

    /** 本地资源 刷新数据库本地资源开关 */
    public static final String LOCAL_REFRESH_DATABASE_VERSION = "light_effect_need_refresh_database_1";
    /**
     * 光效资源的解压配置文件名
     */
    public static final String LIGHT_ZIP_JSON_NAME = "light.json";
    /**本地资源文件的 目录*/
    public static final String LOCAL_ASSETS_RES_PATH = "lighteffect_data/";
    /**请求资源的缓存文件地址*/
    public static String CLOUD_CACHE_PATH;


    //##################################################################################################
    //#single
    private static volatile LightEffectResMgr2 instance;
    /**
     * Lazily creates the one shared manager with double-checked locking; the volatile field keeps
     * other threads from seeing a half-built instance.
     */
    public static LightEffectResMgr2 getInstance()
    {
        if(instance == null)
        {
            synchronized (LightEffectResMgr2.class)
            {
                if(instance == null)
                {
                    instance = new LightEffectResMgr2();
                }
            }
        }
        return instance;
    }
    private LightEffectResMgr2()
    {
        // CLOUD_CACHE_PATH is static but set only here, so it stays null until getInstance has
        // been called once.
        CLOUD_CACHE_PATH = DownloadMgr.getInstance().LIGHT_EFFECT_PATH + "/cache.xxxx";
    }

    //##################################################################################################
    @Override
    public int GetResArrSize(ArrayList<LightEffectRes2> res_arr) {
        // A null array counts as size 0, so callers need not check for null first.
        return res_arr == null ? 0 : res_arr.size();
    }

    @Override
    public ArrayList<LightEffectRes2> MakeResArrObj() {
        return new ArrayList<LightEffectRes2>();
    }

    @Override
    public boolean ResArrAddItem(ArrayList<LightEffectRes2> dest, LightEffectRes2 res) {
        // Null arrays or items are skipped without error, and the method returns false whether or
        // not the item was added.
        if(dest != null && res != null) {
            dest.add(res);
        }

        return false;
    }

    @Override
    public String GetLocalAssetsPath() {
        return LOCAL_ASSETS_RES_PATH;
    }

    @Override
    protected String GetKeyId() {
        // Names the key column; it must match the "id" column that SaveResByDB writes and
        // ReadResByDB reads.
        return "id";
    }

    @Override
    public String GetTableName() {
        return "effect";
    }

    @Override
    protected void sync_ui_CloudResChange(ArrayList<LightEffectRes2> old_arr, ArrayList<LightEffectRes2> new_arr_temp) {
    }

    //##################################
    //本地资源 type=1,如果有变更，就改其值
    @Override
    public String GetLocalRefreshDatabaseFlag() {
        return LOCAL_REFRESH_DATABASE_VERSION;
    }

    @Override
    public void ClearDatabaseFlag(Context context) {
        // Resetting the tag makes the next InitLocalData see the flag through TagMgr.CheckTag
        // again and re-import the bundled assets.
        TagMgr.ResetTag(context, GetLocalRefreshDatabaseFlag());
    }

    @Override
    public LightEffectRes2 ReadResByIndex(ArrayList<LightEffectRes2> res_arr, int i)
    {
        // Out-of-range or negative indexes and a null array give null instead of throwing.
        return res_arr != null && i >= 0 && res_arr.size() > i ? res_arr.get(i) : null;
    }

    //##################################################################################################
    //#重载抽象函数
    @Override
    public boolean CheckExist(LightEffectRes2 res, boolean isLocalRes)
    {
        // The isLocalRes argument is not used; local and downloaded records are checked the same
        // way.
        boolean ret = false;

        // The files are looked up only when all four required fields are filled in.
        if(CheckIntact(res)) {
            ret = true;

            Context context = MyApplication.getInstance().getApplicationContext();

            // The unzip folder is checked first; the thumbnail and image-info lookups run only
            // while ret is still true. The fields are cast to String, so they must hold path
            // strings here.
            if(!FileUtil.isFolderExists(res.m_res_unzip_path)) {
                ret = false;
            }

            if (ret && !ResourceUtils.IsResExist(context, (String) res.m_thumb)) {
                ret = false;
            }

            if (ret && !ResourceUtils.IsResExist(context, (String) res.m_iamge_info)) {
                ret = false;
            }
        }

        return ret;
    }


    @Override
    public boolean CheckIntact(LightEffectRes2 res)
    {
        // Needs thumbnail, image info, location and unzip path, all of which UnZipRes fills from
        // light.json; a record that was never unzipped fails this check.
        return res != null && ResourceUtils.HasIntact(res.m_thumb) && ResourceUtils.HasIntact(res.m_iamge_info) && ResourceUtils.HasIntact(res.m_location) && ResourceUtils.HasIntact(res.m_res_unzip_path);
    }

    @Override
    public boolean ReadResByZip(LightEffectRes2 res, boolean isLocalRes)
    {
        boolean ret = false;

        if(res != null)
        {
            Context context = MyApplication.getInstance().getApplicationContext();
            // Runs only when the zip named by m_res exists.
            if(ResourceUtils.IsResExist(context, res.m_res))
            {
                // UnZipRes fills in and returns the same object it was given, so setting m_type on
                // res below also changes temp_res before it is saved.
                LightEffectRes2 temp_res =  UnZipRes(context, res);
                SQLiteDatabase db = GetDB();
                if(db != null)
                {
                    if(isLocalRes)
                    {
                        // Store type 1 marks bundled assets and 2 marks downloaded zips, matching
                        // the m_type values used by Transform2Res.
                        res.m_type = 1;
                    }
                    else
                    {
                        res.m_type = 2;
                    }
                    SaveResByDB(db, temp_res);
                    CloseDB();
                }

                // Returns true once the zip existed, even when no database could be opened and
                // nothing was saved.
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public int GetId(LightEffectRes2 res)
    {
        return res != null ? res.m_id : 0;
    }

    @Override
    public String GetCloudCachePath(Context context) {
        return CLOUD_CACHE_PATH;
    }



    //##################################################################################################
    //#私有函数
    @Override
    protected void InitLocalData(SQLiteDatabase db)
    {
        Context context = MyApplication.getInstance().getApplicationContext();

        String json_str_temp = null;
        if(TagMgr.CheckTag(context, GetLocalRefreshDatabaseFlag()))
        {
            json_str_temp = GetLocalAssetsRes(context);
        }

        if(db != null) {
            if(json_str_temp != null)
            {
                // Old theme rows of type "light" and old local light-effect rows are deleted
                // before re-inserting, so a repeated import leaves no stale entries behind.
                ThemeResMgr2.getInstance().DeleteLocalResArrByType(db, "light");
                DeleteLocalResArr(db);

                Gson gson = new Gson();
                Type type = new TypeToken<List<ThemeLocalResDetial>>() {}.getType();

                List<ThemeLocalResDetial> ret_arr_temp = null;
                try
                {
                    // A parse failure is swallowed and leaves ret_arr_temp null. Nothing is then
                    // inserted and the flag stays unset, so the next start tries again, although
                    // the deletes above have already run.
                    ret_arr_temp = gson.fromJson(json_str_temp, type);
                }
                catch (Throwable ex){
                }


                if(ret_arr_temp != null && ret_arr_temp.size() > 0) {

                    // order grows only for entries that produced a theme record, so themes get
                    // consecutive positions 0, 1, 2 in JSON order.
                    int order = 0;
                    ArrayList<LightEffectRes2> local_arr_temp = null;
                    for(ThemeLocalResDetial detial : ret_arr_temp) {
                        ThemeRes2 res = ThemeResMgr2.TransformLocal2Res(detial, 1, GetLocalAssetsPath());
                        if(res != null) {
                            res.m_order = order++;
                            ThemeResMgr2.getInstance().SaveResByDB(db, res);
                        }

                        // Each JSON entry yields one theme row plus one light-effect row per zip
                        // in its content list; each zip is extracted before saving so that its
                        // light.json fields reach the database.
                        local_arr_temp = Transform2Res(detial, 1, GetLocalAssetsPath());
                        if(local_arr_temp != null && local_arr_temp.size() > 0)
                        {
                            for(LightEffectRes2 local_res_temp: local_arr_temp)
                            {
                                local_res_temp = UnZipRes(context, local_res_temp);
                                SaveResByDB(db, local_res_temp);
                            }
                        }

                    }
                    // Set only when at least one entry was parsed. An empty list leaves the flag
                    // unset, which means the assets are read again next time.
                    TagMgr.SetTag(context, GetLocalRefreshDatabaseFlag());
                }
            }

            // Runs whether or not an import happened.
            CheckDBLocalRes(db);
        }
    }

    /**
     * 解析
     * @param m_type  1 本地资源，2 下载资源
     */
    protected static ArrayList<LightEffectRes2> Transform2Res(ThemeLocalResDetial ret_arr_temp, int m_type, @NonNull String local_assets_respath)
    {
        // Returns null when there is no content, and an empty list when every content item is
        // null.
        ArrayList<LightEffectRes2> ret_arr = null;
        if(ret_arr_temp != null && ret_arr_temp.content != null && ret_arr_temp.content.size() > 0)
        {
            ret_arr = new ArrayList<LightEffectRes2>();
            LightEffectRes2 temp_res;

            for(ThemeLocalResDetial.ContentDetial detial : ret_arr_temp.content)
            {
                if(detial != null)
                {
                    temp_res = new LightEffectRes2();
                    temp_res.m_type = m_type;

                    if(!TextUtils.isEmpty(detial.getId()))
                    {
                        try {
                            // A non-numeric id is logged and m_id keeps its default; light.json
                            // can still supply the id later in UnZipRes.
                            temp_res.m_id = Integer.parseInt(detial.getId());
                        }catch (Throwable ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    if(!TextUtils.isEmpty(detial.getZip()))
                    {
                        temp_res.m_res_name = detial.getZip();
                        if(m_type == 1)
                        {
                            // Example: zip "a.zip" with type 1 gives m_res
                            // "lighteffect_data/a.zip", which UnZipRes recognizes as a bundled
                            // asset by that prefix.
                            temp_res.m_res = local_assets_respath + detial.getZip();
                        }
                        else if(m_type == 2)
                        {
                            temp_res.m_res = detial.getZip();
                        }
                        else if(m_type == 4)
                        {
                            // Type 4 records hold only a download URL and leave m_res unset, so
                            // UnZipRes skips them. Other types keep just m_res_name.
                            temp_res.m_res_url = detial.getZip();
                        }
                    }


                    ret_arr.add(temp_res);
                }
            }
        }

        return ret_arr;
    }

    protected static LightEffectRes2 UnZipRes(Context context, LightEffectRes2 res)
    {
        // Records without m_res come back unchanged.
        if(res != null && res.m_res != null && !TextUtils.isEmpty(res.m_res))
        {
            String res_path = res.m_res;
            String unzip_parent_path;

            String zip_res_name = DownloadMgr.GetFileName(res.m_res);
            //本地资源
            if(res_path.startsWith(LightEffectResMgr2.LOCAL_ASSETS_RES_PATH))
            {
                // Assets cannot be unzipped in place, so a bundled zip is first copied to the SD
                // card under the record's save folder, and the copy is used from then on.
                String save_cache = res.GetSaveParentPath() + File.separator + zip_res_name;
                FileUtil.assets2SD(context, res_path, save_cache, true);
                res_path = save_cache;
            }

            // A missing zip leaves every field unchanged, including m_res_unzip_path.
            if(FileUtil.isFileExists(res_path)) {

                unzip_parent_path = res.GetSaveParentPath() + File.separator + ".zip";
                CommonUtils.MakeFolder(unzip_parent_path);
                // Example: zip "abc.zip" under save folder P gives unzip_path "P/.zip/abc". The
                // archive is extracted into "P/.zip", so it is expected to hold a top-level "abc"
                // folder containing light.json.
                String unzip_path = unzip_parent_path + File.separator + zip_res_name.substring(0, zip_res_name.lastIndexOf("."));
                // Deletes any earlier extraction first, so files left from an older version of the
                // zip do not survive.
                FileUtil.deleteSDFile(unzip_path);

                // Set before extraction, so the path is recorded even if unzipping or parsing then
                // fails.
                res.m_res_unzip_path = unzip_path;

                try {

                    // Any exception from here on, including number parsing of id, tracking_code,
                    // compose or the scales, is caught below. Fields assigned before the failure
                    // keep their new values.
                    ZipUtils.unzip(res_path, unzip_parent_path, false);

                    String json = unzip_path + File.separator + LIGHT_ZIP_JSON_NAME;
                    LightEffectResDetial donwload_detial_temp = ReadZipResItem(json, LightEffectResDetial.class);

                    if(donwload_detial_temp != null) {
                        if(!TextUtils.isEmpty(donwload_detial_temp.id)) {
                            res.m_id = Integer.parseInt(donwload_detial_temp.id);
                        }

                        if(!TextUtils.isEmpty(donwload_detial_temp.tracking_code)) {
                            res.m_tjId = Integer.parseInt(donwload_detial_temp.tracking_code);
                        }

                        res.m_name = donwload_detial_temp.name;

                        res.m_location = donwload_detial_temp.location;
                        if(!TextUtils.isEmpty(donwload_detial_temp.compose)) {
                            res.m_compose = Integer.parseInt(donwload_detial_temp.compose);
                        }
                        else {
                            // When light.json leaves compose, scale, min_scale or max_scale empty,
                            // fixed defaults are used: compose 45, scale 30, min 10, max 140.
                            res.m_compose = 45;
                        }
                        if(!TextUtils.isEmpty(donwload_detial_temp.scale)) {
                            res.m_scale = Float.parseFloat(donwload_detial_temp.scale);
                        }
                        else {
                            res.m_scale = 30.0f;
                        }
                        if(!TextUtils.isEmpty(donwload_detial_temp.min_scale)) {
                            res.m_min_scale = Float.parseFloat(donwload_detial_temp.min_scale);
                        }
                        else {
                            res.m_min_scale = 10.0f;
                        }

                        if(!TextUtils.isEmpty(donwload_detial_temp.max_scale)) {
                            res.m_max_scale = Float.parseFloat(donwload_detial_temp.max_scale);
                        }
                        else {
                            res.m_max_scale = 140.0f;
                        }

                        // Image names in light.json are relative to the unzip folder; they are
                        // prefixed with it, so thumb "t.png" becomes "P/.zip/abc/t.png".
                        String temp_path = res.m_res_unzip_path + File.separator;
                        if(!TextUtils.isEmpty(donwload_detial_temp.iamge_info)) {
                            res.m_iamge_info = temp_path + donwload_detial_temp.iamge_info;
                        }

                        if(!TextUtils.isEmpty(donwload_detial_temp.cover_pic)) {
                            res.m_cover = temp_path + donwload_detial_temp.cover_pic;
                        }

                        if(!TextUtils.isEmpty(donwload_detial_temp.thumb_120)) {
                            res.m_thumb = temp_path + donwload_detial_temp.thumb_120;
                        }
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return res;
    }

    @Override
    protected LightEffectRes2 ReadResByDB(Cursor cursor)
    {
        // Column names mirror those in SaveResByDB, including the spelling "iamge_info"; each
        // named column must exist in the table or the read fails.
        LightEffectRes2 ret = new LightEffectRes2();
        ret.m_id = cursor.getInt(cursor.getColumnIndex("id"));
        ret.m_name = cursor.getString(cursor.getColumnIndex("name"));
        ret.m_tjId = cursor.getInt(cursor.getColumnIndex("tj_id"));

        ret.m_cover = cursor.getString(cursor.getColumnIndex("cover"));
        ret.m_thumb = cursor.getString(cursor.getColumnIndex("thumb"));
        ret.m_location = cursor.getString(cursor.getColumnIndex("location"));
        ret.m_compose = cursor.getInt(cursor.getColumnIndex("compose"));
        ret.m_scale = cursor.getFloat(cursor.getColumnIndex("scale"));
        ret.m_min_scale = cursor.getFloat(cursor.getColumnIndex("min_scale"));
        ret.m_max_scale = cursor.getFloat(cursor.getColumnIndex("max_scale"));
        ret.m_iamge_info = cursor.getString(cursor.getColumnIndex("iamge_info"));
        ret.m_res = cursor.getString(cursor.getColumnIndex("res_path"));
        ret.m_res_unzip_path = cursor.getString(cursor.getColumnIndex("res_unzip_path"));
        ret.m_unlock_type = cursor.getString(cursor.getColumnIndex("unlock"));
        ret.m_unlock_title = cursor.getString(cursor.getColumnIndex("unlock_title"));
        ret.m_unlock_url = cursor.getString(cursor.getColumnIndex("unlock_url"));
        ret.m_unlock_str = cursor.getString(cursor.getColumnIndex("unlock_str"));
        ret.m_unlock_img = cursor.getString(cursor.getColumnIndex("unlock_img"));
        ret.m_share_title = cursor.getString(cursor.getColumnIndex("share_title"));
        ret.m_share_url = cursor.getString(cursor.getColumnIndex("share_url"));
        ret.m_share_str = cursor.getString(cursor.getColumnIndex("share_str"));
        ret.m_share_img = cursor.getString(cursor.getColumnIndex("share_img"));
        ret.m_share_tjId = cursor.getInt(cursor.getColumnIndex("share_tj_id"));

        // store_type holds m_type, so a reloaded record keeps its local or downloaded origin.
        ret.m_type = cursor.getInt(cursor.getColumnIndex("store_type"));

        return ret;
    }


    @Override
    public LightEffectRes2 ReadResItem(JSONObject json, boolean isLocalRes) {
        // Returns null for every input, so records of this type are never built from a JSONObject
        // here.
        return null;
    }

    @Override
    public boolean SaveResByDB(SQLiteDatabase db, LightEffectRes2 res)
    {
        boolean ret = false;
        if(db != null && res != null)
        {
            ContentValues cv = new ContentValues();
            cv.put("id", res.m_id);
            cv.put("name", res.m_name);
            cv.put("tj_id", res.m_tjId);

            // Image fields are stored only when they hold a String; other values, such as resource
            // ids, are written as null.
            cv.put("thumb", res.m_thumb != null && res.m_thumb instanceof String ? (String) res.m_thumb : null);
            cv.put("cover", res.m_cover != null && res.m_cover instanceof String ? (String) res.m_cover : null);
            cv.put("iamge_info", res.m_iamge_info != null && res.m_iamge_info instanceof String ? (String) res.m_iamge_info : null);
            cv.put("location", res.m_location);
            cv.put("compose", res.m_compose);
            cv.put("scale", res.m_scale);
            cv.put("min_scale", res.m_min_scale);
            cv.put("max_scale", res.m_max_scale);
            cv.put("res_path", res.m_res);
            cv.put("res_unzip_path", res.m_res_unzip_path);

            cv.put("unlock", res.m_unlock_type);
            cv.put("unlock_title", res.m_unlock_title);
            cv.put("unlock_url", res.m_unlock_url);
            cv.put("unlock_str", res.m_unlock_str);
            cv.put("unlock_img", res.m_unlock_img != null && res.m_unlock_img instanceof String?(String) res.m_unlock_img:null);
            cv.put("share_title", res.m_share_title);
            cv.put("share_url", res.m_share_url);
            cv.put("share_str", res.m_share_str);
            cv.put("share_img", res.m_share_img != null && res.m_share_img instanceof String?(String) res.m_share_img:null);
            cv.put("share_tj_id", res.m_share_tjId);

            cv.put("store_type", res.m_type);

            // On a constraint conflict the existing row is replaced instead of failing, so saving
            // the same resource again overwrites it.
            db.insertWithOnConflict(GetTableName(),null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            // true means only that db and res were non-null; the result of the insert is not
            // checked.
            ret = true;
        }

        return ret;
    }

    @Override
    public String GetLocalAssetsDataJsonPath() {
        return "data_json/light_effect.json";
    }


    //##################################################################################################
    //#交互相关
    public ArrayList<LightEffectRes2> GetLightEffectArr(Context context, int[] ids)
    {
        return GetLightEffectArr(context, ids, false);
    }

    public ArrayList<LightEffectRes2> GetLightEffectArr(Context context, int[] ids, boolean is_notify_refresh)
    {
        // Passes straight to the base class lookup by ids, with no light-effect-specific
        // filtering.
        return GetResArrByIds(context, ids, is_notify_refresh);
    }

    @Override
    public ArrayList<LightEffectRes2> GetItems(ArrayList<LightEffectRes2> res_arr, int ...ids)
    {
        return ResourceUtils.GetItems(res_arr, ids);
    }

    public LightEffectRes2 GetLightEffect(Context context, int id)
    {
        // Holds the shared database lock for the whole open, query and close, so other managers
        // using the same lock cannot close the database mid-query.
        synchronized (ResourceMgr.DATABASE_THREAD_LOCK)
        {
            SQLiteDatabase db = GetDB();
            // id is an int, so concatenating it cannot inject SQL text.
            String sql = "select * from " + GetTableName() + " where id=" + id;
            Cursor cursor = null;
            LightEffectRes2 res = null;
            try
            {
                cursor = db.rawQuery(sql, null);
                // If several rows match, the last one wins; with no match, null is returned.
                while (cursor.moveToNext())
                {
                    res = ReadResByDB(cursor);
                }
            } catch (Throwable throwable)
            {
                // A null database makes rawQuery throw; the exception is caught here, so the
                // method still closes the database and returns null.
                throwable.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            CloseDB();
            return res;
        }
    }

    @Override
    protected int GetCloudEventId()
    {
        return 2;
    }

    @Override
    public LightEffectResDetialList Convert(Context context, DataFilter filter, Object user_object_events) {
        LightEffectResDetialList ret = null;
        // Only a byte[] payload is handled; any other type gives null.
        if(user_object_events != null && user_object_events instanceof byte[]) {
            try {
                // The bytes are decoded with the platform default charset.
                String str = new String((byte[]) user_object_events);
                RespInfoWrapper wrap = RespInfoWrapper.convert(str);
                if (wrap != null) {
                    Gson gson = new Gson();
                    // 205: 数据未修改
                    if(wrap.getCode() != 205) {
                        str = wrap.getData();

                        // 判断返回是否成功
                        BaseRespDetial respDetial = gson.fromJson(str, BaseRespDetial.class);
                        // Success is ret_code 0. The payload is then parsed a second time so that
                        // ret_data can be turned into the list, and the three status fields are
                        // copied onto it.
                        if (respDetial.getRetCode() == 0) {
                            JSONObject json = new JSONObject(str);
                            String retDataStr = json.getJSONObject("ret_data").toString();
                            ret = gson.fromJson(retDataStr, LightEffectResDetialList.class);
                            // A missing ret_code, ret_msg or ret_notice key throws; the catch then
                            // drops the whole result to null.
                            ret.setRetCode(json.getInt("ret_code"));
                            ret.setRetMsg(json.getString("ret_msg"));
                            ret.setRetNotice(json.getString("ret_notice"));
                        }
                    }
                }
            }catch (Throwable ex)
            {
                ex.printStackTrace();
                ret = null;
            }

        }

        return ret;
    }

    /**
     * 新跳转进来的转成Res
     * @param effect_list
     */
    public static LightEffectRes2 translateToRes(ThemeDetailsEntity.ContentBean.Light_effect effect_list) {
        LightEffectRes2 res = null;
        if(effect_list!=null){
            res = new LightEffectRes2();
            // Type 4 marks records built from theme details, which carry URLs such as m_res_url,
            // m_cover_url and the unlock and share image URLs instead of local files.
            res.m_type = 4;
            if(!TextUtils.isEmpty(effect_list.getId())){
                try {
                    // Bad numeric ids are logged and the defaults kept, so one malformed field
                    // does not stop the rest of the record from being filled.
                    res.m_id = Integer.parseInt(effect_list.getId());
                }catch (Throwable ex)
                {
                    ex.printStackTrace();
                }
            }
            res.m_name = effect_list.getTitle();
            res.m_res_url = effect_list.getDownloadUrl();

            res.m_unlock_type = effect_list.getUnlock();
            res.m_unlock_title = effect_list.getUnlockTitle();
            res.m_unlock_url = effect_list.getUnlockUrl();
            res.m_unlock_str = effect_list.getUnlockStr();
            res.m_unlock_img_url = effect_list.getUnlockImg();

            res.m_share_title = effect_list.getShareTitle();
            res.m_share_url = effect_list.getShareUrl();
            res.m_share_str = effect_list.getShareStr();
            res.m_share_img_url = effect_list.getShareImg();

            res.m_cover_url = effect_list.getCover();

            if(!TextUtils.isEmpty(effect_list.getStatId())){
                try {
                    res.m_tjId = Integer.parseInt(effect_list.getStatId());
                }catch (Throwable ex)
                {
                    ex.printStackTrace();
                }
            }

            if(!TextUtils.isEmpty(effect_list.getStat_share_id())){
                try {
                    res.m_share_tjId = Integer.parseInt(effect_list.getStat_share_id());
                }catch (Throwable ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        return res;
    }
}
