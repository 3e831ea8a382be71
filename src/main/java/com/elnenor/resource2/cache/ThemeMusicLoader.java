/*
 * Builds the theme music list, in which each theme holds several MusicRes, from built-in asset
 * data named in the app's resource config and from a cache file, then reconciles each theme's
 * tracks with downloaded music. fetchRemoteData reads the asset JSON under the type_music key.
 * queryStoreRaw writes MusicApi.fetchThemeMusic output to the cache before the base read, and
 * queryStore parses those bytes. loadThemeMusicList combines both sources and merges in
 * MusicLoader's local list, so tracks already on the device carry their file paths. saveToCache
 * and mergeResults do nothing.
 */
package com.elnenor.resource2.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.cache.CacheQuery;

import com.elnenor.config.ConfigPaths;
import com.elnenor.config.IResourceConfig;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.ThemeMusicRes;
import com.elnenor.resource2.api.MusicApi;
import com.elnenor.resource2.api.ResourceApi;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.bean.ThemeMusicBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 主题配乐资源
 */
public class ThemeMusicLoader extends AbstractResourceCache<ThemeMusicRes, ArrayList<ThemeMusicRes>> {
    private static ThemeMusicLoader instance;

    private ThemeMusicLoader() {

    }
    /**
     * 按id合并音乐：文件名一致时用right的本地文件更新left，否则用left更新right
     */
    private static void mergeMusic(ArrayList<MusicRes> left,ArrayList<MusicRes> right, boolean removeRight){
        // Nothing happens when either list is null or empty. Tracks are matched by id, comparing
        // left's URL file name with right's local file name. For example, a left URL ending in
        // a.mp3 and a right file a.mp3 copy right's path, URL and type into left, while a right
        // file b.mp3 calls m2.UpdateFrom(m1) instead.
        if(left != null && right != null && !left.isEmpty() && !right.isEmpty()) {
            for (Iterator<MusicRes> ir = right.iterator(); ir.hasNext();) {
                MusicRes m2 = ir.next();
                if(m2 == null)continue;
                Pair<Integer, MusicRes> obj = ResourceUtils.getIndexAndResourceById(left, m2.getId());
                MusicRes m1 = obj.second;
                int index = obj.first;
                if(m1 != null && index >=0){
                    if(m1.getMusicUrlFileName().equals(m2.getMusicResFileName())){
                        m1.setMusicRes(m2.getMusicRes());
                        m1.setMusic_url(m2.getMusic_url());

                        m1.setType(m2.getType());
                        // With removeRight, a matched right track is taken out, so later calls
                        // with the same right list cannot match it again.
                        if(removeRight)ir.remove();
                    }else{
                        m2.UpdateFrom(m1);
                    }
                }

            }
        }
    }
    public static synchronized ThemeMusicLoader getInstance() {
        if (instance == null) {
            instance = new ThemeMusicLoader();
        }

        return instance;
    }

    @Override
    public int count(ArrayList<ThemeMusicRes> themeMusicResList) {
        return themeMusicResList != null ? themeMusicResList.size() : 0;
    }

    public ArrayList<ThemeMusicRes> emptyList() {
        return new ArrayList();
    }

    /**
     * Same as loadThemeMusicList with local false, so the store comes from get2.
     */
    @WorkerThread
    public @NonNull
    ArrayList<ThemeMusicRes> loadThemeMusic(Context context){
        return loadThemeMusicList(context, false);
    }

    /**
     * 获取主题配乐列表
     * @param local 是否获取本地
     */
    @WorkerThread
    public @NonNull
    ArrayList<ThemeMusicRes> loadThemeMusicList(Context context,boolean local){
        // local true reads the store through loadFromStore without the remote flag, and false uses
        // get2. Both calls pass a null request.
        ArrayList<ThemeMusicRes> result = new ArrayList<>();
        ArrayList<ThemeMusicRes> remote = fetchRemote(context,null);
        ArrayList<ThemeMusicRes> store;
        if(local){
            store = loadFromStore(context,null,false);
        }else{
            store = get2(context,null);
        }
        //结果中不应该包含远程下载失败的
        if(store != null && !store.isEmpty()) {
            // When the store has entries, the result is the store list, and remote is trimmed by
            // id using the two id lists. Otherwise the result is the remote list.
            ArrayList<Integer> storeIdList = ResourceUtils.getIdList(store);
            ArrayList<Integer> remoteIdList = ResourceUtils.getIdList(remote);
            ResourceUtils.removeIdsFrom(storeIdList,remoteIdList);
            if(!remoteIdList.isEmpty()){
               ResourceUtils.removeResourcesByIdList(remote, remoteIdList);
            }
            result.addAll(store);
        } else {
            result.addAll(remote);
        }
        //合并主题下的主题音乐
        if(remote != null && !remote.isEmpty()) {
            // Each remote theme's tracks are merged into the result theme with the same id. Remote
            // tracks stay in place because removeRight is false.
            for (ThemeMusicRes r : remote) {
                if(r == null)continue;
                int index = ResourceUtils.indexOfResourceId(result, r.getId());
                if (index >= 0) {
                    ThemeMusicRes r1 = result.get(index);
                    if(r1 == null)continue;
                    mergeMusic(r1.getResArr(),r.getResArr(), false);
                }
            }
        }

        //合并本地的配乐到主题中
        ArrayList<MusicRes> localMusic = new ArrayList(MusicLoader.getInstance().fetchLocal(context, null));
        if(!localMusic.isEmpty()&& !result.isEmpty()){
            for (ThemeMusicRes r : result) {
                if(r == null)continue;
                // removeRight is true, so a local track updates the first theme that matches it
                // and no other.
                mergeMusic(r.getResArr(),localMusic,true);
            }
        }
        return result;
    }

