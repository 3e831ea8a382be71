/*
 * Holds the camera's beauty state for one user mode: shape data and, in female mode, make-up data,
 * kept as a single shared instance. init loads the cached and synced shape lists, clones the
 * mode's own entry (id 289 in male mode, 288 otherwise) into the temp shape slot, fills the temp
 * and mine make-up slots, and builds default base shape data. Editing code then replaces or
 * changes the temp slots and stores chosen shape and make-up types in intSettings.
 * commitShapeChanges merges make-ups into a copy of the base data, and the update methods compare
 * temp data against base, mine and saved settings and record the results in flags.
 * saveCurrentTemp2Mine writes temp values back into the list entries and persists them.
 */
package com.elnenor.camera.beautyShape;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.beauty.shape.BaseResCache;
import app.beauty.shape.MakeUpsCache;
import app.beauty.shape.ShapeCache;
import app.beauty.shape.ShapeSyncManager;
import app.beauty.shape.UserModeHolder;

import com.elnenor.beauty.data.ArgsCollection;
import com.elnenor.beauty.data.BeautyDataFactory;
import com.elnenor.beauty.data.BeautyUtils;
import com.elnenor.beauty.data.FaceShapeArgs;
import com.elnenor.beauty.data.IBeautyDataImpl;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.beauty.data.BeautyData;
import com.elnenor.beauty.data.MakeUpsData2;
import com.elnenor.beauty.data.MakeUpsInfo;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeDataMale2;
import com.elnenor.beauty.data.ShapeInfo;
import com.elnenor.beauty.data.SpecialFace;
import com.elnenor.beauty.data.SpecialFaceHolder;
import com.elnenor.beauty.data.base.BaseShapeData;
import com.elnenor.beauty.data.base.IMakeUpsArgs.IMakeUpShadowArgs;
import com.elnenor.beauty.data.base.IMakeUpsArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpBlusherArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpEyeBrowArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpLipArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpShadowArgs;
import com.elnenor.beauty.data.base.ShapeArgsBase;
import com.elnenor.framework.MyApplication;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.TimeLogger;

import java.util.ArrayList;

public class BeautyShapeManager {
    /**
     * Created on the first getInstance call; clearAll empties this same instance and never drops
     * it.
     */
    private static BeautyShapeManager instance;
    /**
     * Set by init. It picks the 289 or 288 shape entry. In male mode the make-up slots stay
     * unfilled and the make-up checks return false.
     */
    @NonNull
    private volatile AppUserMode userMode = AppUserMode.female;

    // key -> value
    // 32 -> temp make ups data, 64 -> mine make ups data
    private volatile SparseArray<ArgsCollection> makeUpsDataCache;
    // key -> value
    // 1 -> temp shape data, 2 -> base shape data
    private volatile SparseArray<IBeautyShapeDataImpl> shapeDataCache;

    /**
     * init fills this with the cached shapes first and then the synced list; entries are found by
     * id through BaseResCache.findById.
     */
    private ArrayList<ShapeInfo> shapeInfos;
    /**
     * Only filled in female mode. Its first entry is the make-up root that temp key 32 is cloned
     * from and that saveCurrentTemp2Mine writes back into.
     */
    private ArrayList<MakeUpsInfo> makeUpsInfos;

    // key -> value
    // 1 -> shape type, 2 -> make ups type
    private volatile SparseIntArray intSettings;

    // key -> value
    // 1 -> shape changed, 2 -> make up changed
    private volatile SparseBooleanArray flags;

    /**
     * Returns null when init has not run or the make-ups list came back empty.
     */
    private MakeUpsInfo getFirstMakeUpsInfo() {
        if (makeUpsInfos == null || makeUpsInfos.size() == 0) {
            return null;
        }
        return makeUpsInfos.get(0);
    }

    /**
     * All state is set up in init, not here.
     */
    private BeautyShapeManager() {
    }

    // The old camera page's beauty values: those of its beauty style and those of its non-beauty
    // style. The page shows the beauty ones once set, else the non-beauty ones.
    private BeautyData currentTempBeautyData;
    private BeautyData currentTempNonBeautyData;

    public BeautyData getCurrentTempBeautyData() {
        return currentTempBeautyData;
    }

    public void setCurrentTempBeautyData(BeautyData data) {
        currentTempBeautyData = data;
    }

    public BeautyData getCurrentTempNonBeautyData() {
        return currentTempNonBeautyData;
    }

    public void setCurrentTempNonBeautyData(BeautyData data) {
        currentTempNonBeautyData = data;
    }

    /**
     * Prefers the beauty-style data and falls back to the non-beauty one; the result is null only
     * when both are null.
     */
    public BeautyData getCurrentShowTempBeautyData() {
        return currentTempBeautyData != null ? currentTempBeautyData : currentTempNonBeautyData;
    }

    /**
     * Creates the instance lazily on the first call.
     */
    public static BeautyShapeManager getInstance() {
        if (instance == null) {
            instance = new BeautyShapeManager();
        }
        return instance;
    }

