/*
 * Reads a filter's settings from the filter.json in its folder into a FilterRes, and keeps the
 * filter list in a cache file as a ResourceResponse that wraps a ListBean of FilterBeans.
 * saveToCache converts the list with FilterMapper, stamps it with the current time and version 1,
 * and writes it as JSON. readLocal parses those bytes back, and toLocalResult turns them into
 * FilterRes objects only when the stored version matches. A male-mode request gets its own files;
 * every other mode, or no mode, shares the female files.
 */
package com.elnenor.resource2.cache;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.CacheQuery;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource.UserModeRequest;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.api.FilterMapper;
import com.elnenor.resource2.api.ResourceApi;
import com.elnenor.resource2.bean.FilterBean;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.setting.AppUserMode;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterLoader extends AbstractResourceCache<FilterRes, ArrayList<FilterRes>> {
    /**
     * The single shared instance, made on the first getInstance call; the private constructor
     * leaves getInstance as the only way to get one.
     */
    private static FilterLoader instance;
    private FilterLoader(){

    }
    /**
     * Fills the given filter in place and returns that same object. Only keys present in the JSON
     * are applied, so fields the file omits keep what the caller set. Any read or parse failure is
     * printed and swallowed, and keys applied before the failing one stay applied, so a malformed
     * file can yield a partly filled filter rather than an exception.
     */
    public static FilterRes parseFilter(@NonNull String dir, FilterRes filter) {
        String resDir = dir;

        try {
            // Ensures the folder ends with a separator so relative names from the JSON can be
            // appended directly: "/a/f1" becomes "/a/f1/", and "thumb.png" then resolves to
            // "/a/f1/thumb.png".
            if(!dir.endsWith(File.separator)) {
                resDir = dir + File.separator;
            }

            byte[] byteContent = FileUtils2.readFileBytes(resDir + "filter.json");

            // When no bytes come back, the filter is returned untouched.
            if(byteContent != null) {
                JSONObject json = new JSONObject(new String(byteContent));

                try {
                    if(json.has("id")) {
                        // The id string is parsed with ResourceUtils.randomId() passed as the
                        // fallback value; a random id is drawn even when the string parses.
                        filter.setId(ResourceUtils.parseIntOr(json.getString("id"), ResourceUtils.randomId()));
                    }
                    if(json.has("pushID")) {
                        filter.setTjId(ResourceUtils.parseIntOrZero(json.getString("pushID")));
                    }
                    if(json.has("name")) {
                        filter.setName(json.getString("name"));
                    }
                    // Image fields are stored as paths under the folder. Empty strings are skipped
                    // so that a field is never set to the bare folder path.
                    if(json.has("listThumb") && !TextUtils.isEmpty(json.getString("listThumb"))) {
                        filter.setListThumb(resDir + json.getString("listThumb"));
                    }
                    if(json.has("alpha")) {
                        filter.setAlpha(ResourceUtils.parseIntOrZero(json.getString("alpha")));
                    }
                    if(json.has("thumb") && !TextUtils.isEmpty(json.getString("thumb"))) {
                        filter.m_thumb = resDir+ json.getString("thumb");
                    }
                    if(json.has("detail")) {
                        filter.setDesc(json.getString("detail"));
                    }
                    if(json.has("resType")) {
                        filter.setFilterResType(ResourceUtils.parseIntOrZero(json.getString("resType")));
                    }
                    // getBoolean throws on a value that is not a boolean or "true"/"false". The
                    // inner catch then stops every key after this one.
                    if(json.has("camera")) {
                        filter.setCamera(json.getBoolean("camera"));
                    }
                    if(json.has("watermark")) {
                        filter.setWatermark(json.getBoolean("watermark"));
                    }
                    if(json.has("watermark_pic") && !TextUtils.isEmpty(json.getString("watermark_pic"))) {
                        filter.setWatermarkPic(resDir + json.getString("watermark_pic"));
                    }
                    if(json.has("vignette")) {
                        filter.setVignette(json.getBoolean("vignette"));
                    }
                    if(json.has("skipFace")) {
                        filter.setSkipFace(json.getBoolean("skipFace"));
                    }
                    // Each entry of res becomes one FilterData at the same index. m_datas is
                    // replaced only when res has at least one entry, so an empty array keeps
                    // whatever the filter already held.
                    if(json.has("res")) {
                        JSONArray res = json.getJSONArray("res");
                        if(res != null && res.length() > 0) {
                            filter.m_datas = new FilterRes.FilterData[res.length()];

                            for (int i = 0; i < res.length(); ++i) {
                                JSONObject jo = res.getJSONObject(i);
                                FilterRes.FilterData data = new FilterRes.FilterData();
                                if(jo.has("img")) {
                                    data.setRes(resDir + jo.get("img"));
                                }

                                // params is read only when it is a JSON array, and every element
                                // must convert to int or the whole parse stops; for example [10,
                                // 20] gives int[]{10, 20}.
                                if(jo.has("params") && jo.get("params") instanceof JSONArray) {
                                    JSONArray temp = jo.getJSONArray("params");
                                    int[] k = new int[temp.length()];

                                    for (int j = 0; j < temp.length(); ++j) {
                                        k[j] = temp.getInt(j);
                                    }

                                    data.setParams(k);
                                }

                                if(jo.has("skipFace")) {
                                    data.setIsSkipFace(jo.getBoolean("skipFace"));
                                }

                                // The first layer's skipFace overrides the top-level skipFace key
                                // read above. A first layer without the key still sets it, from
                                // whatever isSkipFace reports for a fresh FilterData.
                                if(i == 0) {
                                    filter.setSkipFace(data.isSkipFace());
                                }

                                filter.m_datas[i] = data;
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return filter;
    }
    public static FilterLoader getInstance() {
        if (instance == null) {
            instance = new FilterLoader();
        }
        return instance;
    }

    @Override
    public int count(ArrayList<FilterRes> filterResList) {
        // A null list counts as 0.
        return filterResList != null ? filterResList.size() : 0;
    }

    /**
     * The version written into the cache file and required when reading it back; it is 1 for every
     * request.
     */
    protected int getVersionCode2(Context context,CacheQuery request){
        AppUserMode mode = null;
        if(request instanceof UserModeRequest){
            mode = ((UserModeRequest) request).getMode();
        }
        return 1;
    }

    /**
     * Returns 1 whatever the user mode.
     */
    @Override
    protected int getVersionCode(Context context, CacheQuery request) {
        AppUserMode mode = null;
        if(request instanceof UserModeRequest){
            mode = ((UserModeRequest) request).getMode();
        }
        if(mode == AppUserMode.male){
            return 1;
        }else{
            return 1;
        }
    }

    public ArrayList<FilterRes> emptyList() {
        return new ArrayList<>();
    }

    @Override
    protected ArrayList<FilterRes> fetchRemoteData(Context context, CacheQuery request) {
        return null;
    }

    /**
     * The data argument is ignored and a new empty list is returned.
     */
    @Override
    protected ArrayList<FilterRes> toResult(Context context, CacheQuery request, Object data) {
        return emptyList();
    }

    /**
     * A ResourceResponse is converted only when its version equals getVersionCode2 (1). A
     * non-response value, including the null that readLocal returns for unreadable bytes, yields
     * an empty list.
     */
    @Override
    protected ArrayList<FilterRes> toLocalResult(Context context, CacheQuery request, Object data) {
        if(data instanceof ResourceResponse) {
            ResourceResponse localResponse = (ResourceResponse)data;
            if(localResponse.getVersionCode() == getVersionCode2(context, request)) {
                return FilterMapper.toFilterResList((ListBean) localResponse.getData(), 2 );
            }
        }
        return emptyList();
    }

    @Override
    protected void mergeResults(ArrayList<FilterRes> originResult, ArrayList<FilterRes> remoteResult) {

    }

    @Override
    protected void saveToCache(Context context, ArrayList<FilterRes> finalResult) {
        ResourceResponse response = new ResourceResponse();
        ListBean data = new ListBean();
        data.setList(FilterMapper.toFilterBeans(finalResult));
        response.setData(data);
        response.setCacheTime(getCurrentTimeMillis());
        // The request is built from the current user mode, so the file written is the one
        // getFilePath picks for that mode.
        UserModeRequest cacheRequest = new UserModeRequest(getUserMode());
        response.setVersionCode(getVersionCode2(context,cacheRequest));
        saveToFile(context, ResourceApi.toJson2(response), cacheRequest);
    }

    /**
     * Raw bytes from the base read are parsed as ResourceResponse<ListBean<FilterBean>>. Any other
     * result becomes null.
     */
    @Override
    protected Object readLocal(Context context, CacheQuery request) {
        Object result = super.readLocal(context, request);
        if(result instanceof byte[]) {
            return ResourceApi.parseResponse((byte[]) result, (new TypeToken<ResourceResponse<ListBean<FilterBean>>>() {
            }).getType());
        }
        return null;
    }

    /**
     * Under ResourceManager's fontPath. A request that is not a UserModeRequest has no mode and so
     * gets the female name.
     */
    @Override
    protected String getFilePath(Context context, CacheQuery request) {
        AppUserMode mode = null;
        if(request instanceof UserModeRequest){
            mode = ((UserModeRequest) request).getMode();
        }
        if(mode == AppUserMode.male){
            return com.elnenor.resource.ResourceUtils.ensureDirPath(ResourceManager.getInstance().fontPath) + "res_filter_male_cache.data";
        }else{
            return com.elnenor.resource.ResourceUtils.ensureDirPath(ResourceManager.getInstance().fontPath) + "res_filter_female_cache.data";
        }
    }

    /**
     * The backup file follows the same mode rule as getFilePath, with names that lack the "_cache"
     * part.
     */
    @Override
    protected String getBackupFilePath(Context context, CacheQuery request) {
        AppUserMode mode = null;
        if(request instanceof UserModeRequest){
            mode = ((UserModeRequest) request).getMode();
        }
        if(mode == AppUserMode.male){
            return com.elnenor.resource.ResourceUtils.ensureDirPath(ResourceManager.getInstance().fontPath) + "res_filter_male.data";
        }else{
            return com.elnenor.resource.ResourceUtils.ensureDirPath(ResourceManager.getInstance().fontPath) + "res_filter_female.data";
        }
    }

    @Override
    protected Object queryStoreRaw(Context context, CacheQuery request) {
        return null;
    }

    /** The filters kept on the device for the query (the list saveResList wrote). */
    public ArrayList<FilterRes> loadResList(Context context, CacheQuery request) {
        return getFallbackResult(context, request);
    }

    /** Keeps the list on the device (the cache file) and in memory. */
    public void saveResList(Context context, ArrayList<FilterRes> list) {
        saveToCache(context, list);
    }
}
