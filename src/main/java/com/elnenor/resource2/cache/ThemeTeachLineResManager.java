/*
 * Supplies theme-grouped teach line resources for a male or female user mode on top of
 * AbstractResourceCache, as a single shared instance. getThemeRes tries the cache first and falls
 * back to fetchRemote. fetchRemoteData reads a bundled asset JSON named in the config's local data
 * map rather than calling a server. Stored and default answers are parsed into a ResourceResponse,
 * and toResult converts one only when it succeeded and its version matches. A separate id list is
 * loaded once from a versioned JSON file under the sticker path, and queryResArr clears the new
 * flag on every theme whose id is in that list.
 */
package com.elnenor.resource2.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.cache.CacheQuery;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.config.ConfigPaths;
import com.elnenor.config.IResourceConfig;
import com.elnenor.framework.MyApplication;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource.UserModeRequest;
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.resource2.ThemeTeachLineRes;
import com.elnenor.resource2.api.ResourceApi;
import com.elnenor.resource2.api.TeachLineApi;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.bean.ThemeTeachLineBean;
import com.elnenor.setting.AppUserMode;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThemeTeachLineResManager extends AbstractResourceCache<ThemeTeachLineRes, ArrayList<ThemeTeachLineRes>> {

    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls still produce one
     * instance.
     */
    private static ThemeTeachLineResManager instance;

    public static synchronized ThemeTeachLineResManager getInstance() {
        if (instance == null) {
            instance = new ThemeTeachLineResManager();
        }
        return instance;
    }

    private ThemeTeachLineResManager() {}

    /**
     * Kept in insertion order with no duplicates; getNewResIds hands out this same list, so
     * callers mutate shared state.
     */
    protected ArrayList<Integer> newResIds = new ArrayList<>();
    /**
     * Flipped once by getNewResIds so the file is read only on the first access.
     */
    protected AtomicBoolean newResIdsLoaded = new AtomicBoolean(false);

    /**
     * Removing before adding moves an existing id to the end, e.g. [3, 5, 7] plus 5 gives [3, 7,
     * 5]; with save false the change stays in memory until saveNewResIds is called.
     */
    public synchronized void addNewResId(Context context, int resId, boolean save) {
        ArrayList<Integer> temp = getNewResIds();
        ResourceUtils.removeId(temp, resId);
        temp.add(resId);
        if (save) {
            saveNewResIds(context, temp);
        }
    }

    @NonNull
    @WorkerThread
    public ArrayList<ThemeTeachLineRes> getThemeRes(Context context, @NonNull AppUserMode userMode) {
        UserModeRequest request = new UserModeRequest(userMode);
        ArrayList<ThemeTeachLineRes> resList = new ArrayList<>();
        ArrayList<ThemeTeachLineRes> temp = getCached(context, request);
        // An empty cached list counts as a miss, so fetchRemote is tried as well.
        if (temp != null && !temp.isEmpty()) {
            resList.addAll(temp);
        } else {
            temp = fetchRemote(context, request);
            if (temp != null) {
                resList.addAll(temp);
            }
        }
        // Never null; the list is new on each call, but its elements are the cached objects
        // themselves.
        return resList;
    }

    public synchronized ArrayList<Integer> getNewResIds() {
        // After the first call the in-memory list is returned even if the file changes later.
        if (newResIdsLoaded.compareAndSet(false, true)) {
            loadNewResIds(newResIds);
        }
        return newResIds;
    }

    protected String getNewResIdsPath(Context context) {
        // Lives in the same directory as the male and female cache files.
        return ResourceUtils.ensureDirPath(ResourceManager.getInstance().stickerPath) + "theme_teach_line_new_res_id_arr.data";
    }

    @Override
    public int size(ArrayList<ThemeTeachLineRes> resArr) {
        return resArr != null ? resArr.size() : 0;
    }

    @Nullable
    public TeachLineRes findById(Context context, int id) {
        // Searches every theme for the current user mode and returns the first item with the id,
        // or null; this may load or fetch, so it belongs off the main thread.
        ArrayList<ThemeTeachLineRes> resList = getThemeRes(context, getUserMode());
        if (!resList.isEmpty()) {
            for (ThemeTeachLineRes themeRes : resList) {
                if (themeRes != null && themeRes.getResArr() != null && !themeRes.getResArr().isEmpty()) {
                    for (TeachLineRes item : themeRes.getResArr()) {
                        if (item != null && item.getId() == id) {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected Object readLocal(Context context, CacheQuery query) {
        return null;
    }

    @Override
    protected ArrayList<ThemeTeachLineRes> toLocalResult(Context context, CacheQuery query, Object raw) {
        return null;
    }

    @Override
    protected void onMerged(ArrayList<ThemeTeachLineRes> local, ArrayList<ThemeTeachLineRes> remote) {
    }

    @Override
    protected void onSaved(Context context, ArrayList<ThemeTeachLineRes> resArr) {
    }

    protected void loadNewResIds(ArrayList<Integer> newResIds) {
        // Uses the application context, not a caller's, since no context is passed in.
        ArrayList<Integer> temp = readNewResIds(MyApplication.getApp());
        if (newResIds != null) {
            newResIds.addAll(temp);
        }
    }

    public ArrayList<ThemeTeachLineRes> emptyList() {
        return new ArrayList<>();
    }

    @NonNull
    protected ArrayList<Integer> readNewResIds(Context context) {
        // Stays empty when the path is empty, the file does not parse, it has no data, or its
        // version differs.
        ArrayList<Integer> arr = new ArrayList<>();
        String path = getNewResIdsPath(context);
        if (!TextUtils.isEmpty(path)) {
            // The do/while(false) lets break jump straight to the return.
            do {
                ResourceResponse<ArrayList<Integer>> response = ResourceApi.parseResponse(
                        FileUtils2.readFile(path),
                        new TypeToken<ResourceResponse<ArrayList<Integer>>>() {
                        }.getType()
                );
                if (response == null || response.getData() == null) {
                    break;
                }
                // Ids saved under another version code are dropped; a file stamped 0 read while
                // the current code is 1 yields an empty list.
                if (response.getVersionCode() == getVersionCode(context)) {
                    arr.addAll(response.getData());
                }
            } while (false);
        }
        return arr;
    }

    /**
     * Wraps the ids with cache time and version code so readNewResIds can reject stale files.
     */
    public void saveNewResIds(Context context, ArrayList<Integer> newResIds) {
        String path = getNewResIdsPath(context);
        if (!TextUtils.isEmpty(path) && newResIds != null) {
            ResourceResponse<ArrayList<Integer>> response = new ResourceResponse<>();
            response.setCacheTime(getCurrentTimeMillis());
            response.setVersionCode(getVersionCode(context));
            response.setData(newResIds);
            String cache = ResourceApi.toJson2(response);
            // When serialization gives null, nothing is written and the old file stays.
            if (cache == null) {
                return;
            }
            try {
                FileUtils2.writeFile(path, cache.getBytes());
            } catch (Throwable e) {
                // Write failures are only printed, so callers never see them.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getFilePath(Context context, CacheQuery query) {
        String path;
        do {
            // Only male gets its own file; any other mode, or a query without a mode, uses the
            // female file.
            if (query instanceof UserModeRequest
                    && ((UserModeRequest) query).getMode() == AppUserMode.male) {
                path = ResourceUtils.ensureDirPath(ResourceManager.getInstance().stickerPath) + "theme_teach_line_male_cache.data";
                break;
            }
            path = ResourceUtils.ensureDirPath(ResourceManager.getInstance().stickerPath) + "theme_teach_line_female_cache.data";
        } while (false);
        return path;
    }

    @Override
    protected String getBackupFilePath(Context context, CacheQuery query) {
        return null;
    }

    @Override
    protected Object queryStoreRaw(Context context, CacheQuery query) {
        // The superclass yields raw bytes, which are parsed into a ResourceResponse of ListBean;
        // any other value becomes null.
        Object raw = super.queryStoreRaw(context, query);
        if (raw instanceof byte[]) {
            return ResourceApi.parseResponse(
                    (byte[]) raw,
                    new TypeToken<ResourceResponse<ListBean<ThemeTeachLineBean>>>() {
                    }.getType()
            );
        }
        return null;
    }

    @Override
    protected Object readDefaultRaw(Context context, CacheQuery query) {
        IResourceConfig iResourceConfig = ConfigPaths.getConfig();
        if (iResourceConfig == null) {
            return null;
        }
        // Falls back to female when the query carries no mode, matching getFilePath.
        AppUserMode userMode = AppUserMode.female;
        if (query instanceof UserModeRequest) {
            userMode = ((UserModeRequest) query).getMode();
        }
        return TeachLineApi.readDefaultResponse(context, iResourceConfig, userMode);
    }

    protected int getVersionCode(Context context) {
        return 1;
    }

    @Override
    protected int getVersionCode(Context context, CacheQuery query) {
        int code;
        do {
            // both user modes currently share the same version
            if (query instanceof UserModeRequest
                    && ((UserModeRequest) query).getMode() == AppUserMode.male) ;
            code = 1;
        } while (false);
        return code;
    }

    @Override
    protected ArrayList<ThemeTeachLineRes> toResult(Context context, CacheQuery query, Object response) {
        ResourceResponse res;
        if (response instanceof ResourceResponse) {
            res = (ResourceResponse) response;
        } else {
            res = null;
        }
        // A failed response or one whose version is not 1 gives null, so the caller sees no
        // result.
        if (ResourceApi.isSuccess(res) && res.getVersionCode() == getVersionCode(context, query)) {
            AppUserMode userMode = AppUserMode.female;
            if (query instanceof UserModeRequest) {
                userMode = ((UserModeRequest) query).getMode();
            }
            return TeachLineApi.toThemeTeachLineResList((ListBean<ThemeTeachLineBean>) res.getData(), 4, userMode);
        }
        return null;
    }

    /** The bundled lines fetchRemoteData reads come as the list already; a cache or default answer is turned by toResult. */
    @Override
    @SuppressWarnings("unchecked")
    protected ArrayList<ThemeTeachLineRes> parseResult(Context context, CacheQuery query, Object data) {
        return data instanceof ArrayList ? (ArrayList<ThemeTeachLineRes>) data : super.parseResult(context, query, data);
    }

    @Override
    public ArrayList<ThemeTeachLineRes> queryResArr(Context context, CacheQuery query) {
        // Flags are applied after the superclass lookup so every returned list reflects the
        // current id list.
        ArrayList<ThemeTeachLineRes> result = super.queryResArr(context, query);
        applyNewFlags(context, query, false, result);
        return result;
    }

    @Override
    protected synchronized void applyNewFlags(Context context, CacheQuery query, boolean localResult, ArrayList<ThemeTeachLineRes> result) {
        if (result != null) {
            do {
                ArrayList<Integer> newResIds = getNewResIds();
                for (ThemeTeachLineRes da : result) {
                    if (da != null) {
                        // A theme whose id is in the list gets newRes false, e.g. with list [12]
                        // theme 12 is cleared and theme 13 keeps its value.
                        if (ResourceUtils.indexOfId(newResIds, da.getId()) >= 0) {
                            da.setNewRes(false);
                        }
                    }
                }
            } while (false);
        }
    }

    @Override
    protected ArrayList<ThemeTeachLineRes> fetchRemoteData(Context context, CacheQuery query) {
        ArrayList<ThemeTeachLineRes> resArr = emptyList();
        IResourceConfig iResourceConfig = ConfigPaths.getConfig();
        if (iResourceConfig != null) {
            AppUserMode userMode = AppUserMode.female;
            do {
                if (query instanceof UserModeRequest) {
                    userMode = ((UserModeRequest) query).getMode();
                }
                HashMap<String, Pair<String, String>> localData = iResourceConfig.getResourceLocalData();
                if (localData != null) {
                    for (Map.Entry<String, Pair<String, String>> item : localData.entrySet()) {
                        if (item != null && item.getKey().equals(
                                userMode == AppUserMode.female
                                        ? "teach_line_female"
                                        : "teach_line_male"
                        )) {
                            Pair<String, String> data = item.getValue();
                            do {
                                // Both values are needed: the first must be an asset path to read,
                                // and the second is passed on to toThemeTeachLineRes.
                                if (data == null || TextUtils.isEmpty(data.first)
                                        || TextUtils.isEmpty(data.second)) {
                                    break;
                                }
                                if (!ResourceUtils.isAssetPath(data.first)) {
                                    break;
                                }
                                String t = ResourceUtils.readAssetText(context, data.first);
                                if (t == null) {
                                    break;
                                }
                                List<ThemeTeachLineBean> list = (List<ThemeTeachLineBean>) ResourceApi.parseJson(
                                        t,
                                        new TypeToken<List<ThemeTeachLineBean>>() {
                                        }.getType()
                                );
                                if (list != null && list.size() > 0) {
                                    resArr.addAll(TeachLineApi.toThemeTeachLineRes(
                                            list,
                                            1,
                                            data.second,
                                            userMode
                                    ));
                                }
                            } while (false);
                            // Stops at the matching key whether or not its asset parsed, so later
                            // entries are never checked.
                            break;
                        }
                    }
                }
            } while (false);
        }
        // Empty when there is no config, no matching key, or the asset fails to read or parse.
        return resArr;
    }
}