    @Nullable
    private ShapeInfo getCurrentShapeInfo() {
        // The mode's own saved entry: id 289 in male mode, 288 otherwise. It is null if the list
        // lacks that id.
        return BaseResCache.findById(shapeInfos, isMaleMode() ? 289 : 288);
    }

    /**
     * Shadow args carry a shadow id, but lookups go by shape type, so every shadow lookup in this
     * class maps the id through here first.
     */
    public static int shadowIdToShapeType(int shadowId) {
        return BeautyUtils.mapToSubType(shadowId);
    }

    @NonNull
    private IBeautyShapeDataImpl loadDefaultShapeData() {
        ShapeData2 data;
        if (isMaleMode()) {
            data = BeautyDataFactory.createShapeDataMale45();
        } else {
            data = BeautyDataFactory.createShapeData39();
        }
        if (shapeDataCache != null) {
            shapeDataCache.put(2, data);
        }
        return data;
    }

    /**
     * Precondition: makeUpsInfos must already exist, which init ensures by creating the lists
     * first. Nothing is loaded in male mode.
     */
    private void loadMakeUpsDefaults(Context context, AppUserMode userMode) {
        if (makeUpsDataCache != null && userMode == AppUserMode.female) {
            ArrayList<MakeUpsInfo> resLists = MakeUpsCache.getInstance().getMakeUps(context, null);
            if (resLists != null) {
                makeUpsInfos.addAll(resLists);
                if (resLists.size() > 0) {
                    MakeUpsInfo root = resLists.get(0);
                    if (root != null) {
                        // Cloned so that edits to temp key 32 leave the root entry unchanged;
                        // hasMakeUpsDiff compares against that entry.
                        MakeUpsData2 rootData = root.getData().Clone();
                        makeUpsDataCache.put(32, rootData);
                    }
                }
            }
            // Mine data is factory defaults and is created even when the cached list is null or
            // empty.
            MakeUpsData2 mineData = BeautyDataFactory.createMakeUpsData();
            makeUpsDataCache.put(64, mineData);
        }
    }

    private boolean isMaleMode(){
        return userMode == AppUserMode.male;
    }

    /**
     * For each shadow arg in src, except shadow ids 4097 and 4098, this finds the dst arg with the
     * mapped shape type and copies src's values into it. This happens only when that dst arg is
     * also a shadow arg. Non-shadow src entries and unmatched types are skipped.
     */
    private void syncShadowArgs(SparseArray<MakeUpsArgs.MakeUpArgs> src, SparseArray<MakeUpsArgs.MakeUpArgs> dst) {
        if (src == null || dst == null) {
            return;
        }

        int size = src.size();
        for (int i = 0; i < size; i++) {
            MakeUpsArgs.MakeUpArgs argsFromData = src.valueAt(i);
            if (argsFromData instanceof MakeUpsArgs.MakeUpShadowArgs) {
                MakeUpsArgs.MakeUpShadowArgs shadowArgs = (MakeUpsArgs.MakeUpShadowArgs) argsFromData;
                if (shadowArgs.getShadowId() == 4098 || shadowArgs.getShadowId() == 4097) {
                    continue;
                }

                // Matching goes by shape type rather than SparseArray key, so src and dst need not
                // share keys.
                MakeUpsArgs.MakeUpArgs argsLocal = findArgsByShapeType(dst, shadowIdToShapeType(shadowArgs.getShadowId()));
                if (argsLocal instanceof MakeUpsArgs.MakeUpShadowArgs) {
                    argsLocal.updateMakeUpsArgs(shadowArgs);
                }
            }
        }
    }

    @Nullable
    public static MakeUpsArgs.MakeUpArgs findArgsByShapeType(SparseArray<MakeUpsArgs.MakeUpArgs> src, int srcType) {
        if (src == null) {
            return null;
        }

        int size = src.size();
        for (int i = 0; i < size; i++) {
            MakeUpsArgs.MakeUpArgs args = src.valueAt(i);
            if (args != null) {
                if (args.getShapeType() == srcType) {
                    return args;
                }
            }
        }
        return null;
    }

    @Nullable
    public static MakeUpsArgs.MakeUpShadowArgs findShadowArgsByShapeType(ArrayList<IMakeUpsArgs.IMakeUpShadowArgs> src, int srcType) {
        if (src == null) {
            return null;
        }

        int size = src.size();
        for (int i = 0; i < size; i++) {
            IMakeUpsArgs.IMakeUpShadowArgs args = src.get(i);
            if (args instanceof MakeUpsArgs.MakeUpShadowArgs) {
                MakeUpsArgs.MakeUpShadowArgs shadowArgs = (MakeUpsArgs.MakeUpShadowArgs) args;
                if (shadowArgs.getShapeType() == srcType) {
                    return shadowArgs;
                }
            }
        }
        return null;
    }

