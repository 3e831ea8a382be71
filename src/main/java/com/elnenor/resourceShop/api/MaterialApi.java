/*
 * Wraps the material-center request helper (ApiReq) with two GET calls, one for template lists and
 * one for article details, each building a string query map from its arguments and skipping any
 * that are unset. applyApiConfig fills a MaterialCenterApiConfiguration builder from local debug
 * settings and the app version. The template request reads the debug-data flag from the shared
 * configuration instance, so is_beta follows whatever configuration is current at call time.
 */
package com.elnenor.resourceShop.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import app.config.ConfigStorage;

import cn.garmevio.materialcenter.api.ApiReq;
import cn.garmevio.materialcenter.api.MaterialCenterApiConfiguration;
import cn.garmevio.materialcenter.api.entity.base.BaseRespInfo;
import cn.garmevio.materialcenter.api.listener.ReqListener;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.resource.utils.GroupUtils;

import java.util.HashMap;

public class MaterialApi
{
    public MaterialApi()
    {
    }

    /**
     * A null or empty group array leaves out the group key, and a pageSize of -1 leaves out
     * page_size, so the server picks its own page size. The response goes to reqListener and is
     * parsed as clazz.
     */
    public static void requestTemplateList(Context context, int type , @NonNull int[] group, int page, @IntRange(from = -1) int pageSize,
                                           ReqListener<? extends BaseRespInfo> reqListener,
                                           Class<? extends BaseRespInfo> clazz)
    {
        HashMap<String, String> map = new HashMap<>();
        // is_beta is 1 when debug data is on and 2 otherwise.
        map.put("is_beta",(MaterialCenterApiConfiguration.getInstance().isDebugData() ? 1 : 2)+"");
        map.put("page_type",Integer.toString(type));
        if(group!=null&& group.length>0)
        {
            map.put("group", GroupUtils.join(group));
        }
        map.put("page",Integer.toString(page));
        if(pageSize!=-1)
        {
            map.put("page_size",Integer.toString(pageSize));
        }
        ApiReq.get(context, "Template/GetTemplateList", map, reqListener, clazz);
    }

    /**
     * 获取文章的详细信息
     * */
    public static void requestArticleInfo(Context context, String artId, String searchKey,
                                          ReqListener<? extends BaseRespInfo> reqListener,
                                          Class<? extends BaseRespInfo> clazz) {
        // TextUtils.isEmpty treats null and "" alike, so either id may be missing. If both are
        // empty, the request goes out with no parameters.
        HashMap<String, String> map = new HashMap<>();
        if(!TextUtils.isEmpty(artId)){
            map.put("art_id", artId);
        }
        if(!TextUtils.isEmpty(searchKey)){
            map.put("search_key", searchKey);
        }
        ApiReq.get(context, "Article/GetArticleInfo", map, reqListener, clazz);
    }

    /**
     * setDebug is always false here. Only the debug-data flag follows ConfigStorage. The built
     * configuration is not kept by this class.
     */
    public static void applyApiConfig(Context context){
        boolean debugMode = ConfigStorage.isDebug(context);
        MaterialCenterApiConfiguration.Builder builder = new MaterialCenterApiConfiguration.Builder();
        builder
                .setDebug(false)
                .setDebugData(debugMode)
                .setMaterialCenterAppVer("3.0.0")
                .setAppName4ComeFrom("twenty_one_android")
                .setAppVer4ComeFrom(FileUtils2.getAppVersion(context))
                .setPrjName4ComeFrom("camera21")
                .build();
    }
}
