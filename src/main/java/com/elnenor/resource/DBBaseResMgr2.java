/*
 * Extends the DBResMgr resource manager with a direct cloud-response path and with SQLite helpers
 * for one resource table. sync_GetCloudRespDetial reads raw cloud data, saves it to the cache
 * file, converts and transforms it, then swaps the in-memory response on the UI thread. In this
 * class Convert, Transform and the raw read hooks return null or do nothing, so the useful results
 * come from a subclass. Most table helpers run under ResourceMgr.DATABASE_THREAD_LOCK, build SQL
 * from GetTableName() and turn rows into objects through ReadResByDB. Methods that call GetDB
 * themselves close it again with CloseDB, while those given a database leave it open.
 */
package com.elnenor.resource;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.framework.MyApplication;
import com.elnenor.resource.database.ResourseDatabase;
import com.elnenor.resource.gson.BaseRespDetial;
import com.elnenor.resourcelibs.DBResMgr;
import com.elnenor.resourcelibs.DataFilter;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 在原来的基础上增加资源联网直接请求的能力
 */
public abstract class DBBaseResMgr2<ResType extends BaseRes, ResArrType, ResRespResp extends BaseRespDetial> extends DBResMgr<ResType, ResArrType> implements ResCloudResp<ResRespResp> {
    // 缓存资源文件
    protected ResRespResp mCloudResResp;

    @Override
    public ResArrType sync_GetSdcardRes(Context context, DataFilter param) {
        return super.sync_GetSdcardRes(context, param);
    }