    /**
     * Copies lip (26), blush (27) and eyebrow (28) values from mine into base, then the shadows
     * through syncShadowArgs. commitShapeChanges passes the temp data as base, so temp make-ups
     * are reset to the mine values. A type missing on either side is left as it is.
     */
    private void syncMakeUpsArgs(@Nullable MakeUpsData2 mine, @Nullable MakeUpsData2 base) {
        if (mine == null || base == null) {
            return;
        }

        SparseArray<MakeUpsArgs.MakeUpArgs> minData = mine.getData();
        SparseArray<MakeUpsArgs.MakeUpArgs> baseData = base.getData();

        MakeUpsArgs.MakeUpArgs argsLocal = findArgsByShapeType(minData, 26);
        MakeUpsArgs.MakeUpArgs argsFromData = findArgsByShapeType(baseData, 26);
        if (argsLocal != null && argsFromData != null) {
            argsFromData.updateMakeUpsArgs(argsLocal);
        }

        argsLocal = findArgsByShapeType(minData, 27);
        argsFromData = findArgsByShapeType(baseData, 27);
        if (argsLocal != null && argsFromData != null) {
            argsFromData.updateMakeUpsArgs(argsLocal);
        }

        argsLocal = findArgsByShapeType(minData, 28);
        argsFromData = findArgsByShapeType(baseData, 28);
        if (argsLocal != null && argsFromData != null) {
            argsFromData.updateMakeUpsArgs(argsLocal);
        }

        syncShadowArgs(minData, baseData);
    }

    /**
     * Removing key 1 makes getSelectedShapeType fall back to the mode default 289 or 288.
     */
    private void clearSelectedShapeType() {
        if (intSettings != null) {
            intSettings.delete(1);
        }
    }

    // 26 lip, 27 blush, 28 eyebrow
    private boolean hasArgsDiff(@Nullable MakeUpsArgs.MakeUpArgs left, @Nullable MakeUpsArgs.MakeUpArgs right, int type) {
        // A missing arg on either side counts as a difference, so absent mine or temp args always
        // report a change.
        if (left == null || right == null) {
            return true;
        }
        // Types 26 to 28 and shadow types 30 to 35 are compared by BeautyUtils.needsMakeUpUpdate;
        // any other type is reported as changed.
        if (type == 26) {
            return BeautyUtils.needsMakeUpUpdate(left, right);
        } else if (type == 27) {
            return BeautyUtils.needsMakeUpUpdate(left, right);
        } else if (type == 28) {
            return BeautyUtils.needsMakeUpUpdate(left, right);
        } else if (type == 30 || type == 31 || type == 32 ||
                type == 33 || type == 34 || type == 35) {
            return BeautyUtils.needsMakeUpUpdate(left, right);
        }
        return true;
    }

    @SuppressLint("WrongConstant")
    public int getSelectedShapeType() {
        int defType;
        if (isMaleMode()) {
            defType = 289;
        } else {
            defType = 288;
        }
        return intSettings != null ?
                intSettings.get(1, defType) :
                defType;
    }

    /**
     * A SpecialFace counts as active when its UI value for 37 is non-zero. A SpecialFaceHolder is
     * checked only on ShapeDataMale2 data, by reading the holder's value for its sub-args' shape
     * type. All other cases, and missing temp data, give false.
     */
    public boolean isSpecialFaceActive(int subType) {
        IBeautyShapeDataImpl dataImpl = getTempShapeData();
        if (dataImpl != null) {
            FaceShapeArgs specialFace = dataImpl.getSpecialFace(subType);
            if (specialFace instanceof SpecialFace) {
                return BeautyUtils.readUiValueChecked((SpecialFace) specialFace, 37) != 0f;
            } else if (specialFace instanceof SpecialFaceHolder && dataImpl instanceof ShapeDataMale2) {
                SpecialFaceHolder holder = (SpecialFaceHolder) specialFace;
                ShapeArgsBase base = holder.getSubShapeArgs();
                //没有子结构
                if (base == null) {
                    return false;
                }

                return BeautyUtils.readUiValueChecked(holder, base.getShapeType()) != 0;
            }
        }

        return false;
    }

    /**
     * -1 means no temp shape data exists.
     */
    public int getSpecialShapeType() {
        IBeautyShapeDataImpl dataImpl = getTempShapeData();
        if (dataImpl != null) {
            return dataImpl.getSpecialShapeType();
        }
        return -1;
    }

    public AppUserMode getUserMode() {
        return userMode;
    }

    @Nullable
    public IBeautyShapeDataImpl getBaseShapeData() {
        // Slot 2 is filled by loadDefaultShapeData during init and commitShapeChanges.
        return shapeDataCache != null ?
                shapeDataCache.get(2) :
                null;
    }

    @Nullable
    public MakeUpsData2 getTempMakeUpsData() {
        // Returns null if key 32 is absent or holds another ArgsCollection type, for example in
        // male mode, where it is never filled.
        if (makeUpsDataCache != null) {
            ArgsCollection ds = makeUpsDataCache.get(32);
            if (ds instanceof MakeUpsData2) {
                return (MakeUpsData2) ds;
            }
        }
        return null;

    }

