/*
 * Decides whether the sticker red-dot entries have changed and, if they have, raises a preference
 * flag and rewrites a JSON file under the material folder. load() starts two asynchronous reads
 * through the ResourceCache base. The result given to the getWithCallback callback becomes
 * redDots, and the one from fetchRemoteAsync becomes cachedRedDots; each sets its own slot in
 * loadedFlags. Whichever callback arrives second lets notifyIfChanged compare the two lists by id
 * and timestamp. toResult parses a server-style response holding data.ret_data.list, while
 * fetchRemoteData and saveToFile read and write the saved file in the form
 * {"data":[{id,timestamp,tips}]}.
 */
package com.elnenor.resource;

import android.content.Context;

import app.cache.CacheQuery;
import app.cache.ResourceCache;
import app.cache.ResultCallback;
import app.callback.Callback2;
import app.prefs.PrefsStore;

import com.elnenor.framework.MyApplication;
import com.elnenor.resource.local.LocalResourceLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贴纸红点加载器
 */
public class FilterRedDotManager extends ResourceCache<FilterRedDotRes, ArrayList<FilterRedDotRes>> {
    /**
     * Created lazily by getInstance; this one manager holds all red-dot state between loads.
     */
    private static FilterRedDotManager instance;
    /**
     * Newest list, from the getWithCallback callback; it is the side that is compared and the one
     * saveToFile writes.
     */
    private ArrayList<FilterRedDotRes> redDots;
    /**
     * List from the fetchRemoteAsync callback, the baseline that redDots is compared against.
     */
    private ArrayList<FilterRedDotRes> cachedRedDots;
    /**
     * Index 0 is raised when redDots arrives and index 1 when cachedRedDots arrives; load clears
     * both so that a comparison waits for both results of the same load.
     */
    private AtomicBoolean[] loadedFlags = new AtomicBoolean[2];
    private String filePath;
    /**
     * Held weakly so the singleton does not keep the caller's Context alive; a cleared reference
     * makes notifyIfChanged skip both the flag and the file write.
     */
    private WeakReference<Context> contextRef;

    /**
     * Creates both flags before any callback can touch them, and builds the file path from
     * ResourceManager.materialPath; ResourceManager.getInstance initializes that manager if
     * needed.
     */
    private FilterRedDotManager() {
        loadedFlags[0] = new AtomicBoolean(false);
        loadedFlags[1] = new AtomicBoolean(false);
        ResourceManager resourceManager = ResourceManager.getInstance();
        filePath = resourceManager.materialPath + "/sticker_red_dot.xxxx";
        resetTimestamp();
    }

    /**
     * Does nothing until both flags are set, so the first callback of a load returns at once. It
     * is synchronized so two callbacks on different threads cannot both pass the check together.
     * On a change it stores "1" under camera_has_new_filter, commits prefs with the application
     * context, then saves redDots so the next load compares against it.
     */
    private synchronized void notifyIfChanged() {
        if (loadedFlags[0].get() && loadedFlags[1].get()) {
            boolean changed = hasChanged();
            if (changed) {
                Context context = contextRef.get();
                if (context != null) {
                    PrefsStore.putString(context, "camera_has_new_filter", "1");
                    PrefsStore.getInstance().commit(MyApplication.getApp());
                    saveToFile(context, redDots);
                }
            }
        }
    }