    /**
     * 同步读取cloud数据并转换，结果在UI线程中刷新到内存
     */
    public ResRespResp sync_GetCloudRespDetial(final Context context, final DataFilter param) {
        ResRespResp ret = null;

        // CLOUD_LOCK serialises the whole read, cache-write, convert and transform sequence, so
        // two callers never interleave writes to the cache file.
        synchronized (this.CLOUD_LOCK) {
            Object data = this.sync_raw_ReadCloudData(context, param);
            // 保存到缓存文件
            this.sync_WriteCloudData(context, param, data);

            // In this class both sync_raw_ReadCloudData and Convert return null, so ret stays null
            // unless a subclass overrides them.
            ret = Convert(context, param, data);
            // 刷新数据
            Transform(context, ret);

            final ResRespResp newResp = ret;

            synchronized (this.CLOUD_MEM_LOCK) {
                // oldResp is read when the task is posted, not when it runs: if two fetches post
                // back to back before the UI thread runs, both callbacks receive the same oldResp.
                final ResRespResp oldResp = this.mCloudResResp;
                // The caller gets ret at once, but mCloudResResp only changes later on the UI
                // thread, so reading the field right after this method may still see the previous
                // response.
                this.sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Holding CLOUD_MEM_LOCK across the callback and the assignment keeps
                        // other holders of that lock from seeing one done without the other.
                        synchronized (CLOUD_MEM_LOCK) {
                            sync_ui_CloudResRespChange(oldResp, newResp);

                            mCloudResResp = newResp;
                        }
                    }
                });
            }
        }

        return ret;
    }

    /**
     * This and the following raw read, decode and save hooks return null or do nothing in this
     * class; only sync_raw_WriteCloudData below does real work.
     */
    @Override
    protected Object sync_raw_ReadCloudCacheData(Context context, DataFilter param) {
        return null;
    }

    @Override
    protected Object sync_raw_ReadCloudData(Context context, DataFilter param) {
        return null;
    }

    @Override
    protected Object sync_raw_ReadSdcardData(Context context, DataFilter param) {
        return null;
    }

    @Override
    protected void sync_raw_SaveSdcardRes(Context context, ResArrType resArr) {
    }

    @Override
    protected ResArrType sync_raw_GetLocalRes(Context context, DataFilter param) {
        return null;
    }

    @Override
    protected ResArrType sync_DecodeCloudRes(Context context, DataFilter param, Object data) {
        return null;
    }

    @Override
    protected ResArrType sync_DecodeSdcardRes(Context context, DataFilter param, Object data) {
        return null;
    }

    @Override
    @Deprecated
    public ResArrType sync_GetCloudRes(Context context, DataFilter param, boolean flag) {
        return null;
    }

    @Override
    protected void sync_raw_WriteCloudData(Context context, DataFilter param, Object data) {
        try {
            // data is cast to a byte array; a ClassCastException or any save failure is caught and
            // printed, so a failed cache write does not stop sync_GetCloudRespDetial.
            CommonUtils.SaveFile(this.GetCloudCachePath(context), (byte[]) data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * cloud数据刷新到内存时在UI线程中回调
     */
    public void sync_ui_CloudResRespChange(ResRespResp oldResp, ResRespResp newResp) {
    }

    /*=============================ResBusiness  Unique======================================*/

    /**
     * assets中的资源路径转换为file:///android_asset/路径
     */
    public String GetAbsImagePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("filter_data/") 
                || path.startsWith("teach_line_data/")
                || path.startsWith("lighteffect_data/")) {
                return "file:///android_asset/" + path;
            }
        }
        return path;
    }

    public abstract String GetCloudCachePath(Context context);

    /**
     * Decode DataObj to RespObject
     */
    @Override
    public ResRespResp Convert(Context context, DataFilter param, Object obj) {
        return null;
    }

    /**
     * Transform RespObject To ResArrObject
     */
    @Override
    public void Transform(Context context, ResRespResp resp) {

    }

    /**
     * 读取assets中的资源列表json文件内容
     */
    public String GetLocalAssetsRes(Context context) {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String result = null;
        try {
            is = context.getAssets().open(GetLocalAssetsDataJsonPath());
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            result = builder.toString();
        } catch (Throwable error) {
            error.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    // Closing the BufferedReader also closes the readers beneath it, and errors
                    // while closing are printed without changing the result.
                    br.close();
                    br = null;
                }
                if (isr != null) {
                    isr.close();
                    isr = null;
                }
            } catch (Throwable error2) {
                error2.printStackTrace();
            }
        }
        if (result != null)
            return result;
        else
            return null;
    }

    /**
     * assets中基础资源列表json文件路径
     */
    public abstract String GetLocalAssetsDataJsonPath();

    public abstract String GetLocalAssetsPath();

    /*=============================ResBusiness end======================================*/

    public abstract int GetId(ResType res);

    /**
     * 从ResArrType中取出指定id的实体对象
     */
    public abstract ResArrType GetItems(ResArrType resArr, int... ids);

    @Override
    protected int GetLocalEventId() {
        return 0;
    }

    @Override
    protected int GetSdcardEventId() {
        return 0;
    }

    /**
     * ResArrayType中获取某个实体对象
     *
     * @param resArr
     * @param index
     * @return
     */
    public abstract ResType ReadResByIndex(ResArrType resArr, int index);

    /**
     * 初始化ResType对象
     *
     * @param json
     * @param isLocalRes
     * @return
     */
    public abstract ResType ReadResItem(JSONObject json, boolean isLocalRes);

    /**
     * 读取压缩文件中的内容保存到ResType中
     *
     * @param res
     * @return
     */
    public boolean ReadResByZip(ResType res, boolean isLocalRes) {
        return true;
    }

    /**
     * 从数据库中读取ResType信息并保存到ResType中
     *
     * @param db
     * @param res
     * @return
     */
    public boolean UpdateResByDB(SQLiteDatabase db, ResType res) {
        return false;
    }

    /**
     * 检查资源文件是否存在
     *
     * @param res ResType对象
     * @return true or false
     */
    public boolean CheckExist(ResType res, boolean isLocalRes) {
        return true;
    }

    /**
     * 检查基础资源对象数据是否有缺失
     *
     * @param res ResType对象
     * @return true or false
     */
    public boolean CheckIntact(ResType res) {
        return true;
    }

    /**
     * 删除本地基础资源列表
     *
     * @param db
     */
    protected void DeleteLocalResArr(SQLiteDatabase db) {
        // Only rows with store_type 1 are removed; a null database makes this a no-op, and no
        // DATABASE_THREAD_LOCK is taken here.
        String sql = "DELETE FROM " + GetTableName() + " WHERE store_type=1";

        if (db != null)
            db.execSQL(sql);
    }

    /**
     * 清空整个表，可选清除刷新标记
     *
     * @param context
     * @param clearFlag
     * @return 是否删除成功
     */
    public boolean DeleteTableRes(Context context, boolean clearFlag) {
        boolean ret = false;
        synchronized (ResourceMgr.DATABASE_THREAD_LOCK) {
            SQLiteDatabase db = null;
            try {
                db = this.GetDB();
                if (db != null) {
                    db.execSQL("DELETE FROM " + this.GetTableName());
                    // db is cleared before CloseDB so that, if CloseDB itself throws, the catch
                    // block does not close the database a second time.
                    db = null;
                    this.CloseDB();
                    ret = true;
                }
            } catch (Throwable error) {
                // 删除失败时只关闭数据库
                if (db != null)
                    this.CloseDB();
            }
            // The flag is cleared even when the delete failed or no database was opened.
            if (clearFlag) {
                ClearDatabaseFlag(context);
            }
        }
        return ret;
    }

    /**
     * 从数据库中查询并返回一个资源对象
     *
     * @param context
     * @param db
     * @param id
     * @return
     */
    public ResType HasInDB(Context context, SQLiteDatabase db, int id) {
        ResType res = null;
        synchronized (ResourceMgr.DATABASE_THREAD_LOCK) {
            // The caller's database is used and left open; a null db gives a null result.
            if (db != null) {
                // 定义SQL语句
                String sql = "select * from " + this.GetTableName() + " where id=" + id;
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery(sql, null);
                    // If several rows share the id, the last row read wins.
                    while (cursor.moveToNext()) {
                        res = ReadResByDB(cursor);
                    }
                } catch (Throwable error) {
                    // 捕获异常
                    error.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        }
        return res;
    }

    /**
     * 从数据库中查询单个基础资源ResBase
     *
     * @param context
     * @param res_id
     * @return
     */
    public ResType GetResArrById(Context context, int res_id) {
        ResType res = null;

        synchronized (ResourceMgr.DATABASE_THREAD_LOCK) {
            // 定义SQL语句
            String sql = "select * from " + this.GetTableName() + " where id=" + res_id;

            SQLiteDatabase db = this.GetDB();
            if (db != null) {
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        res = ReadResByDB(cursor);
                    }
                } catch (Throwable error) {
                    // 捕获异常
                    error.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                // CloseDB runs only when GetDB returned a database, matching the single open.
                this.CloseDB();
            }
        }

        return res;
    }

    /**
     * 从数据库中查询多个资源，ids为null且queryAll为true时查询全部
     *
     * @param context
     * @param ids
     * @param queryAll
     * @return
     */
    public ResArrType GetResArrByIds(Context context, @Nullable int[] ids, boolean queryAll) {
        synchronized (ResourceMgr.DATABASE_THREAD_LOCK) {
            ResArrType resArr = MakeResArrObj();
            // With ids null and queryAll false no query runs, and the empty array from
            // MakeResArrObj is returned.
            if (ids != null || queryAll) {
                StringBuilder builder = new StringBuilder("select * from " + this.GetTableName());
                if (ids != null) {
                    // Example: ids {3, 7} gives select * from the table where id in(3,7); ids null
                    // with queryAll true reads every row.
                    builder.append(" where id in(");
                    for (int i = 0; i < ids.length; i++) {
                        if (i > 0) {
                            builder.append(",");
                        }
                        builder.append(ids[i]);
                    }
                    builder.append(")");
                }

                SQLiteDatabase db = this.GetDB();
                if (db != null) {
                    Cursor cursor = null;
                    try {
                        cursor = db.rawQuery(builder.toString(), null);
                        while (cursor.moveToNext()) {
                            ResArrAddItem(resArr, ReadResByDB(cursor));
                        }
                    } catch (Throwable error) {
                        // 捕获异常
                        error.printStackTrace();
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                    this.CloseDB();
                }
            }
            // GetItems runs only when an id list was given and something was found, so a queryAll
            // result is returned as read.
            if (GetResArrSize(resArr) > 0 && ids != null) {
                resArr = GetItems(resArr, ids);
            }
            return resArr;
        }
    }

    /**
     * 检查数据库（删除数据库中多余的基础资源data）
     *
     * @param db
     */
    public void CheckDBLocalRes(SQLiteDatabase db) {
        if (db != null) {
            // Every row is read through the caller's database, which this method leaves open, and
            // no DATABASE_THREAD_LOCK is taken.
            ResArrType resArrType = ReadResArrByDB(db, null);
            int size = GetResArrSize(resArrType);
            ArrayList<Integer> list = new ArrayList<Integer>();
            if (resArrType != null && size > 0) {
                for (int i = 0; i < size; i++) {
                    ResType res = ReadResByIndex(resArrType, i);
                    int id = GetId(res);
                    boolean isExist = false;
                    // CheckExist and ReadResByZip both return true in this class, so nothing is
                    // deleted unless a subclass overrides them; ReadResByZip is tried only when
                    // CheckExist fails.
                    if (this.CheckExist(res, true) || this.ReadResByZip(res, true)) {
                        isExist = true;
                    }
                    if (!isExist) {
                        list.add(id);
                    }
                }
            }

            if (list != null && list.size() > 0) {
                StringBuilder builder = new StringBuilder("delete from " + GetTableName()
                        + " where " + this.GetKeyId() + " in(");

                for (int id : list) {
                    builder.append(id);
                    builder.append(",");
                }

                // Removes the trailing comma, so ids 4 and 9 give delete from the table where the
                // GetKeyId() column is in(4,9); the list is non-empty here, so a comma is always
                // present.
                builder.deleteCharAt(builder.length() - 1);

                builder.append(")");

                db.execSQL(builder.toString());
            }
        }
    }

    @Override
    public SQLiteDatabase GetDB() {
        // Each call goes through the ResourseDatabase singleton on the application context, and
        // the helpers in this class follow each successful GetDB with one CloseDB.
        return ResourseDatabase.getInstance(MyApplication.getInstance().getApplicationContext()).openDatabase();
    }

    @Override
    public void CloseDB() {
        ResourseDatabase.getInstance(MyApplication.getInstance().getApplicationContext()).closeDatabase();
    }

    public static <T> T ReadZipResItem(String zip_file, Class<T> cls) {
        T obj = null;

        if (!TextUtils.isEmpty(zip_file) && cls != null) {
            try {
                // The whole file is decoded with the platform default charset and parsed as JSON
                // into cls; an empty path, a null class or any read or parse failure gives null.
                String buffer = new String(CommonUtils.ReadFile(zip_file));
                Gson gson = new Gson();
                obj = gson.fromJson(buffer, cls);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    /**
     * 清除某个表中的刷新标记（代表该表不需要重新刷新）
     *
     * @param context 上下文
     */
    public abstract void ClearDatabaseFlag(Context context);

    public static int checkDownloadState(BaseRes res) {
        // Returns -1 for a null resource and 0 for any type other than 4; only type 4 asks
        // DownloadMgr for the state by id and class, and BusinessRes.OnBuildData turns type 4 into
        // 2 after a full build.
        int state = -1;
        if (res != null) {

            // 仅m_type为4的资源查询下载状态
            if (res.m_type == 4) {
                DownloadMgr downloadMgr = DownloadMgr.getInstance();
                state = downloadMgr.GetStateById(res.m_id, res.getClass());
            } else {
                state = 0;
            }
        }
        return state;
    }

    @Override
    public abstract String GetTableName();

    /**
     * 获取实体对象的本地刷新数据库标记
     *
     * @return 刷新标识
     */
    public abstract String GetLocalRefreshDatabaseFlag();

    /** Fills the table from the bundled data (once per data version) on the given database. */
    protected abstract void InitLocalData(SQLiteDatabase db);

    /** Fills the table from the bundled data, opening and closing the database around it. */
    public void InitLocalData() {
        synchronized (ResourceMgr.DATABASE_THREAD_LOCK) {
            SQLiteDatabase db = GetDB();
            try {
                // CloseDB runs in finally, so the database is closed even if the subclass's
                // InitLocalData throws, and the lock keeps the other locked helpers out meanwhile.
                InitLocalData(db);
            } finally {
                CloseDB();
            }
        }
    }
}
