/*
 * Keeps a cached list of face-shape presets (ShapeInfo) in a JSON file and converts it in both
 * directions through the BaseResCache hooks it overrides. On load, loadDefaults compares the
 * stored app version code with the current one. On first use it deletes the file and rebuilds the
 * two built-in presets; when upgrading into version 18 it appends a preset instead. parseShapeInfo
 * and saveToFile map each ShapeData2 or ShapeDataMale2 field to a flat JSON key, and special face
 * shapes nest through parseSpecialData, specialDataToJson and shapeArgsToJson, which turn numeric
 * type codes into names with the four lookup tables. Male data is recognised by the
 * is_male_mode_data flag when reading and by the ShapeDataMale2 class when writing.
 */
package app.beauty.shape;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.beauty.data.BeautyDataFactory;
import com.elnenor.beauty.data.FaceShapeArgs;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.beauty.data.IShapeDataImpl;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeDataMale2;
import com.elnenor.beauty.data.ShapeInfo;
import com.elnenor.beauty.data.SpecialFace;
import com.elnenor.beauty.data.SpecialFaceHolder;
import com.elnenor.beauty.data.base.MakeUpsArgs;
import com.elnenor.beauty.data.base.ShapeArea;
import com.elnenor.beauty.data.base.ShapeArgs2;
import com.elnenor.beauty.data.base.ShapeArgsBase;
import com.elnenor.beauty.data.base.UIArea;
import com.elnenor.camera.beautyShape.ShapeSPConfig;
import com.elnenor.gl.filter.data.makeup.IMakeUpEyeBrow;
import com.elnenor.gl.filter.data.makeup.IMakeUpShadow;
import com.elnenor.resource.ResourceManager;
import com.elnenor.utils.FileUtil;

import cn.garmevio.tianutils.FileUtils2;
import app.prefs.PrefsStore;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ShapeInfo is the cached item type, and ArrayList<ShapeInfo> is the container type passed to and
 * returned from the overridden hooks below.
 */
