/*
 * Loads and saves resource infos through a JSON cache file and keeps the parsed collection in
 * memory. getInfos runs under lock and reads the file when the cache is null or empty. It parses
 * the file with parseResponse and passes the result, or null, to the subclass's loadDefaults,
 * whose return becomes the cache. Subclasses supply the path, the expected version, entry parsing
 * and writing, and the ResList collection operations.
 */
package app.beauty.shape;

import android.content.Context;

import androidx.annotation.Nullable;

import com.elnenor.beauty.data.BaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseResCache<ResInfoType extends BaseInfo, ResInfoArrType> implements ResList<ResInfoType, ResInfoArrType> {

    protected ResInfoArrType cachedInfos;
    /**
     * Guards the reload in getInfos and the write in saveInfos so the two never overlap.
     */
    public final Object lock = new Object();
    /**
     * Set from the file's version key on each parse and left unchanged when the key is absent, so
     * it stays at 1 until a file supplies one.
     */
    public int version = 1;

    public static <T extends BaseInfo>T findById(ArrayList<T> infos, int id){
        if(infos != null){
            for (T info : infos){
                if(info != null && info.id == id){
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Hook for subclasses to drop parsed entries; the base keeps all of them.
     */
    public boolean accept(ResInfoType info){
        return true;
    }

    protected ResInfoArrType parseResponse(Context context, Object o){
        ResInfoArrType list = null;
        if(o != null){
            try {
                JSONObject json = new JSONObject(new String((byte[])o));
                if(json.length() > 0){
                    if(json.has("version")) {
                        version = json.getInt("version");
                    }
                    // Entries are read only when the file's version equals getVersion; a file
                    // stamped 2, read by a subclass returning 3, yields null.
                    if(getVersion() == version){
                        if(json.has("data")){
                            JSONArray data_list = json.getJSONArray("data");
                            if(data_list != null){
                                Object obj;
                                ResInfoType info;
                                final int n = data_list.length();
                                for(int i = 0; i < n; ++i){
                                    obj = data_list.get(i);
                                    if(obj instanceof JSONObject){
                                        info = parseInfo((JSONObject) obj, true);
                                        if(info != null && accept(info)){
                                            // Created lazily, so a file with no accepted entries
                                            // returns null rather than an empty collection.
                                            if (list == null) {
                                                list = createEmpty();
                                            }
                                            addInfo(list, info);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // Entries added before a failure are still returned.
                e.printStackTrace();
            }
        }
        return list;
    }

    protected abstract ResInfoArrType loadDefaults(Context context, @Nullable ResInfoArrType infos);

    protected abstract int getVersion();

    protected abstract ResInfoType parseInfo(JSONObject json, boolean config);

    protected abstract String getCacheFilePath(Context context);

    protected abstract boolean saveToFile(Context context, ResInfoArrType array);

    /**
     * read infos from cached file
     * @return null if the file can't be read or holds no valid infos
     */
    protected ResInfoArrType loadFromFile(Context context){
        byte[] o = cn.garmevio.tianutils.FileUtils2.readFile(getCacheFilePath(context));
        if(o == null){
            return null;
        }
        ResInfoArrType array = parseResponse(context, o);
        if(array == null){
            return null;
        }
        return array;
    }

    public ResInfoArrType getInfos(Context context){
        synchronized (lock) {
            // An empty cache reloads just like a null one.
            if(cachedInfos == null || size(cachedInfos) == 0){
                cachedInfos = loadDefaults(context, loadFromFile(context));
            }
        }
        return cachedInfos;
    }

    public boolean saveInfos(Context context, ResInfoArrType array){
        boolean ok;
        synchronized (lock) {
            // Only the file is written; cachedInfos keeps its current contents.
            ok = saveToFile(context, array);
        }
        return ok;
    }

}