    @Nullable
    public MakeUpsData2 getMineMakeUpsData() {
        if (makeUpsDataCache != null) {
            ArgsCollection ds = makeUpsDataCache.get(64);
            if (ds instanceof MakeUpsData2) {
                return (MakeUpsData2) ds;
            }
        }
        return null;
    }

    @Nullable
    public MakeUpsArgs.MakeUpArgs getTempMakeUpsArgs(int subType) {
        BaseShapeData data = getTempMakeUpsData();
        if(null != data){
            SparseArray<MakeUpsArgs.MakeUpArgs> src = data.getData();
            return findArgsByShapeType(src, subType);
        }
        return null;
    }

    /**
     * The stored strength is converted by getUI4Value first, so a strength that maps to UI value 0
     * counts as no strength.
     */
    public boolean hasStrength(int subType) {
        MakeUpsArgs.MakeUpArgs args = getTempMakeUpsArgs(subType);
        return args != null &&
                args.getUI4Value(args.getStrength()) != 0;
    }

    /**
     * indexOfKey is checked because SparseIntArray.get without a default returns 0 for a missing
     * key; an unset type must read as 35 instead.
     */
    public int getMakeUpsType() {
        return intSettings != null && intSettings.indexOfKey(2) >= 0 ?
                intSettings.get(2) :
                35;
    }

    @Nullable
    public IBeautyShapeDataImpl getTempShapeData() {
        return shapeDataCache != null ?
                shapeDataCache.get(1) :
                null;
    }

    /**
     * Only BaseShapeData temp data is read; any other type, or null, counts as inactive.
     */
    public boolean isShapeValueActive(int subType) {
        IBeautyShapeDataImpl dataImpl = getTempShapeData();
        if (dataImpl instanceof BaseShapeData) {
            return BeautyUtils.readUiValue((BaseShapeData) dataImpl, subType) != 0f;
        } else {
            return false;
        }
    }

    /**
     * Reads flag 2 as last written by updateMakeUpsChanged or checkMakeUpsChanged; it is false
     * before either runs.
     */
    public boolean isMakeUpsChanged() {
        return flags != null &&
                flags.get(2);
    }

    /**
     * Replaces every container, so calling init again discards all earlier temp, base and
     * selection state.
     */
    public void init(Context context, @NonNull AppUserMode userMode) {

        // Must be set first, because the id lookup and loadDefaultShapeData below read isMaleMode.
        this.userMode = userMode;

        this.shapeInfos = new ArrayList<>();
        this.makeUpsInfos = new ArrayList<>();

        this.shapeDataCache = new SparseArray<>();
        this.makeUpsDataCache = new SparseArray<>();

        this.intSettings = new SparseIntArray();
        this.flags = new SparseBooleanArray();


        // Cached shapes are appended before the synced list, and both end up in shapeInfos.
        ArrayList<ShapeInfo> cachedShapes = ShapeCache.getInstance().loadCachedShapes(context, new UserModeHolder().setUserMode(userMode));
        shapeInfos.addAll(cachedShapes);

        ArrayList<ShapeInfo> resLists = ShapeSyncManager.getInstance().loadList(context, new UserModeHolder().setUserMode(userMode));
        this.shapeInfos.addAll(resLists);

        // The entry's special shape type is overwritten with the stored face shape type before
        // cloning, so the entry and temp start out equal. The clone keeps later temp edits from
        // changing the entry that the mine comparisons use.
        ShapeInfo info = BaseResCache.findById(shapeInfos, isMaleMode() ? 289 : 288);
        if (info != null && info.getData() != null) {
            IBeautyShapeDataImpl data = info.getData();
            data.setSpecialShapeType(ShapeSPConfig.getInstance(MyApplication.getApp()).getFaceShapeType(this.userMode));
            shapeDataCache.put(1, data.Clone());
        }

        // Base shape data is built last and is created even when the mode entry was not found.
        loadMakeUpsDefaults(context, userMode);
        loadDefaultShapeData();
    }

    /**
     * Compares base slot 2 with temp slot 1 through HasDiff4Data; it returns false when either is
     * missing or is not BaseShapeData.
     */
    public boolean hasBaseDiff() {
        IBeautyShapeDataImpl base = getBaseShapeData();
        IBeautyShapeDataImpl local = getTempShapeData();

        if (base instanceof BaseShapeData && local instanceof BaseShapeData) {
            return ((BaseShapeData) base).HasDiff4Data((BaseShapeData) local);
        } else {
            return false;
        }
    }

    /**
     * Mine here is the mode's list entry, which saveCurrentTemp2Mine updates. It is false when
     * either side is missing or is not BaseShapeData.
     */
    public boolean hasShapeDiffFromMine() {
        IBeautyShapeDataImpl temp = getTempShapeData();
        ShapeInfo mine = getCurrentShapeInfo();
        IBeautyShapeDataImpl shapeData = null;
        if (mine != null) {
            shapeData = mine.getData();
        }
        if (shapeData instanceof BaseShapeData && temp instanceof BaseShapeData) {
            return ((BaseShapeData) shapeData).HasDiff4Data((BaseShapeData) temp);
        } else {
            return false;
        }
    }