    /**
     * A response is converted only if ResourceApi reports success and its version equals
     * getVersionCode (1); otherwise the result is null.
     */
    @Override
    protected ArrayList<ThemeMusicRes> toResult(Context context, CacheQuery request, Object data) {
        ResourceResponse response = null;
        if(data instanceof ResourceResponse) {
            response = (ResourceResponse)data;
        }
        if (ResourceApi.isSuccess(response) && response.getVersionCode() == getVersionCode(context,request)) {
            return MusicApi.toThemeMusicResList((ListBean)response.getData(),4 );
        }
        return null;
    }

    /**
     * Always a new empty list, whatever data holds.
     */
    @Override
    protected ArrayList<ThemeMusicRes> toLocalResult(Context context, CacheQuery request, Object data) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<ThemeMusicRes> loadFromStore(Context context, CacheQuery request, boolean remote){
        return super.loadFromStore(context, request, remote);
    }

    /**
     * 从配置的本地资源中读取内置的主题配乐
     */
    @Override
    protected ArrayList<ThemeMusicRes> fetchRemoteData(Context context, CacheQuery request) {
        // Without a config or a local-data map, the result is an empty list. Map keys are unique,
        // so at most one entry can be type_music. It needs a non-empty first value as an asset
        // path and a non-empty second value, which goes to the mapper together with 1.
        ArrayList<ThemeMusicRes> assetList = emptyList();
        IResourceConfig config = ConfigPaths.getConfig();
        if(config == null) return assetList;
        HashMap<String, Pair<String, String>> localFilePairs = config.getResourceLocalData();
        if(localFilePairs == null) return assetList;
        Iterator<Map.Entry<String, Pair<String, String>>> it = localFilePairs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Pair<String, String>> en = it.next();

            if (en != null && en.getKey().equals("type_music")) {
                Pair<String, String> pair = en.getValue();
                if (pair != null
                        && !TextUtils.isEmpty(pair.first)
                        && !TextUtils.isEmpty(pair.second)) {
                    String path = pair.first;
                    if (ResourceUtils.isAssetPath(path)) {
                        String content = ResourceUtils.readAssetText(context, path);
                        if (content != null) {
                            List<ThemeMusicBean> beans = ResourceApi.parseJson(content,
                                    new TypeToken<List<ThemeMusicBean>>() {
                                    }.getType());
                            if (beans != null && beans.size() > 0) {
                                // Used only when the JSON yields at least one bean; otherwise the
                                // empty list stands.
                                assetList = MusicApi.toThemeMusicRes(beans, 1, pair.second);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return assetList;
    }

    /**
     * Bytes from the base query are parsed as ResourceResponse<ListBean<ThemeMusicBean>>; anything
     * else becomes null.
     */
    @Override
    protected Object queryStore(Context context, CacheQuery request) {
        Object result = super.queryStore(context, request);
        if(result instanceof byte[]) {
            return ResourceApi.parseResponse((byte[]) result, (new TypeToken<ResourceResponse<ListBean<ThemeMusicBean>>>() {
            }).getType());
        }
        return null;
    }

    /**
     * Without a config it returns null before touching the cache. Otherwise it hands
     * MusicApi.fetchThemeMusic's result to writeCacheData on every call, and only then does the
     * base read.
     */
    @Override
    protected Object queryStoreRaw(Context context, CacheQuery request) {
        IResourceConfig config = ConfigPaths.getConfig();
        if(config == null) {
            return null;
        } else {
            writeCacheData(context, request, MusicApi.fetchThemeMusic(context, config));
            return super.queryStoreRaw(context, request);
        }
    }

    /**
     * In thumbPath, next to MusicLoader's files, under theme-specific names.
     */
    @Override
    protected String getFilePath(Context context, CacheQuery request) {
        return com.elnenor.resource.ResourceUtils.ensureDirPath(ResourceManager.getInstance().thumbPath) + "theme_music_cache.data";
    }

    @Override
    protected String getBackupFilePath(Context context, CacheQuery request) {
        return com.elnenor.resource.ResourceUtils.ensureDirPath(ResourceManager.getInstance().thumbPath) + "theme_music.data";
    }

    @Override
    protected void saveToCache(Context context, ArrayList<ThemeMusicRes> finalResult) {

    }

    /**
     * The version a response must carry for toResult to accept it.
     */
    @Override
    protected int getVersionCode(Context context, CacheQuery request) {
        return 1;
    }

    @Override
    protected void mergeResults(ArrayList<ThemeMusicRes> originResult, ArrayList<ThemeMusicRes> remoteResult) {

    }
}
