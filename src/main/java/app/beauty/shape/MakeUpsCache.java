/*
 * Persists makeup settings (lip, eyebrow, blusher and a list of shadows) as version-3 JSON in one
 * cache file, on top of the base cache's load path. parseInfo turns each data object into a
 * MakeUpsInfo by storing one args object per part under a numeric key. saveToFile writes those
 * same keys back, so the two methods must change together. loadDefaults uses a preference entry
 * and the parse result to decide whether to discard the file, fall back to a one-entry default
 * list and clear the stored shadow id.
 */
package app.beauty.shape;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import app.prefs.PrefsStore;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.beauty.data.BeautyDataFactory;
import com.elnenor.beauty.data.BeautyUtils;
import com.elnenor.beauty.data.MakeUpsInfo;
import com.elnenor.beauty.data.base.MakeUpsArgs;
import com.elnenor.beauty.data.base.ShapeArgsBase;
import com.elnenor.camera.beautyShape.ShapeSPConfig;
import com.elnenor.resource.ResourceManager;
import com.elnenor.utils.FileUtil;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MakeUpsCache extends BaseResCache<MakeUpsInfo, ArrayList<MakeUpsInfo>>{

    private MakeUpsCache(){}

    public static MakeUpsCache instance;

    /**
     * Lazily creates the single shared cache; synchronized so concurrent first calls build only
     * one instance.
     */
    public static synchronized MakeUpsCache getInstance(){
        if(instance == null){
            instance = new MakeUpsCache();
        }
        return instance;
    }

    private String filePath;

    @Override
    protected String getCacheFilePath(Context context) {
        // Computed on first use and reused afterwards, so a later change to the resource manager's
        // path is not seen by this instance.
        if(filePath == null){
            filePath = ResourceManager.getInstance().musicPath + "/makeups_data.xxxx";
        }
        return filePath;
    }

    @Override
    protected ArrayList<MakeUpsInfo> loadDefaults(Context context, @Nullable ArrayList<MakeUpsInfo> infos) {
        // A missing resource_makeups_version preference marks a first run; the preference is then
        // rewritten with the current app version code as a string, so the next call sees it as
        // present.
        boolean firstBoot = PrefsStore.isAbsent(context, "resource_makeups_version");
        PrefsStore.getInt(context, "resource_makeups_version");
        PrefsStore.putString(context, "resource_makeups_version", String.valueOf(FileUtils2.getVersionCode(context)));
        if (firstBoot) {
            // On a first run the cache file is deleted and anything already parsed from it is
            // dropped, since getInfos read the file before calling here.
            FileUtil.deletePath(getCacheFilePath(context));
            infos = null;
        }
        boolean empty = false;
        // A null list, from a missing, outdated or entry-less file, is replaced by the one-entry
        // default list.
        if (infos == null) {
            infos = createDefaultList(context);
            empty = true;
        }

        // The stored shadow id is cleared whenever defaults are used, on a first run, or when the
        // version last parsed differs from 3.
        if(firstBoot || empty || this.version != getVersion()){
            ShapeSPConfig.getInstance(context).clearMakeupShadowId();
        }

        return infos;
    }

    /**
     * Builds a new list on each call, holding one MakeUpsInfo whose data comes from the factory
     * defaults.
     */
    public ArrayList<MakeUpsInfo> createDefaultList(Context context) {
        ArrayList<MakeUpsInfo> list = createEmpty();
        MakeUpsInfo info = new MakeUpsInfo();
        info.setData(BeautyDataFactory.createMakeUpsData());
        list.add(info);
        return list;
    }

    /**
     * Returns the shared cached list from getInfos, loading it on first use.
     */
    public ArrayList<MakeUpsInfo> getMakeUps(Context context, UserModeHolder userModeHolder){
        return getInfos(context);
    }

    @Override
    public int size(ArrayList<MakeUpsInfo> makeUpsInfos) {
        return makeUpsInfos == null ? 0 : makeUpsInfos.size();
    }

    @Override
    public ArrayList<MakeUpsInfo> createEmpty() {
        return new ArrayList<>();
    }

    /**
     * <pre>
     * make ups
     *          makeups_lip
     *              lip_alpha
     *              lip_res_type_index
     *
     *          makeups_eyebrow
     *              eyebrow_alpha
     *              eyebrow_color_type
     *              eyebrow_color_index
     *
     *          makeups_blusher
     *              blusher_alpha
     *              blusher_color_type_index
     *
     *          makeups_shadows
     *              shadow_id
     *              shadow_alpha
     *              shadow_type
     * </pre>
     * @param json the data
     * @param config
     * @return
     */
    @Override
    protected MakeUpsInfo parseInfo(JSONObject json, boolean config) {
        // info is created before any key is read, so an object with none of the makeup keys still
        // yields a MakeUpsInfo with only its default data, and an exception midway returns the
        // parts read so far.
        MakeUpsInfo info = null;

        if (json != null) {
            try {
                info = new MakeUpsInfo();

                JSONObject makeup_json;

                //****lip
                if (json.has("makeups_lip")) {
                    makeup_json = json.getJSONObject("makeups_lip");
                    if (makeup_json != null) {

                        // Each part is stored under the same number passed to its args
                        // constructor: 26 for lip here, 28 for eyebrow and 27 for blusher,
                        // matching the keys saveToFile reads.
                        MakeUpsArgs.MakeUpLipArgs lipArgs = new MakeUpsArgs.MakeUpLipArgs(26);

                        // Missing fields leave the args' own defaults in place; alpha is read as a
                        // double and narrowed to float.
                        if (makeup_json.has("lip_alpha")) {
                            lipArgs.setStrength((float) makeup_json.getDouble("lip_alpha"));
                        }

                        if(makeup_json.has("lip_res_type_index")){
                            lipArgs.setMakeUpsTypeIndex(makeup_json.getInt("lip_res_type_index"));
                        }

                        info.getData().setArgs(26, lipArgs);
                    }
                }

                //****eyebrow
                if (json.has("makeups_eyebrow")) {
                    makeup_json = json.getJSONObject("makeups_eyebrow");
                    if(makeup_json != null) {

                        MakeUpsArgs.MakeUpEyeBrowArgs eyeBrowArgs = new MakeUpsArgs.MakeUpEyeBrowArgs(28);

                        if (makeup_json.has("eyebrow_alpha")) {
                            eyeBrowArgs.setStrength((float) makeup_json.getDouble("eyebrow_alpha"));
                        }

                        if(makeup_json.has("eyebrow_color_type")){
                            eyeBrowArgs.setEyeBrowColorType(makeup_json.getInt("eyebrow_color_type"));
                        }

                        if(makeup_json.has("eyebrow_color_index")){
                            eyeBrowArgs.setMakeUpsTypeIndex(makeup_json.getInt("eyebrow_color_index"));
                        }


                        info.getData().setArgs(28, eyeBrowArgs);
                    }
                }

                //****blusher
                if (json.has("makeups_blusher")) {
                    makeup_json = json.getJSONObject("makeups_blusher");
                    if(makeup_json != null) {

                        MakeUpsArgs.MakeUpBlusherArgs blusherArgs = new MakeUpsArgs.MakeUpBlusherArgs(27);

                        if (makeup_json.has("blusher_alpha")) {
                            blusherArgs.setStrength((float) makeup_json.getDouble("blusher_alpha"));
                        }

                        if(makeup_json.has("blusher_color_type_index")){
                            blusherArgs.setMakeUpsTypeIndex(makeup_json.getInt("blusher_color_type_index"));
                        }

                        info.getData().setArgs(27, blusherArgs);
                    }
                }

                //****shadow
                if (json.has("makeups_shadows")) {
                    JSONArray json_list = json.getJSONArray("makeups_shadows");
                    if(json_list != null){

                        int shadows_index;
                        JSONObject temp_json;
                        // Each shadow entry becomes its own args object, stored under the shape
                        // type that BeautyUtils.mapToSubType derives from its shadow_id.
                        for(int i = 0, n = json_list.length(); i<n; ++i){


                            temp_json = json_list.getJSONObject(i);
                            if (temp_json != null) {
                                // An entry without shadow_id, or with an explicit -1, is skipped
                                // entirely, including its alpha and type.
                                shadows_index = temp_json.has("shadow_id") ? temp_json.getInt("shadow_id") : -1;
                                if (shadows_index != -1) {
                                    MakeUpsArgs.MakeUpShadowArgs shadowArgs = new MakeUpsArgs.MakeUpShadowArgs(BeautyUtils.mapToSubType(shadows_index));

                                    shadowArgs.setShadowId(shadows_index);

                                    if (temp_json.has("shadow_alpha")) {
                                        shadowArgs.setStrength((float) temp_json.getDouble("shadow_alpha"));
                                    }

                                    if (temp_json.has("shadow_type")) {
                                        shadowArgs.setShadowType(temp_json.getInt("shadow_type"));
                                    }

                                    // The resource comes from the shadow id rather than the JSON,
                                    // so only id, alpha and type need persisting.
                                    shadowArgs.setShadowRes(BeautyDataFactory.getShadowResource(shadowArgs.getShadowId()));

                                    info.getData().setArgs(shadowArgs.getShapeType(), shadowArgs);
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t){
                t.printStackTrace();
            }
        }
        return info;
    }

    @Override
    public boolean addInfo(ArrayList<MakeUpsInfo> makeUpsInfos, MakeUpsInfo makeUpsInfo) {
        // Refuses a null list and otherwise appends, duplicates included.
        return makeUpsInfos != null && makeUpsInfos.add(makeUpsInfo);
    }

    @Override
    protected boolean saveToFile(Context context, ArrayList<MakeUpsInfo> array) {
        boolean saveOk = false;
        FileOutputStream out = null;
        try {
            JSONObject out_json = new JSONObject();

            // The version written is getVersion(), which parseResponse compares on load; raising
            // getVersion makes every older file load as null.
            out_json.put("version", getVersion());

            JSONArray data_json = new JSONArray();

            // A null array still writes a file with an empty data array, which later parses to
            // null and so falls back to defaults.
            if (array != null) {

                JSONObject fun_json;

                for (MakeUpsInfo info : array) {
                    // Null entries are skipped, so the file can hold fewer objects than the list.
                    if(info == null){
                        continue;
                    }

                    fun_json = new JSONObject();

                    MakeUpsArgs.MakeUpArgs absMakeUpsArgs;
                    //****lip
                    absMakeUpsArgs = info.getData().getArgs(26);
                    if (absMakeUpsArgs != null) {
                        JSONObject eye_json = new JSONObject();

                        eye_json.put("lip_alpha", absMakeUpsArgs.getStrength());
                        eye_json.put("lip_res_type_index", absMakeUpsArgs.getMakeUpsTypeIndex());

                        fun_json.put("makeups_lip", eye_json);
                    }

                    //****eyebrow
                    absMakeUpsArgs = info.getData().getArgs(28);

                    // Eyebrow needs its concrete type to read the colour type, hence instanceof
                    // here, while lip and blusher use only the common strength and index.
                    if (absMakeUpsArgs instanceof MakeUpsArgs.MakeUpEyeBrowArgs) {
                        JSONObject mouth_json = new JSONObject();

                        mouth_json.put("eyebrow_alpha", absMakeUpsArgs.getStrength());
                        mouth_json.put("eyebrow_color_type", ((MakeUpsArgs.MakeUpEyeBrowArgs)absMakeUpsArgs).getEyeBrowColorType());
                        mouth_json.put("eyebrow_color_index", absMakeUpsArgs.getMakeUpsTypeIndex());

                        fun_json.put("makeups_eyebrow", mouth_json);
                    }

                    //****blusher
                    absMakeUpsArgs = info.getData().getArgs(27);

                    if (absMakeUpsArgs != null) {
                        JSONObject nose_json = new JSONObject();

                        nose_json.put("blusher_alpha", absMakeUpsArgs.getStrength());
                        nose_json.put("blusher_color_type_index", absMakeUpsArgs.getMakeUpsTypeIndex());

                        fun_json.put("makeups_blusher", nose_json);
                    }

                    //****shadow
                    SparseArray<MakeUpsArgs.MakeUpArgs> shadow_map = info.getData().getData();

                    // Shadows are found by scanning every entry in the data map rather than by
                    // key; the array is written whenever the map is non-empty, even when no shadow
                    // qualifies, and an empty array parses back as no shadows.
                    if (shadow_map != null && shadow_map.size() > 0) {
                        final int size = shadow_map.size();
                        JSONArray shadow_json_list = new JSONArray();
                        ShapeArgsBase shapeArgsBase;
                        JSONObject shadow_json;
                        int type;
                        for(int i = 0; i<size; ++i){
                            shapeArgsBase = shadow_map.valueAt(i);
                            if(shapeArgsBase instanceof MakeUpsArgs.MakeUpShadowArgs){

                                type = shapeArgsBase.getShapeType();
                                // Only shadow args whose shape type is 30 to 35 are written; a
                                // shadow stored under any other type is left out of the file.
                                if(type == 30
                                        || type == 31
                                        || type == 32
                                        || type == 33
                                        || type == 34
                                        || type == 35) {
                                    shadow_json = new JSONObject();

                                    shadow_json.put("shadow_alpha", shapeArgsBase.getStrength());
                                    shadow_json.put("shadow_type", ((MakeUpsArgs.MakeUpShadowArgs)shapeArgsBase).getShadowType());
                                    shadow_json.put("shadow_id", ((MakeUpsArgs.MakeUpShadowArgs)shapeArgsBase).getShadowId());

                                    shadow_json_list.put(shadow_json);
                                }
                            }
                        }

                        fun_json.put("makeups_shadows", shadow_json_list);
                    }
                    data_json.put(fun_json);
                }
            }

            out_json.put("data", data_json);
            // Opening the stream truncates any earlier file, so a failure after this point can
            // leave a partial file while returning false.
            out = new FileOutputStream(getCacheFilePath(context));
            out.write(out_json.toString().getBytes());
            out.flush();
            // true is set only after write and flush both succeed; close errors are logged but
            // don't change the result.
            saveOk = true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if(out != null){
                try {
                    out.close();
                } catch (Throwable e2){
                    e2.printStackTrace();
                }
            }
        }
        return saveOk;
    }

    @Override
    protected int getVersion() {
        // Must match the version key in saved files; parseResponse and loadDefaults both compare
        // against it.
        return 3;
    }

}