    /**
     * Flag 2 is true when temp shape differs from base, the special type differs from base,
     * make-ups differ from mine, or the make-up type is not 35. checkMakeUpsChanged writes flag 2
     * itself when reached; the put below overwrites it with the combined result.
     */
    public boolean updateMakeUpsChanged() {
        boolean changed = hasBaseDiff() ||
                hasSpecialShapeTypeDiffFromBase() ||
                checkMakeUpsChanged() || isNotDefaultMakeUpsType();
        if (flags != null) {
            flags.put(2, changed);
        }
        return changed;
    }

    /**
     * Flag 1 is true when temp shape or its special type differs from the mode entry, make-ups
     * differ from the first list entry, or the make-up type differs from the saved shadow id.
     */
    public boolean updateShapeChanged() {
        boolean changed = hasShapeDiffFromMine() ||
                hasSpecialShapeTypeDiffFromMine() || hasMakeUpsDiff()
                || hasShapeTypeDiffFromSetting();
        if (flags != null) {
            flags.put(1, changed);
        }
        return changed;
    }

    /**
     * Checks blush, then lip, then eyebrow, then each shadow in mine by mapped shape type, and
     * stops at the first difference. Missing or empty mine data counts as changed. Unlike
     * hasMakeUpsDiff, no shadow ids are skipped here.
     */
    public boolean checkMakeUpsChanged() {
        if(isMaleMode()){
            return false;
        }

        BaseShapeData mineMakeUpsData = getMineMakeUpsData();
        if (mineMakeUpsData == null || mineMakeUpsData.getData() == null ||
                mineMakeUpsData.getData().size() == 0) {
            return true;
        }
        boolean changed = hasArgsDiff((MakeUpsArgs.MakeUpArgs)
                        mineMakeUpsData.getArgs(27),
                getTempMakeUpsArgs(27), 27);
        if (!changed) {
            changed |= hasArgsDiff((MakeUpsArgs.MakeUpArgs) mineMakeUpsData.getArgs(26),
                    getTempMakeUpsArgs(26), 26);
        }
        if (!changed) {
            changed |= hasArgsDiff((MakeUpsArgs.MakeUpArgs) mineMakeUpsData.getArgs(28),
                    getTempMakeUpsArgs(28), 28);
        }
        if (!changed) {
            SparseArray<MakeUpsArgs.MakeUpArgs> mineArgs = mineMakeUpsData.getData();
            int size = mineArgs.size();
            for (int i = 0; i < size; i++) {
                MakeUpsArgs.MakeUpArgs args = mineArgs.valueAt(i);
                if (args instanceof MakeUpsArgs.MakeUpShadowArgs) {
                    MakeUpsArgs.MakeUpShadowArgs shadowArgs
                            = (MakeUpsArgs.MakeUpShadowArgs) args;
                    int subType = BeautyShapeManager.shadowIdToShapeType(shadowArgs.getShadowId());
                    if (hasArgsDiff(args, getTempMakeUpsArgs(subType), subType)) {
                        changed = true;
                        break;
                    }
                }
            }
        }
        if (flags != null) {
            flags.put(2, changed);
        }

        return changed;
    }

    /**
     * True only in female mode with type 35 and no strength on the blush, lip or eyebrow args;
     * shadows are not checked.
     */
    public boolean isDefaultMakeUps() {
        if(isMaleMode()){
            return false;
        }

        if (getMakeUpsType() == 35) {
            boolean blush = BeautyUtils.hasStrength(getTempMakeUpsArgs(27));
            boolean lip = BeautyUtils.hasStrength(getTempMakeUpsArgs(26));
            boolean browser = BeautyUtils.hasStrength(getTempMakeUpsArgs(28));
            return !(blush || lip || browser);
        } else {
            return false;
        }
    }