    /**
     * A null redDots reports no change, a null baseline reports a change, and a different size is
     * a change. Example: fresh [{id 5, ts 10}] against cached [{id 5, ts 9}] returns true;
     * identical id and timestamp pairs in any order return false.
     */
    private boolean hasChanged() {
        if (redDots == null) {
            return false;
        }
        if (cachedRedDots == null) {
            return true;
        }
        if (redDots.size() != cachedRedDots.size()) {
            return true;
        }
        int size = redDots.size();
        for (int i = 0; i < size; i++) {
            boolean exists = false;
            for (int j = 0; j < size; j++) {
                // Only the first cached entry with the same id is looked at; a matching id with a
                // different timestamp is a change, and an id absent from the baseline is one too.
                if (cachedRedDots.get(j).m_id == redDots.get(i).m_id) {
                    exists = true;
                    if (cachedRedDots.get(j).m_timestamp != redDots.get(i).m_timestamp) {
                        return true;
                    }
                    break;
                }
            }
            if (!exists) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns each array element into a FilterRedDotRes, with a missing timestamp read as 0 and
     * missing tips as empty text; a null array gives an empty list, never null.
     */
    private ArrayList<FilterRedDotRes> parseRedDots(JSONArray jsonArray) {
        ArrayList<FilterRedDotRes> list = new ArrayList<>();
        if (jsonArray == null) {
            return list;
        }
        int arrSize = jsonArray.length();
        for (int i = 0; i < arrSize; i++) {
            Object obj;
            FilterRedDotRes res = null;
            try {
                obj = jsonArray.get(i);
                res = new FilterRedDotRes();
                // res already exists here, so an element that is not a JSONObject still adds an
                // entry with default fields.
                if (obj != null && obj instanceof JSONObject) {
                    // Without an id key, m_id keeps the default that FilterRedDotRes gives it.
                    if (((JSONObject) obj).has("id")) {
                        res.m_id = ((JSONObject) obj).getInt("id");
                    }
                    if (((JSONObject) obj).has("timestamp")) {
                        res.m_timestamp = ((JSONObject) obj).getLong("timestamp");
                    } else {
                        res.m_timestamp = 0;
                    }
                    if (((JSONObject) obj).has("tips")) {
                        res.m_tips = ((JSONObject) obj).getString("tips");
                    } else {
                        res.m_tips = "";
                    }
                }
            } catch (JSONException e) {
                // An element that fails to parse is dropped, and the loop goes on with the next
                // one.
                res = null;
                e.printStackTrace();
            }
            if (res != null) {
                list.add(res);
            }
        }
        return list;
    }

    private boolean fileExists(String path) {
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * Walks data, then ret_data, then list, and requires ret_code 0 on the way; a missing key,
     * another ret_code or any exception yields null, which parseRedDots turns into an empty list.
     */
    private JSONArray extractRedDotArray(JSONObject json) {
        JSONArray redArray = null;
        try {
            if (json != null && json.has("data")) {
                json = json.getJSONObject("data");
                if (json.has("ret_code") && json.getInt("ret_code") == 0 && json.has("ret_data")) {
                    json = json.getJSONObject("ret_data");
                    if (json != null && json.has("list")) {
                        redArray = json.getJSONArray("list");
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return redArray;
    }

    public static FilterRedDotManager getInstance() {
        if (instance == null) {
            instance = new FilterRedDotManager();
        }
        return instance;
    }

    /**
     * The list is stored before the flag is raised, so a thread that reads the flag as true also
     * finds the list in place.
     */
    private void setRedDots(ArrayList<FilterRedDotRes> list) {
        redDots = list;
        loadedFlags[0].set(true);
    }

    private void setCachedRedDots(ArrayList<FilterRedDotRes> list) {
        cachedRedDots = list;
        loadedFlags[1].set(true);
    }

    @Override
    protected int getLocalCode() {
        return 0;
    }

    @Override
    protected int getRemoteCode() {
        return 0;
    }

    @Override
    protected int getRefreshCode() {
        return 0;
    }

    @Override
    protected ArrayList<FilterRedDotRes> toResult(Context context, CacheQuery query, Object raw) {
        JSONArray redArray;
        if (raw != null) {
            try {
                JSONObject object = new JSONObject(new String((byte[]) raw));
                redArray = extractRedDotArray(object);
                return parseRedDots(redArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected ArrayList<FilterRedDotRes> toLocalResult(Context context, CacheQuery query, Object raw) {
        return null;
    }

    @Override
    protected Object queryStore(Context context, CacheQuery query) {
        return null;
    }

    @Override
    protected Object requestRaw(Context context, CacheQuery query) {
        return null;
    }

    @Override
    protected ArrayList<FilterRedDotRes> fetchRemoteData(Context context, CacheQuery query) {
        ArrayList<FilterRedDotRes> list = null;
        if (fileExists(filePath)) {
            try {
                FileInputStream inputStream = new FileInputStream(filePath);
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                byte[] bytes = new byte[2014];
                int b = 0;
                while (b != -1) {
                    try {
                        b = inputStream.read(bytes);
                        if (b != -1) {
                            sb.write(bytes, 0, b);
                        }
                    } catch (IOException e) {
                        b = -1;
                        e.printStackTrace();
                    }
                }
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject json = new JSONObject(sb.toString());
                    if (json.has("data")) {
                        list = parseRedDots(json.getJSONArray("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    protected Object queryStoreRaw(Context context, CacheQuery query) {
        LocalResourceLoader.prepare(context);
        return LocalResourceLoader.loadResources(context, 1, new int[]{-1, -2});
    }

    @Override
    protected void saveToFile(Context context, ArrayList<FilterRedDotRes> data) {
        if (redDots != null) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fileOutputStream = null;
            try {
                JSONObject json = new JSONObject();
                JSONArray arr = new JSONArray();
                int size = redDots.size();
                for (int i = 0; i < size; i++) {
                    JSONObject item = new JSONObject();
                    item.put("id", redDots.get(i).m_id);
                    item.put("timestamp", redDots.get(i).m_timestamp);
                    item.put("tips", redDots.get(i).m_tips);
                    arr.put(item);
                }
                json.put("data", arr);
                fileOutputStream = new FileOutputStream(this.filePath);
                // getBytes uses the platform default charset; toResult and fetchRemoteData also
                // decode with the default.
                fileOutputStream.write(json.toString().getBytes());
                fileOutputStream.flush();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void writeStoreData(Context context, CacheQuery query, Object data) {

    }

    /**
     * Replaces the held Context and clears both flags before starting the two reads, so a
     * comparison happens only after both new results have come in. A callback may deliver a null
     * list, and a null redDots then counts as no change.
     */
    public void load(Context context) {
        contextRef = new WeakReference<>(context);
        loadedFlags[0].set(false);
        loadedFlags[1].set(false);
        getWithCallback(context, null, new ResultCallback<>(new Callback2<ArrayList<FilterRedDotRes>>() {
            @Override
            public void onResult(ArrayList<FilterRedDotRes> filterRedDotRes) {
                setRedDots(filterRedDotRes);
                notifyIfChanged();
            }
        }));
        fetchRemoteAsync(context, null, new ResultCallback<>(new Callback2<ArrayList<FilterRedDotRes>>() {
            @Override
            public void onResult(ArrayList<FilterRedDotRes> filterRedDotRes) {
                setCachedRedDots(filterRedDotRes);
                notifyIfChanged();
            }
        }));
    }
}