public class ShapeSyncManager extends BaseResCache<ShapeInfo, ArrayList<ShapeInfo>> {
    /**
     * Lazily created single instance, set only inside the synchronized getInstance.
     */
    private static ShapeSyncManager sInstance;
    /**
     * Cache file path, built once by getCacheFilePath and reused on every later call.
     */
    private String syncFilePath;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private ShapeSyncManager() {
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each create their own
     * instance.
     */
    public static synchronized ShapeSyncManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShapeSyncManager();
        }
        return sInstance;
    }
    /**
     * Maps a ShapeArgs2 type code to the name stored in JSON, and must stay the exact inverse of
     * parseShapeType: for example, 65 becomes "mandibula" and reads back as 65. Codes not listed
     * become an empty string, which parseShapeType turns into -1 on reading, so the original code
     * is lost.
     */
    @SuppressLint("SwitchIntDef")
    private static String shapeTypeToName (int type) {
        switch (type) {
            case 0 : return "thinFace";
            case 2 : return "shavedface";
            case 5 : return "chin";
            case 7 : return "forehead";
            case 8 : return "cheekbones";
            case 50: return "face_male_circle";
            case 51: return "face_male_angular";
            case 37: return "wholeFace";
            case 65: return "mandibula";
            default: return "";
        }
    }
    /**
     * Inverse of shapeTypeToName. Any unknown or empty name yields -1, which parseSpecialData then
     * uses both as the ShapeArgs2 type and as its setArgs key.
     */
    private static int parseShapeType(String name) {
        switch (name) {
            case "thinFace": return 0;
            case "shavedface": return 2;
            case "chin": return 5;
            case "forehead": return 7;
            case "cheekbones": return 8;
            case "face_male_circle": return 50;
            case "face_male_angular": return 51;
            case "wholeFace": return 37;
            case "mandibula": return 65;
            default: return -1;
        }
    }
    /**
     * Serialises each non-null value of the SparseArray into one JSON object. The array keys are
     * not written, because parseSpecialData re-keys each entry by the type parsed from shape_type.
     * An exception while building one entry is printed and drops only that entry. A null array
     * gives an empty JSONArray.
     */
    private static JSONArray shapeArgsToJson(SparseArray<ShapeArgs2> shapeArgs) {
        JSONArray result = new JSONArray();
        if (shapeArgs != null) {
            int size = shapeArgs.size();
            ShapeArgs2 shapeArg;
            JSONObject jShapeArea;
            JSONObject jUiArea;
            JSONObject jArgs;
            // SparseArray keeps its keys sorted, so index-based iteration emits entries in
            // ascending type-code order.
            for (int i = 0; i < size; i++) {
                shapeArg = shapeArgs.valueAt(i);
                if (shapeArg != null) {
                    try {
                        jArgs = new JSONObject();
                        jArgs.put("shape_type", shapeTypeToName(shapeArg.getShapeType()));
                        jArgs.put("radius", shapeArg.getRadius());
                        jArgs.put("strength", shapeArg.getStrength());

                        // strength_area is always written, as an empty object when the area is
                        // null. parseSpecialData then builds a ShapeArea from its defaults (min 0,
                        // max 100, mid -1) rather than leaving the area unset.
                        jShapeArea = new JSONObject();
                        ShapeArea shapeArea = shapeArg.getArea();
                        if (shapeArea != null) {
                            jShapeArea.put("max", shapeArea.getMax());
                            jShapeArea.put("min", shapeArea.getMin());
                            jShapeArea.put("mid", shapeArea.getMid());
                        }
                        jArgs.put("strength_area", jShapeArea);

                        // The same applies here: an empty special_args_ui_area object reads back
                        // as a UIArea with min 0, max 10, mid -1 and ui_def_mid -1.
                        jUiArea = new JSONObject();
                        if (shapeArg.getUIArea() != null) {
                            UIArea uiArea = shapeArg.getUIArea();
                            if (uiArea != null) {
                                jUiArea.put("max", uiArea.getMax());
                                jUiArea.put("min", uiArea.getMin());
                                jUiArea.put("mid", uiArea.getMid());
                                jUiArea.put("ui_def_mid", uiArea.getUiDefMid());
                            }
                        }
                        jArgs.put("special_args_ui_area", jUiArea);
                        result.put(jArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
    /**
     * Maps special face type codes 39 to 51 to stored names and must mirror parseSpecialFaceType.
     * Codes 50 and 51 share their names with shapeTypeToName, but the two tables fill different
     * keys (special_face_type versus shape_type). Unlisted codes become an empty string.
     */
    @SuppressLint("SwitchIntDef")
    private static String specialFaceTypeToName(int type) {
        switch (type) {
            case 39 : return "face_natural";
            case 40 : return "face_circle";
            case 41 : return "face_slim";
            case 42 : return "face_heart";
            case 43 : return "face_rhombus";
            case 44 : return "face_square";
            case 45 : return "face_male_oval";
            case 46 : return "face_male_heart";
            case 47 : return "face_male_square";
            case 48 : return "face_male_slim";
            case 49 : return "face_male_rhombus";
            case 50 : return "face_male_circle";
            case 51 : return "face_male_angular";
            default: return "";
        }
    }
    /**
     * Inverse of specialFaceTypeToName, with -1 for unknown names. parseSpecialData calls it only
     * for non-empty strings, so an empty stored name leaves the object's type at whatever its
     * constructor set, not -1.
     */
    private static int parseSpecialFaceType(String name) {
        switch (name) {
            case "face_natural"  : return 39;
            case "face_circle"   : return 40;
            case "face_slim"     : return 41;
            case "face_heart"    : return 42;
            case "face_rhombus"  : return 43;
            case "face_square"   : return 44;
            case "face_male_oval"    : return 45;
            case "face_male_heart"   : return 46;
            case "face_male_square"  : return 47;
            case "face_male_slim"    : return 48;
            case "face_male_rhombus" : return 49;
            case "face_male_circle"  : return 50;
            case "face_male_angular" : return 51;
            default: return -1;
        }
    }

    /**
     * Adds presets needed after an app upgrade to an already loaded list and returns that same
     * list, possibly extended. It returns null only when given null, and loadDefaults treats that
     * as the signal to rebuild the defaults.
     */
    private ArrayList<ShapeInfo> appendDefaultShape(Context context, ArrayList<ShapeInfo> list, int lastAppVer, int currAppVer) {
        //检测是否有需要追加的内容
        if (list == null) return list;
        //从旧版本升级到18时追加默认数据
        if (lastAppVer < 18 && currAppVer == 18) {
            // Reached only when upgrading into exactly version code 18 from below it. For example,
            // last 17 and current 18 appends preset 289, while 17 to 19 appends nothing. The
            // appended preset is the same one that createDefaultList adds second.
            ShapeInfo info = new ShapeInfo();
            info.setId(289);
            info.setDefaultData(true);
            info.setData(BeautyDataFactory.createShapeDataMale45Default());
            list.add(info);
            return list;
        }
        return list;
    }

    /**
     * Builds a ShapeInfo from one stored JSON object. Every key is optional, and a missing key
     * leaves its setter uncalled, so the data object keeps its constructor value for that field.
     * Returns null only for a null object. If any getter throws, the exception is printed and the
     * partly filled ShapeInfo is still returned.
     */
    public final static ShapeInfo parseShapeInfo(JSONObject jInfo, boolean isMaleMode) {
        ShapeInfo shapeInfo = null;
        try {
            if (jInfo == null) return null;

            shapeInfo = new ShapeInfo();
            // The data class comes from the stored is_male_mode_data flag, defaulting to false.
            // The same flag gates the male-only makeup parsing below and decides whether
            // parseSpecialData builds SpecialFaceHolder or SpecialFace objects.
            boolean isMale = jInfo.has("is_male_mode_data")? jInfo.getBoolean("is_male_mode_data") : false;
            ShapeData2 shapeData = isMale? new ShapeDataMale2() : new ShapeData2();
            if (jInfo.has("id")) {
                shapeInfo.setId(jInfo.getInt("id"));
            }
            if (jInfo.has("is_saved")) {
                shapeInfo.setSaved(jInfo.getBoolean("is_saved"));
            }
            if (jInfo.has("is_default_data")) {
                shapeInfo.setDefaultData(jInfo.getBoolean("is_default_data"));
            }

            if (jInfo.has("is_none")) {
                shapeData.setNone(jInfo.getBoolean("is_none"));
            }
            // Only the two known eye type values are applied; any other stored number leaves the
            // eye type unchanged.
            if (jInfo.has("eyes_type")) {
                int eyeType = jInfo.getInt("eyes_type");
                if (eyeType == IShapeDataImpl.EyeType.CircleEyes.getValue()) {
                    shapeData.setEyeType(IShapeDataImpl.EyeType.CircleEyes);
                } else if (eyeType == IShapeDataImpl.EyeType.OvalEyes.getValue()) {
                    shapeData.setEyeType(IShapeDataImpl.EyeType.OvalEyes);
                }
            }
            if (jInfo.has("bigEye")) {
                shapeData.setBigEye((float) jInfo.getDouble("bigEye"));
            }
            if (jInfo.has("bigEye_radius")) {
                shapeData.setBigEyeRadius((float) jInfo.getDouble("bigEye_radius"));
            }
            if (jInfo.has("chin")) {
                shapeData.setChin_part((float) jInfo.getDouble("chin"));
            }
            if (jInfo.has("chin_radius")) {
                shapeData.setChinRadius((float) jInfo.getDouble("chin_radius"));
            }
            if (jInfo.has("littleFace")) {
                shapeData.setLittleFace((float) jInfo.getDouble("littleFace"));
            }
            if (jInfo.has("littleFace_radius")) {
                shapeData.setLittleFaceRadius((float) jInfo.getDouble("littleFace_radius"));
            }
            if (jInfo.has("mouth")) {
                shapeData.setMouth((float) jInfo.getDouble("mouth"));
            }
            if (jInfo.has("mouth_radius")) {
                shapeData.setMouthRadius((float) jInfo.getDouble("mouth_radius"));
            }
            if (jInfo.has("shavedFace")) {
                shapeData.setShaveFace_part((float) jInfo.getDouble("shavedFace"));
            }
            if (jInfo.has("shavedFace_radius")) {
                shapeData.setShaveFaceRadius((float) jInfo.getDouble("shavedFace_radius"));
            }
            if (jInfo.has("shrinkNose")) {
                shapeData.setShrinkNose((float) jInfo.getDouble("shrinkNose"));
            }
            if (jInfo.has("shrinkNose_radius")) {
                shapeData.setShrinkNoseRadius((float) jInfo.getDouble("shrinkNose_radius"));
            }
            if (jInfo.has("thinFace")) {
                shapeData.setThinFace_part((float) jInfo.getDouble("thinFace"));
            }
            if (jInfo.has("thinFace_radius")) {
                shapeData.setThinFaceRadius((float) jInfo.getDouble("thinFace_radius"));
            }

            if (jInfo.has("forehead_radius")) {
                shapeData.setForeheadRadius((float) jInfo.getDouble("forehead_radius"));
            }
            if (jInfo.has("forehead")) {
                shapeData.setForehead_part((float) jInfo.getDouble("forehead"));
            }
            if (jInfo.has("cheekbones_radius")) {
                shapeData.setCheekBonesRadius((float) jInfo.getDouble("cheekbones_radius"));
            }
            if (jInfo.has("cheekbones")) {
                shapeData.setCheekBones_part((float) jInfo.getDouble("cheekbones"));
            }
            if (jInfo.has("canthus_radius")) {
                shapeData.setCanthusRadius((float) jInfo.getDouble("canthus_radius"));
            }
            if (jInfo.has("canthus")) {
                shapeData.setCanthus((float) jInfo.getDouble("canthus"));
            }
            if (jInfo.has("eyeSpan_radius")) {
                shapeData.setEyeSpanRadius((float) jInfo.getDouble("eyeSpan_radius"));
            }
            if (jInfo.has("eyeSpan")) {
                shapeData.setEyeSpan((float) jInfo.getDouble("eyeSpan"));
            }
            if (jInfo.has("nosewing_radius")) {
                shapeData.setNoseWingRadius((float) jInfo.getDouble("nosewing_radius"));
            }
            if (jInfo.has("nosewing")) {
                shapeData.setNoseWing((float) jInfo.getDouble("nosewing"));
            }
            if (jInfo.has("noseHeight_radius")) {
                shapeData.setNoseHeightRadius((float) jInfo.getDouble("noseHeight_radius"));
            }
            if (jInfo.has("noseHeight")) {
                shapeData.setNoseHeight((float) jInfo.getDouble("noseHeight"));
            }
            if (jInfo.has("mouseHeight_radius")) {
                shapeData.setMouthHeightRadius((float) jInfo.getDouble("mouseHeight_radius"));
            }
            if (jInfo.has("mouseHeight")) {
                shapeData.setMouthHeight((float) jInfo.getDouble("mouseHeight"));
            }
            if (jInfo.has("smile_radius")) {
                shapeData.setSmileRadius((float) jInfo.getDouble("smile_radius"));
            }
            if (jInfo.has("smile")) {
                shapeData.setSmile((float) jInfo.getDouble("smile"));
            }
            if (jInfo.has("noseTip_radius")) {
                shapeData.setNoseTipRadius((float) jInfo.getDouble("noseTip_radius"));
            }
            if (jInfo.has("noseTip")) {
                shapeData.setNoseTip((float) jInfo.getDouble("noseTip"));
            }
            if (jInfo.has("mouthThickness_radius")) {
                shapeData.setMouthThicknessRadius((float) jInfo.getDouble("mouthThickness_radius"));
            }
            if (jInfo.has("mouthThickness")) {
                shapeData.setMouthThickness((float) jInfo.getDouble("mouthThickness"));
            }
            if (jInfo.has("mouthWidth_radius")) {
                shapeData.setMouthWidthRadius((float) jInfo.getDouble("mouthWidth_radius"));
            }
            if (jInfo.has("mouthWidth")) {
                shapeData.setMouthWidth((float) jInfo.getDouble("mouthWidth"));
            }

            if (jInfo.has("noseRidge_radius")) {
                shapeData.setNoseRidgeRadius((float) jInfo.getDouble("noseRidge_radius"));
            }
            if (jInfo.has("noseRidge")) {
                shapeData.setNoseRidge((float) jInfo.getDouble("noseRidge"));
            }

            if (jInfo.has("skinBeauty")) {
                shapeData.setSmoothSkin((float) jInfo.getDouble("skinBeauty"));
            }

            if (jInfo.has("whitenTeeth")) {
                shapeData.setTeethWhitening((float) jInfo.getDouble("whitenTeeth"));
            }
            if (jInfo.has("skinType")) {
                // Male data may hold skin whitening as a fraction, so values strictly between 0
                // and 1, or between -1.1 and 0, are scaled to percent. For example, 0.35 becomes
                // 35 and -1.05 becomes -105, while 0, 1 and 40 stay as they are. Non-male data is
                // never scaled.
                float skinType = (float)jInfo.getDouble("skinType");
                //男性数据中的小数值换算为百分比
                if (isMale && ((skinType > 0 && skinType < 1) || (skinType < 0 && skinType > -1.1f))) {
                    skinType = skinType * 100;
                }
                shapeData.setSkinWhitening(skinType);
            }
            if (jInfo.has("clarityAlpha")) {
                shapeData.setClarityAlpha((float)jInfo.getDouble("clarityAlpha"));
            }
            if (jInfo.has("eyeBright")) {
                shapeData.setEyeBright((float)jInfo.getDouble("eyeBright"));
            }
            if (jInfo.has("eyeBags")) {
                shapeData.setEyeBags((float)jInfo.getDouble("eyeBags"));
            }
            if (jInfo.has("nose_faceShadow")) {
                shapeData.setNoseShadow((float)jInfo.getDouble("nose_faceShadow"));
            }
            // Face shadow and eyebrow settings are read only for male data. They are written only
            // into the objects returned by getFaceShowData and getEyeBrowData, and only when those
            // objects are MakeUpShadowArgs or MakeUpEyeBrowArgs; otherwise the JSON values are
            // ignored.
            if (isMale) {
                if (jInfo.has("makeups_face_shadow")) {
                    // org.json's getJSONObject throws when the value is not an object, which ends
                    // parsing of the whole ShapeInfo through the outer catch.
                    JSONObject jShadow = jInfo.getJSONObject("makeups_face_shadow");
                    IMakeUpShadow shadowData = shapeData.getFaceShowData();
                    if (jShadow != null && shadowData instanceof MakeUpsArgs.MakeUpShadowArgs) {
                        if (jShadow.has("shadow_alpha")) {
                            ((MakeUpsArgs.MakeUpShadowArgs)shadowData).setStrength((float)jShadow.getDouble("shadow_alpha"));
                        }
                        if (jShadow.has("shadow_type")) {
                            ((MakeUpsArgs.MakeUpShadowArgs)shadowData).setShadowType(jShadow.getInt("shadow_type"));
                        }
                    }
                }

                if (jInfo.has("makeups_eye_brow")) {
                    JSONObject jEyebrow = jInfo.getJSONObject("makeups_eye_brow");
                    IMakeUpEyeBrow eyebrowData = shapeData.getEyeBrowData();
                    if (jEyebrow != null && eyebrowData instanceof MakeUpsArgs.MakeUpEyeBrowArgs) {
                        if (jEyebrow.has("eyebrow_alpha")) {
                            ((MakeUpsArgs.MakeUpEyeBrowArgs)eyebrowData).setStrength((float)jEyebrow.getDouble("eyebrow_alpha"));
                        }
                        if (jEyebrow.has("eyebrow_color_type")) {
                            ((MakeUpsArgs.MakeUpEyeBrowArgs)eyebrowData).setEyeBrowColorType(jEyebrow.getInt("eyebrow_color_type"));
                        }
                        if (jEyebrow.has("eyebrow_color_index")) {
                            ((MakeUpsArgs.MakeUpEyeBrowArgs)eyebrowData).setMakeUpsTypeIndex(jEyebrow.getInt("eyebrow_color_index"));
                        }
                    }
                }
            }

            // Accepted only as a JSON array; any other value type is ignored and the special data
            // stays unset. Each element becomes one FaceShapeArgs, in order. An element that is
            // not an object throws and aborts the rest of the parse.
            if (jInfo.has("special_face_data")) {
                Object obj = jInfo.get("special_face_data");
                if (obj instanceof JSONArray) {
                    int specialSize;
                    JSONArray jSpecialData = (JSONArray)obj;
                    specialSize = jSpecialData.length();
                    ArrayList<FaceShapeArgs> specialData = new ArrayList<>(specialSize);
                    for (int i = 0; i < specialSize; i++) {
                        specialData.add(parseSpecialData(jSpecialData.getJSONObject(i), isMale));
                    }
                    shapeData.setSpecialData(specialData);
                }
            }

            //下颌骨
            if (jInfo.has("mandibula_radius")) {
                // The low jaw values use the "mandibula" keys, the same name shapeTypeToName gives
                // code 65.
                shapeData.setLowJawRadius_part((float)jInfo.getDouble("mandibula_radius"));
            }
            if (jInfo.has("mandibula")) {
                shapeData.setLowJaw_part((float)jInfo.getDouble("mandibula"));
            }

            // Data is attached only after every key has been read, so an exception above returns a
            // ShapeInfo that never had setData called.
            shapeInfo.setData(shapeData);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return shapeInfo;
    }
    /**
     * Writes the list as an object with "version" and a "data" array to filePath, replacing any
     * existing file. Returns true only once the bytes are written and flushed; any failure,
     * including a JSON error, is printed and gives false. Entries with null data are skipped, so a
     * null or empty list still writes an empty data array.
     */
    public final static boolean saveToFile(@Nullable Context context, String filePath, ArrayList<ShapeInfo> list, int version) {
        FileOutputStream fos = null;
        try {
            JSONObject jRoot = new JSONObject();
            jRoot.put("version", version);

            JSONArray jData = new JSONArray();
            if (list != null) {
                JSONObject jInfo;
                JSONObject jArgs;
                IBeautyShapeDataImpl data;
                IMakeUpShadow shadowData;
                IMakeUpEyeBrow eyebrowData;
                for (ShapeInfo shapeInfo : list) {
                    data = shapeInfo.getData();
                    if (data == null) continue;

                    jInfo = new JSONObject();
                    jInfo.put("id", shapeInfo.getId());
                    jInfo.put("is_default_data", shapeInfo.isDefaultData());
                    jInfo.put("is_saved", shapeInfo.isSaved());

                    boolean isMale;
                    // The runtime class, not a stored flag, sets is_male_mode_data, which
                    // parseShapeInfo reads back to rebuild the same class.
                    if (data instanceof ShapeDataMale2) {
                        isMale = true;
                        jInfo.put("is_male_mode_data", true);
                    } else {
                        isMale = false;
                        jInfo.put("is_male_mode_data", false);
                    }

                    // Every key written here must match the one parseShapeInfo reads. A key
                    // changed on only one side is silently left at its default when the file is
                    // loaded.
                    jInfo.put("eyes_type", data.getEyeType().getValue());
                    jInfo.put("bigEye", data.getBigEye());
                    jInfo.put("bigEye_radius", data.getBigEyeRadius());
                    jInfo.put("chin", data.getChin_part());
                    jInfo.put("chin_radius", data.getChinRadius());
                    jInfo.put("littleFace", data.getLittleFace());
                    jInfo.put("littleFace_radius", data.getLittleFaceRadius());
                    jInfo.put("mouth", data.getMouth());
                    jInfo.put("mouth_radius", data.getMouthRadius());
                    jInfo.put("shavedFace", data.getShaveFace_part());
                    jInfo.put("shavedFace_radius", data.getShaveFaceRadius());
                    jInfo.put("shrinkNose", data.getShrinkNose());
                    jInfo.put("shrinkNose_radius", data.getShrinkNoseRadius());
                    jInfo.put("thinFace", data.getThinFace_part());
                    jInfo.put("thinFace_radius", data.getThinFaceRadius());

                    jInfo.put("forehead_radius", data.getForeheadRadius());
                    jInfo.put("forehead", data.getForehead_part());
                    jInfo.put("cheekbones_radius", data.getCheekBonesRadius());
                    jInfo.put("cheekbones", data.getCheekBones_part());
                    jInfo.put("canthus_radius", data.getCanthusRadius());
                    jInfo.put("canthus", data.getCanthus());
                    jInfo.put("eyeSpan_radius", data.getEyeSpanRadius());
                    jInfo.put("eyeSpan", data.getEyeSpan());
                    jInfo.put("nosewing_radius", data.getNoseWingRadius());
                    jInfo.put("nosewing", data.getNoseWing());
                    jInfo.put("noseHeight_radius", data.getNoseHeightRadius());
                    jInfo.put("noseHeight", data.getNoseHeight());
                    jInfo.put("mouseHeight_radius", data.getMouthHeightRadius());
                    jInfo.put("mouseHeight", data.getMouthHeight());
                    jInfo.put("smile_radius", data.getSmileRadius());
                    jInfo.put("smile", data.getSmile());
                    jInfo.put("noseTip_radius", data.getNoseTipRadius());
                    jInfo.put("noseTip", data.getNoseTip());
                    jInfo.put("mouthThickness_radius", data.getMouthThicknessRadius());
                    jInfo.put("mouthThickness", data.getMouthThickness());
                    jInfo.put("mouthWidth_radius", data.getMouthWidthRadius());
                    jInfo.put("mouthWidth", data.getMouthWidth());
                    jInfo.put("noseRidge_radius", data.getNoseRidgeRadius());
                    jInfo.put("noseRidge", data.getNoseRidge());

                    jInfo.put("skinBeauty", data.getSmoothSkin());
                    jInfo.put("whitenTeeth", data.getTeethWhitening());
                    // Stored exactly as held; parseShapeInfo may multiply small male values by 100
                    // when reading them back.
                    jInfo.put("skinType", data.getSkinWhitening());
                    jInfo.put("clarityAlpha", data.getClarityAlpha());
                    jInfo.put("eyeBright", data.getEyeBright());
                    jInfo.put("eyeBags", data.getEyeBags());
                    jInfo.put("nose_faceShadow", data.getNoseShadow());

                    // Makeup objects are written only when they are the MakeUpsArgs
                    // implementations that parseShapeInfo knows how to fill again.
                    if (isMale) {
                        ShapeDataMale2 male = (ShapeDataMale2) data;
                        shadowData = male.getFaceShowData();
                        if (shadowData instanceof MakeUpsArgs.MakeUpShadowArgs) {
                            jArgs = new JSONObject();
                            jArgs.put("shadow_alpha", ((MakeUpsArgs.MakeUpShadowArgs)shadowData).getStrength());
                            jArgs.put("shadow_type", shadowData.getShadowType());
                            jInfo.put("makeups_face_shadow", jArgs);
                        }

                        eyebrowData = male.getEyeBrowData();
                        if (eyebrowData instanceof MakeUpsArgs.MakeUpEyeBrowArgs) {
                            jArgs = new JSONObject();
                            jArgs.put("eyebrow_alpha", ((MakeUpsArgs.MakeUpEyeBrowArgs)eyebrowData).getStrength());
                            jArgs.put("eyebrow_color_type", eyebrowData.getEyeBrowColorType());
                            jArgs.put("eyebrow_color_index", ((MakeUpsArgs.MakeUpEyeBrowArgs)eyebrowData).getMakeUpsTypeIndex());
                            jInfo.put("makeups_eye_brow", jArgs);
                        }

                        // Special face data goes through specialDataToJson identically in both
                        // branches.
                        jInfo.put("special_face_data", specialDataToJson(data.getSpecialData()));
                    } else {
                        jInfo.put("special_face_data", specialDataToJson(data.getSpecialData()));
                    }

                    //下颌骨
                    jInfo.put("mandibula_radius", data.getLowJawRadius_part());
                    jInfo.put("mandibula", data.getLowJaw_part());

                    jData.put(jInfo);
                }
            }
            jRoot.put("data", jData);

            // The whole JSON tree is built in memory before the file is opened, so a JSON error
            // raised above never truncates an existing cache file.
            fos = new FileOutputStream(filePath);
            // getBytes uses the platform default charset.
            fos.write(jRoot.toString().getBytes());
            fos.flush();
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // Runs on both success and failure. A close error is only printed and does not change
            // the result already chosen in the try or catch block.
            if (fos != null) {
                try {
                    fos.close();
                    fos = null;
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds one special face entry: male data gets a SpecialFaceHolder and other data a
     * SpecialFace. Each element of "data" becomes a ShapeArgs2 stored with setArgs under its
     * parsed type code. Returns null only for a null object; on any exception it returns the
     * object with whatever was set before the failure.
     */
    protected static FaceShapeArgs parseSpecialData(JSONObject jData, boolean isMaleMode) {
        if (jData == null) return null;
        FaceShapeArgs data;
        if (isMaleMode) {
            data = new SpecialFaceHolder();
        } else {
            data = new SpecialFace();
        }
        try {
            if (jData.has("special_face_type")) {
                String type = jData.getString("special_face_type");
                if (!TextUtils.isEmpty(type)) {
                    // The setter is called through a cast to whichever concrete class was created
                    // above.
                    if (data instanceof SpecialFaceHolder) {
                        ((SpecialFaceHolder)data).setShapeType(parseSpecialFaceType(type));
                    } else {
                        ((SpecialFace)data).setShapeType(parseSpecialFaceType(type));
                    }
                }
            }
            if (jData.has("data")) {
                JSONArray jArray = jData.getJSONArray("data");
                int size = jArray.length();

                JSONObject jShape;
                JSONObject jArea;
                JSONObject jUiArea;
                String type;
                int typeInt;
                ShapeArgs2 args;
                for (int i = 0; i < size; i++) {
                    jShape = jArray.getJSONObject(i);
                    // A missing shape_type falls back to an empty string, which parseShapeType
                    // maps to -1.
                    type = "";
                    if (jShape.has("shape_type")) {
                        type = jShape.getString("shape_type");
                    }
                    typeInt = parseShapeType(type);
                    // The parsed code is also passed to ShapeArea and UIArea below, so both carry
                    // the same type as their ShapeArgs2.
                    args = new ShapeArgs2(typeInt);
                    if (jShape.has("radius")) {
                        args.setRadius((float)jShape.getDouble("radius"));
                    }
                    if (jShape.has("strength")) {
                        args.setStrength((float)jShape.getDouble("strength"));
                    }

                    if (jShape.has("strength_area")) {
                        jArea = jShape.getJSONObject("strength_area");
                        // Defaults apply per missing key. For example, {"max":80} gives min 0, max
                        // 80 and mid -1. Without a strength_area key at all, setArea is never
                        // called.
                        float max = 100f;
                        float min = 0f;
                        float mid = -1f;
                        if (jArea.has("max")) max = (float)jArea.getDouble("max");
                        if (jArea.has("min")) min = (float)jArea.getDouble("min");
                        if (jArea.has("mid")) mid = (float)jArea.getDouble("mid");
                        args.setArea(new ShapeArea(typeInt, min, max, mid));
                    }

                    if (jShape.has("special_args_ui_area")) {
                        jUiArea = jShape.getJSONObject("special_args_ui_area");
                        // The UI range defaults differ from the strength range: max is 10 instead
                        // of 100, min is 0, and both mids are -1.
                        float max = 10f;
                        float min = 0f;
                        float mid = -1f;
                        float uiDefMid = -1f;
                        if (jUiArea.has("max")) max = (float)jUiArea.getDouble("max");
                        if (jUiArea.has("min")) min = (float)jUiArea.getDouble("min");
                        if (jUiArea.has("mid")) mid = (float)jUiArea.getDouble("mid");
                        if (jUiArea.has("ui_def_mid")) uiDefMid = (float)jUiArea.getDouble("ui_def_mid");
                        args.setUIArea(new UIArea(typeInt, min, max, mid, uiDefMid));
                    }

                    if (data instanceof SpecialFaceHolder) {
                        ((SpecialFaceHolder)data).setArgs(typeInt, args);
                    } else {
                        ((SpecialFace)data).setArgs(typeInt, args);
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return data;
    }

    /**
     * Converts each SpecialFace or SpecialFaceHolder into an object with special_face_type and
     * data. Other FaceShapeArgs types, and entries whose conversion throws, are left out. A null
     * or empty list gives a new empty array, never null.
     */
    @NonNull
    protected static JSONArray specialDataToJson(ArrayList<FaceShapeArgs> special) {
        if (special == null || special.size() == 0) return new JSONArray();
        JSONArray jArray = new JSONArray();
        FaceShapeArgs arg;
        int size = special.size();
        SpecialFace args;
        SpecialFaceHolder holderArgs;
        JSONObject jArgs;
        JSONArray jDataArray;
        for (int i = 0; i < size; i++) {
            arg = special.get(i);
            if (arg instanceof SpecialFace) {
                try {
                    args = (SpecialFace) arg;
                    jArgs = new JSONObject();
                    // A code missing from specialFaceTypeToName is written as an empty string,
                    // which parseSpecialData skips, so that type is not restored on load.
                    jArgs.put("special_face_type", specialFaceTypeToName(args.getShapeType()));

                    jDataArray = shapeArgsToJson(args.getData());
                    jArgs.put("data", jDataArray);

                    jArray.put(jArgs);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } else if (arg instanceof SpecialFaceHolder) {
                try {
                    holderArgs = (SpecialFaceHolder) arg;
                    jArgs = new JSONObject();
                    jArgs.put("special_face_type", specialFaceTypeToName(holderArgs.getShapeType()));

                    jDataArray = shapeArgsToJson(holderArgs.getData());
                    jArgs.put("data", jDataArray);

                    jArray.put(jArgs);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        return jArray;
    }

    /**
     * Cache format version. The instance saveToFile writes the same literal 5, and loadDefaults
     * clears the stored face shape types when the inherited version field differs from it.
     */
    @Override
    protected int getVersion() {
        return 5;
    }

    @Override
    protected String getCacheFilePath(Context context) {
        // Built on the first call from ResourceManager's musicPath and then cached, so any later
        // change to that path is not picked up.
        if (syncFilePath == null) {
            syncFilePath = ResourceManager.getInstance().musicPath + "/shape_sync_data" + ".xxxx";
        }
        return syncFilePath;
    }

    @Override
    protected ArrayList<ShapeInfo> loadDefaults(Context context, @Nullable ArrayList<ShapeInfo> syncedData) {
        //appVer处理
        boolean isFirstUse = PrefsStore.isAbsent(context, "resource_shape_sync_version");
        // The absence test above and this read must both come before the put below. Moving the put
        // earlier would hide first use and make lastAppVer equal currAppVer.
        int lastAppVer = PrefsStore.getInt(context, "resource_shape_sync_version");
        int currAppVer = FileUtils2.getVersionCode(context);
        // Stores the current version code on every load, so the next load compares against it.
        PrefsStore.putString(context, "resource_shape_sync_version", String.valueOf(currAppVer));

        boolean delete = false;
        boolean appendInfo = false;
        //检测是否删除文件
        if (isFirstUse) {
            // On first use, the cache file is deleted and the defaults are rebuilt below, whatever
            // syncedData was passed in.
            delete = true;
            //删除文件
            FileUtil.deletePath(getCacheFilePath(context));
        }

        //检测是否有需要追加的内容
        if (!delete) {
            // appendDefaultShape returns null only for a null list, so appendInfo marks the case
            // where no synced list was supplied and defaults must take its place.
            syncedData = appendDefaultShape(context, syncedData, lastAppVer, currAppVer);
            if (syncedData == null) {
                appendInfo = true;
            }
        }
        //处理数据
        if (delete || appendInfo) {
            //加载默认数据
            syncedData = createDefaultList(context);

            //清除ShapeQueue缓存（Type）
            ShapeSPConfig config = ShapeSPConfig.getInstance(context);
            // Saved face shape types are cleared whenever the defaults replace the list.
            config.clearFaceShapeTypes();
        } else {
            // Otherwise the types are cleared only when the inherited version field differs from
            // getVersion.
            if (delete || appendInfo || version != getVersion()) {
                //清除ShapeQueue缓存（Type）
                ShapeSPConfig config = ShapeSPConfig.getInstance(context);
                config.clearFaceShapeTypes();
            }
        }
        return syncedData;
    }

    /*
     * 创建自己的资源默认列表
     */
    public ArrayList<ShapeInfo> createDefaultList(Context context) {
        // Builds a fresh list holding two presets, both marked as default data. Id 288 comes from
        // createShapeData39 with its eye type forced to OvalEyes, and id 289 from
        // createShapeDataMale45Default.
        ArrayList<ShapeInfo> list = createEmpty();
        ShapeInfo shapeInfo;

        shapeInfo = new ShapeInfo();
        shapeInfo.setId(288);
        shapeInfo.setDefaultData(true);
        shapeInfo.setData(BeautyDataFactory.createShapeData39());
        shapeInfo.getData().setEyeType(IShapeDataImpl.EyeType.OvalEyes);
        list.add(shapeInfo);

        shapeInfo = new ShapeInfo();
        shapeInfo.setId(289);
        shapeInfo.setDefaultData(true);
        shapeInfo.setData(BeautyDataFactory.createShapeDataMale45Default());
        list.add(shapeInfo);

        return list;
    }

    /**
     * Returns the base cache's getInfos result for the given context.
     */
    public ArrayList<ShapeInfo> loadList(Context context, UserModeHolder forUserMode) {
        return getInfos(context);
    }

    @Override
    public int size(ArrayList<ShapeInfo> originData) {
        // A null list counts as size 0.
        return originData != null? originData.size() : 0;
    }

    @Override
    public ArrayList<ShapeInfo> createEmpty() {
        return new ArrayList<>();
    }

    @Override
    protected ShapeInfo parseInfo(JSONObject jItem, boolean isMaleMode) {
        // Delegates to the static parser; see parseShapeInfo for the key rules and null handling.
        return parseShapeInfo(jItem, isMaleMode);
    }

    @Override
    public boolean addInfo(ArrayList<ShapeInfo> originData, ShapeInfo item) {
        // A null list gives false and the item is not stored anywhere.
        return originData != null && originData.add(item);
    }

    @Override
    protected boolean saveToFile(Context context, ArrayList<ShapeInfo> infos) {
        // Passes the version 5 as a literal, which has to stay equal to getVersion for the loaded
        // version comparison to hold.
        return saveToFile(context, getCacheFilePath(context), infos, 5);
    }


}