    /**
     * Compares temp against the first make-ups list entry, which saveCurrentTemp2Mine keeps
     * updated, not against the key-64 data. Shadows with ids 4097 and 4098 are left out here.
     */
    public boolean hasMakeUpsDiff() {
        if(isMaleMode()){
            return false;
        }

        MakeUpsInfo firstInfo = getFirstMakeUpsInfo();

        if (firstInfo != null) {
            BaseShapeData data = firstInfo.getData();
            boolean changed;
            changed = hasArgsDiff((MakeUpsArgs.MakeUpArgs) data.getArgs(27),
                    getTempMakeUpsArgs(27), 27);
            if (changed) {
                return true;
            }
            changed = hasArgsDiff((MakeUpsArgs.MakeUpArgs) data.getArgs(26),
                    getTempMakeUpsArgs(26), 26);
            if (changed) {
                return true;
            }
            changed = hasArgsDiff((MakeUpsArgs.MakeUpArgs) data.getArgs(28),
                    getTempMakeUpsArgs(28), 28);
            if (changed) {
                return true;
            }

            SparseArray<MakeUpsArgs.MakeUpArgs> infoArgs = data.getData();
            int size = infoArgs.size();
            for (int i = 0; i < size; i++) {
                MakeUpsArgs.MakeUpArgs args = infoArgs.valueAt(i);
                if (args instanceof MakeUpsArgs.MakeUpShadowArgs) {
                    MakeUpsArgs.MakeUpShadowArgs shadowArgs
                            = (MakeUpsArgs.MakeUpShadowArgs) args;
                    if (shadowArgs.getShadowId() == 4097 ||
                            shadowArgs.getShadowId() == 4098) {
                        continue;
                    }
                    int subType = BeautyShapeManager.shadowIdToShapeType(shadowArgs.getShadowId());
                    if (hasArgsDiff(args, getTempMakeUpsArgs(subType), subType)) {
                        return true;
                    }
                }
            }
        }

        // Also reached when there is no first entry, so an empty make-ups list reports no
        // difference.
        return false;
    }

    /**
     * The saved shadow id is what saveCurrentTemp2Mine stored. An unset type reads as 35, so with
     * nothing selected this is true whenever the saved id is not 35.
     */
    public boolean hasShapeTypeDiffFromSetting() {
        if(isMaleMode()){
            return false;
        }

        return getMakeUpsType() != ShapeSPConfig.getInstance(MyApplication.getApp()).getMakeupShadowId();
    }

    /**
     * True once setMakeUpsType stores any type other than 35, until clearMakeUpsType removes it.
     */
    public boolean isNotDefaultMakeUpsType() {
        if(isMaleMode()){
            return false;
        }

        return getMakeUpsType() != 35;
    }

    /**
     * Only the special shape type is compared. Missing temp or base data gives false.
     */
    public boolean hasSpecialShapeTypeDiffFromBase() {
        IBeautyShapeDataImpl it = getTempShapeData();
        IBeautyShapeDataImpl base = getBaseShapeData();

        if (it == null || base == null) {
            return false;
        }

        return it.getSpecialShapeType() != base.getSpecialShapeType();
    }

    /**
     * When the selected type is 288 or 289 (either one, whatever the mode), the base data is
     * compared. Otherwise the list entry with the selected id is compared. An unknown id gives
     * false.
     */
    public boolean hasSelectedShapeTypeDiff() {
        IBeautyShapeDataImpl it = getTempShapeData();
        ShapeInfo info = null;
        IBeautyShapeDataImpl compared = null;

        int selectedShapeType = getSelectedShapeType();

        if (selectedShapeType != 288 && selectedShapeType != 289) {
            info = BaseResCache.findById(shapeInfos, getSelectedShapeType());
            if (info != null) {
                compared = info.getData();
            }
        } else {
            compared = getBaseShapeData();
        }
        if (it == null || compared == null) {
            return false;
        }

        return it.getSpecialShapeType() != compared.getSpecialShapeType();
    }

    /**
     * Compares temp with the mode's list entry, the same data saveCurrentTemp2Mine updates.
     */
    public boolean hasSpecialShapeTypeDiffFromMine() {
        IBeautyShapeDataImpl it = getTempShapeData();
        ShapeInfo info = getCurrentShapeInfo();
        IBeautyShapeDataImpl mineData = null;
        if (info != null) {
            mineData = info.getData();
        }

        if (it == null || mineData == null) {
            return false;
        }

        return it.getSpecialShapeType() != mineData.getSpecialShapeType();
    }

    /**
     * Changes temp make-ups in place. Lip, eyebrow and blush keep their type index but get 0
     * strength. Each shadow is overwritten with the fresh factory shadow that has the same mapped
     * shape type.
     */
    public void resetMakeUpsToDefault() {
        BaseShapeData makeUpData = getTempMakeUpsData();
        if (makeUpData != null) {
            SparseArray<MakeUpsArgs.MakeUpArgs> src = makeUpData.getData();
            if (src != null) {
                // A fresh defaults list is created on each call so the reset never reads values
                // that earlier edits changed.
                ArrayList<IMakeUpsArgs.IMakeUpShadowArgs> shadowArgsList = BeautyDataFactory.createShadowArgsList();

                int size = src.size();
                for (int i = 0; i < size; i++) {
                    MakeUpsArgs.MakeUpArgs makeUpArgs = src.valueAt(i);
                    if (makeUpArgs instanceof MakeUpsArgs.MakeUpLipArgs) {
                        MakeUpsArgs.MakeUpLipArgs args = (MakeUpsArgs.MakeUpLipArgs) makeUpArgs;
                        BeautyUtils.applyMakeUp(args,
                                args.getMakeUpsTypeIndex(), 0f, 26);
                    } else if (makeUpArgs instanceof MakeUpsArgs.MakeUpEyeBrowArgs) {
                        MakeUpsArgs.MakeUpEyeBrowArgs args = (MakeUpsArgs.MakeUpEyeBrowArgs) makeUpArgs;
                        BeautyUtils.applyMakeUp(args,
                                args.getMakeUpsTypeIndex(), 0f, 28);
                    } else if (makeUpArgs instanceof MakeUpsArgs.MakeUpBlusherArgs) {
                        MakeUpsArgs.MakeUpBlusherArgs args = (MakeUpsArgs.MakeUpBlusherArgs) makeUpArgs;
                        BeautyUtils.applyMakeUp(args,
                                args.getMakeUpsTypeIndex(), 0f, 27);
                    } else if (makeUpArgs instanceof MakeUpsArgs.MakeUpShadowArgs) {
                        MakeUpsArgs.MakeUpShadowArgs shadowArgs
                                = (MakeUpsArgs.MakeUpShadowArgs) makeUpArgs;
                        int subType = shadowIdToShapeType(shadowArgs.getShadowId());
                        //复位默认值
                        shadowArgs.updateMakeUpsArgs(findShadowArgsByShapeType(shadowArgsList, subType));
                    }
                }
            }
        }
    }

