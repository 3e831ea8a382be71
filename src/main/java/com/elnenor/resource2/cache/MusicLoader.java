/*
 * Keeps the user's music list in a single cache file under ResourceManager's thumbPath, whatever
 * the user mode, and prunes entries whose audio is gone. saveToCache converts MusicRes to
 * MusicBean, stamps the current time and version 1, and writes JSON. readLocal parses the file
 * back, and toLocalResult rebuilds MusicRes only when the stored version is 1. removeInvalid is a
 * separate step that callers apply to a loaded list, as ResourceInitializer does.
 */
package com.elnenor.resource2.cache;

import android.content.Context;
import android.text.TextUtils;

import app.cache.CacheQuery;

import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.UserModeRequest;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.api.MusicApi;
import com.elnenor.resource2.api.ResourceApi;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.MusicBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.utils.FileUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class MusicLoader extends AbstractResourceCache<MusicRes, ArrayList<MusicRes>> {
    private static MusicLoader instance;
    private MusicLoader(){

    }
    /**
     * Removes, in place, every non-null entry whose music path is empty, or is neither an asset
     * path nor an existing file, and deletes that entry's save folder first. Null entries stay in
     * the list. Removal goes through the iterator so the loop continues past it. It returns the
     * same list, or null for null.
     */
    public static ArrayList<MusicRes> removeInvalid(ArrayList<MusicRes> list){
        if(list != null){
            for (Iterator<MusicRes> i = list.iterator(); i.hasNext();) {
                MusicRes m = i.next();
                if(m == null) continue;
                boolean remove = false;
                String path = m.getMusicRes();
                if(TextUtils.isEmpty(path)){
                    remove = true;
                }else{
                    // Asset paths are kept without a file check, since they do not name files on
                    // disk.
                    if(!(com.elnenor.resource.ResourceUtils.isAssetPath(path)||new File(path).exists())){
                        remove = true;
                    }
                }
                if(remove){
                    FileUtil.deletePath(m.GetResSaveFolderPath());
                    i.remove();
                }
            }
        }
        return list;
    }
    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized MusicLoader getInstance() {
        if (instance == null) {
            instance = new MusicLoader();
        }
        return instance;
    }

    @Override
    public int count(ArrayList<MusicRes> musicResList) {
        return musicResList != null ? musicResList.size() : 0;
    }

    public ArrayList<MusicRes> emptyList() {
        return new ArrayList<>();
    }

    @Override
    protected ArrayList<MusicRes> fetchRemoteData(Context context, CacheQuery request) {
        return null;
    }

    @Override
    protected ArrayList<MusicRes> toResult(Context context, CacheQuery request, Object data) {
        return null;
    }

    /**
     * The version stamped on the cache file and required when reading it; it is a constant 1.
     */
    protected int getVersionCode3(Context context,CacheQuery request){
        return 1;
    }

    /**
     * The response's data is cast to ListBean and its list converted. A version other than 1, or a
     * value that is not a response, gives an empty list.
     */
    @Override
    protected ArrayList<MusicRes> toLocalResult(Context context, CacheQuery request, Object data) {
        if(data instanceof ResourceResponse) {
            ResourceResponse localResponse = (ResourceResponse)data;
            if(localResponse.getVersionCode() == getVersionCode3(context, request)) {
                return MusicApi.toMusicRes(((ListBean) localResponse.getData()).getList(), 2, null);
            }
        }
        return emptyList();
    }

    @Override
    protected void mergeResults(ArrayList<MusicRes> originResult, ArrayList<MusicRes> remoteResult) {

    }

    @Override
    protected void saveToCache(Context context, ArrayList<MusicRes> finalResult) {
        ResourceResponse response = new ResourceResponse();
        ListBean data = new ListBean();
        data.setList(MusicApi.toMusicBeans(finalResult));
        response.setData(data);
        response.setCacheTime(getCurrentTimeMillis());
        // The request only carries the current mode. getFilePath here ignores it, so every mode
        // writes the same file.
        UserModeRequest cacheRequest = new UserModeRequest(getUserMode());
        response.setVersionCode(getVersionCode3(context,cacheRequest));
        saveToFile(context, ResourceApi.toJson2(response), cacheRequest);
    }

    /**
     * Bytes from the base read are parsed as ResourceResponse<ListBean<MusicBean>>; anything else
     * becomes null.
     */
    @Override
    protected Object readLocal(Context context, CacheQuery request) {
        Object result = super.readLocal(context, request);
        if(result instanceof byte[]) {
            return ResourceApi.parseResponse((byte[]) result, (new TypeToken<ResourceResponse<ListBean<MusicBean>>>() {
            }).getType());
        }
        return null;
    }

    @Override
    protected String getFilePath(Context context, CacheQuery request) {
        return com.elnenor.resource.ResourceUtils.ensureDirPath(ResourceManager.getInstance().thumbPath) + "res_music_cache.data";
    }

    @Override
    protected String getBackupFilePath(Context context, CacheQuery request) {
        return com.elnenor.resource.ResourceUtils.ensureDirPath(ResourceManager.getInstance().thumbPath) + "res_music.data";
    }

    @Override
    protected Object queryStoreRaw(Context context, CacheQuery request) {
        return null;
    }

    @Override
    protected int getVersionCode(Context context, CacheQuery request) {
        return 1;
    }

    /** Keeps the list on the device (the cache file) and in memory. */
    public void saveResult(Context context, ArrayList<MusicRes> list) {
        saveToCache(context, list);
    }
}