    /**
     * Empties every container but keeps them, and keeps userMode. The setters still store values
     * afterwards, while getters return null or the default types until init runs again.
     */
    public void clearAll() {
        currentTempBeautyData = null;
        currentTempNonBeautyData = null;
        if (shapeInfos != null) {
            shapeInfos.clear();
        }
        if (makeUpsInfos != null) {
            makeUpsInfos.clear();
        }
        if (flags != null) {
            flags.clear();
        }
        if (intSettings != null) {
            intSettings.clear();
        }
        if (shapeDataCache != null) {
            shapeDataCache.clear();
        }
        if (makeUpsDataCache != null) {
            makeUpsDataCache.clear();
        }
    }

    /**
     * getMakeUpsType then falls back to 35.
     */
    public void clearMakeUpsType() {
        if (intSettings != null) {
            intSettings.delete(2);
        }
    }

    /**
     * Replaces temp with a clone of the list entry with this id, so edits never touch the entry
     * itself. The type is stored as selected even when no entry matches.
     */
    public void selectShapeType(int shapeType) {
        if (shapeDataCache != null) {
            ShapeInfo shapeInfo = BaseResCache.findById(shapeInfos, shapeType);
            IBeautyShapeDataImpl lastSelected = null;
            if (shapeInfo != null && shapeInfo.getData() != null) {
                //复制一份
                lastSelected = (IBeautyShapeDataImpl) shapeInfo.getData().Clone();
            }
            if (shapeType == 16 || shapeType == 9) {
                // keep the skin values of the current temp data
                IBeautyShapeDataImpl it = getTempShapeData();
                if (it != null && lastSelected != null) {
                    lastSelected.setSmoothSkin(it.getSmoothSkin());
                    lastSelected.setClarityAlpha(it.getClarityAlpha());
                    lastSelected.setSkinWhitening(it.getSkinWhitening());
                    lastSelected.setTeethWhitening(it.getTeethWhitening());
                    lastSelected.setEyeBags(it.getEyeBags());
                    lastSelected.setEyeBright(it.getEyeBright());
                }
            }
            // If no entry matched, null is stored here, and getTempShapeData returns null
            // afterwards.
            shapeDataCache.put(1, lastSelected);
        }
        setSelectedShapeType(shapeType);
    }

    /**
     * Order matters. Mine make-ups are synced into temp first, so the applied make-ups are the
     * mine values. applyMakeUpsToShapeData reads getMakeUpsType, so it must run before
     * clearMakeUpsType, or the shadow would always be type 35. The flags are recomputed last,
     * against the new temp.
     */
    public void commitShapeChanges() {
        MakeUpsData2 currentMakeUpData = getTempMakeUpsData();
        syncMakeUpsArgs(getMineMakeUpsData(),
                currentMakeUpData);
        IBeautyShapeDataImpl baseShapeData = getBaseShapeData();
        if (baseShapeData == null) {
            //空值作默认处理
            baseShapeData = loadDefaultShapeData();
        }
        // Cloned so that base slot 2 stays unchanged and later base comparisons still see the
        // defaults.
        baseShapeData = baseShapeData.Clone();
        applyMakeUpsToShapeData(currentMakeUpData, baseShapeData);
        setTempShapeData(baseShapeData);

        clearMakeUpsType();
        clearSelectedShapeType();
        updateMakeUpsChanged();
        updateShapeChanged();
    }

    /**
     * Collects lip, eyebrow and blush by getArgs key, plus the shadow whose shape type equals the
     * current make-up type; any of these may be null. They are applied only when the shape data is
     * a ShapeData2.
     */
    public boolean applyMakeUpsToShapeData(@Nullable MakeUpsData2 makeUpData,
                                           @Nullable IBeautyDataImpl shapeData) {
        if (shapeData == null || makeUpData == null) {
            return false;
        }

        ArrayList<MakeUpsArgs.MakeUpArgs> argList = new ArrayList<>();
        argList.add(makeUpData.getArgs(26));
        argList.add(makeUpData.getArgs(28));
        argList.add(makeUpData.getArgs(27));

        // With no type set this is 35, so the shadow arg with shape type 35 is chosen.
        int shadowType = getMakeUpsType();

        SparseArray<MakeUpsArgs.MakeUpArgs> makeUpArgs = makeUpData.getData();
        MakeUpsArgs.MakeUpArgs shadowArgs = findArgsByShapeType(makeUpArgs, shadowType);
        argList.add(shadowArgs);

        if (shapeData instanceof ShapeData2) {


            ((ShapeData2) shapeData).updateAllMakeupsData(argList.toArray(new MakeUpsArgs.MakeUpArgs[argList.size()]));
        }
        return false;
    }

    /**
     * A null argument is ignored and leaves the current temp in place.
     */
    public void setTempShapeData(IBeautyShapeDataImpl shapeData) {
        if (shapeDataCache != null && shapeData != null) {
            shapeDataCache.put(1, shapeData);
        }
    }

    /**
     * Unlike setTempShapeData, null is stored, and getTempMakeUpsData then returns null.
     */
    public void setTempMakeUpsData(MakeUpsData2 data) {
        if (makeUpsDataCache != null) {
            makeUpsDataCache.put(32, data);
        }
    }

    public void setMakeUpsType(int type) {
        if (intSettings != null) {
            intSettings.put(2, type);
        }
    }

    public void setSelectedShapeType(int type) {
        if (intSettings != null) {
            intSettings.put(1, type);
        }
    }

    /**
     * Runs two independent halves and returns true if either ran. The shape half copies temp into
     * the mode entry and persists the face shape type and the shape list. The make-up half copies
     * temp into the first make-ups entry and persists that list and the current type as the shadow
     * id.
     */
    public boolean saveCurrentTemp2Mine(Context context) {
        long startTime = System.currentTimeMillis();

        boolean saved = false;
        if (shapeDataCache != null) {
            IBeautyShapeDataImpl curData = shapeDataCache.get(1);
            if (curData != null) {
                ShapeInfo infos = getCurrentShapeInfo();
                if (infos != null && infos.getData() != null) {
                    // The mode entry's data is updated in place, so hasShapeDiffFromMine compares
                    // against the saved values. The casts just below require both objects to be
                    // BaseShapeData.
                    IBeautyShapeDataImpl dst = infos.getData();
                    dst.setSpecialShapeType(curData.getSpecialShapeType());
                    ((BaseShapeData) curData).UpdateAllDataTo((BaseShapeData) dst);
                    infos.setSaved(true);
                }
                // The face shape type is stored even when the mode entry was not found.
                ShapeSPConfig.getInstance(MyApplication.getApp()).setFaceShapeType(userMode, curData.getSpecialShapeType());

                ShapeSyncManager.getInstance().saveInfos(context, (ArrayList) ShapeSyncManager.getInstance().getInfos(context));
                saved = true;
            }

            BaseShapeData makeUpDataInfo = getTempMakeUpsData();
            if (makeUpDataInfo != null) {
                SparseArray<MakeUpsArgs.MakeUpArgs> data = makeUpDataInfo.getData();
                MakeUpsInfo info = getFirstMakeUpsInfo();
                BaseShapeData serverData = null;
                if (info != null) {
                    serverData = info.getData();
                }
                if (serverData != null) {
                    // Each of lip, blush and eyebrow is copied only when the first entry has that
                    // arg.
                    MakeUpsArgs.MakeUpArgs dst = (MakeUpsArgs.MakeUpArgs) serverData.getArgs(26);
                    if (dst != null) {
                        dst.updateMakeUpsArgs(findArgsByShapeType(data, 26));
                    }
                    dst = (MakeUpsArgs.MakeUpArgs) serverData.getArgs(27);
                    if (dst != null) {
                        dst.updateMakeUpsArgs(findArgsByShapeType(data, 27));
                    }
                    dst = (MakeUpsArgs.MakeUpArgs) serverData.getArgs(28);
                    if (dst != null) {
                        dst.updateMakeUpsArgs(findArgsByShapeType(data, 28));
                    }
                    // Shadows are matched by mapped shape type, and shadow ids 4097 and 4098 are
                    // not copied.
                    syncShadowArgs(data, serverData.getData());
                }

                MakeUpsCache.getInstance().saveInfos(context, (ArrayList) MakeUpsCache.getInstance().getInfos(context));

                // Stores the current type, 35 if unset, which hasShapeTypeDiffFromSetting later
                // compares against.
                ShapeSPConfig.getInstance(context).setMakeupShadowId(getMakeUpsType());
                saved = true;
            }
        }

        // Logs the time spent saving, in milliseconds.
        TimeLogger.logVerbose("DataMgr", "DataMgr --> saveCurrentTemp2Mine: " + (System.currentTimeMillis() - startTime));

        return saved;
    }

}
