/*
 * Holds the shape and beauty editing state in a lazily created singleton. Init loads the shape and
 * beauty records once, then seeds a map of working sets keyed by TempInfoType: the temp shape, the
 * temp beauty, fixed default sets and a zeroed no-beauty set. Edits change only these working sets
 * until saveCurrentTemp2Mine copies them into the loaded records and writes the managers' arrays
 * to storage. The check methods compare the working sets with the defaults and with the saved
 * records and cache the results in diffFlags, which the getDiff methods read back. A selected
 * style id of 16 switches beauty reads to the no-beauty set.
 */
package com.elnenor.camera.beautyShape;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.elnenor.beauty.data.BeautyData;
import com.elnenor.beauty.data.BeautyInfo;
import com.elnenor.beauty.data.BeautyShapeDataUtils;
import com.elnenor.beauty.data.IData;
import com.elnenor.beauty.data.ShapeData;
import com.elnenor.beauty.data.ShapeInfo;
import com.elnenor.beauty.data.SuperShapeData;
import com.elnenor.beauty.mgr.BaseShapeResMgr;
import com.elnenor.beauty.mgr.BeautyResMgr;
import com.elnenor.beauty.mgr.ShapeResMgr;
import com.elnenor.beauty.mgr.ShapeSyncResMgr;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * <p>
 *     美型美妆 数据管理类
 * </p>
 */

public class DataMgr {
    private static DataMgr instance = null;
    /**
     * Built-in shapes followed by synced ones, searched by res id; the id-288 entry holds the
     * user's saved shape.
     */
    private ArrayList<ShapeInfo> shapeInfos;
    /**
     * Only index 0 is read, as the saved beauty record.
     */
    private ArrayList<BeautyInfo> beautyInfos;
    private volatile SparseArray<IData> tempDataMap;//临时数据map {type_xxx:temp_data(IData)}
    private volatile SparseIntArray selStyleIds;//选择的数据{type_xxx:item_id}
    private volatile SparseBooleanArray diffFlags;//比较值的结果 {checkBoolean_xxx:result}

    /**
     * The null check is repeated inside the class lock, so a thread that waited on the lock does
     * not build a second instance.
     */
    public static DataMgr getInstance() {
        if (instance == null) {
            synchronized (DataMgr.class) {
                if (instance == null) {
                    instance = new DataMgr();
                }
            }
        }
        return instance;
    }

    private DataMgr() {
    }

    private volatile boolean initialized = false;//是否初始化过

    public void Init(Context context) {
        if (initialized) {
            return;
        }
        // The flag is set before loading, so a later call returns at once even if this one failed
        // partway; only clear() allows a reload.
        initialized = true;
        if (shapeInfos == null){
            shapeInfos = new ArrayList<>();
        }
        if (beautyInfos == null){
            beautyInfos = new ArrayList<>();
        }
        if (tempDataMap == null){
            tempDataMap = new SparseArray<>();
        }
        if (selStyleIds == null){
            selStyleIds = new SparseIntArray();
        }
        if (diffFlags == null){
            diffFlags = new SparseBooleanArray();
        }
        diffFlags.clear();
        selStyleIds.clear();
        beautyInfos.clear();
        tempDataMap.clear();
        shapeInfos.clear();
        //初始化 ShapeInfo
        ArrayList<ShapeInfo> arrS = ShapeResMgr.getInstance().GetResArrByInfoFilter(context, null);
        shapeInfos.addAll(arrS);
        ArrayList<ShapeInfo> arrSMine = ShapeSyncResMgr.getInstance().GetResArrByInfoFilter(context, null);
        // HasItem then searches the combined list for the id-288 entry.
        shapeInfos.addAll(arrSMine);
        //存储选中shape数据 (288: 我的美型)
        ShapeInfo infoMine = ShapeSyncResMgr.HasItem(shapeInfos, 288);
        if (infoMine != null && infoMine.getData() != null) {
            // A clone, so edits change the working copy and not the stored record until
            // saveCurrentTemp2Mine copies it back.
            ShapeData shapeData = (ShapeData) infoMine.getData().clone();
            tempDataMap.put(TempInfoType.type_shape, shapeData);
        }
        //初始化 BeautyInfo
        ArrayList<BeautyInfo> arrB = BeautyResMgr.getInstance().GetResArrByInfoFilter(context, null);
        if (arrB != null) {
            // An empty query result falls back to the bundled local beauty resources. A null
            // result skips beauty loading, leaving no temp beauty entry.
            if (arrB.size() == 0) {
                arrB.addAll(BeautyResMgr.getInstance().GetLocalInfoRes(context));
            }
            if (arrB.size() > 0) {
                // The first record seeds the temp beauty data, matching getDBBeautyInfo, which
                // also treats index 0 as the saved record.
                BeautyData beautyData = (BeautyData) arrB.get(0).getData().clone();
                tempDataMap.put(TempInfoType.type_beauty, beautyData);
            }
            beautyInfos.addAll(arrB);
        }
        //初始化其他数据
        initDefShapeData();
        // Runs after tempDataMap exists, so the default and no-beauty sets are always stored for
        // reset and the checks to read.
        initDefBeautyData();
        initNonBeautyData();
    }

    /**
     * 初始化默认的 ShapeData
     */
    @Nullable
    private ShapeData initDefShapeData() {
        // Fills a new ShapeData from SuperShapeData's default values and stores it as the default
        // shape set; returns null only when tempDataMap was never created.
        if (tempDataMap != null) {
            ShapeData shapeData = new ShapeData();
            BeautyShapeDataUtils.SetShapeData(SuperShapeData.GetDefultMineShape(), shapeData);
            tempDataMap.put(TempInfoType.type_shape_def, shapeData);
            return shapeData;
        }
        return null;
    }

    /**
     * 初始化默认的 BeautyData
     */
    @Nullable
    private BeautyData initDefBeautyData() {
        // Default values are copied into a new BeautyData, which becomes the reference for
        // checkCurrentBeauty2Default and resetAll2DefaultData.
        if (tempDataMap != null) {
            BeautyData beautyData = new BeautyData();
            BeautyShapeDataUtils.UpdateAllBeautyData(SuperShapeData.GetDefBeautyData(), beautyData);
            tempDataMap.put(TempInfoType.type_beauty_def, beautyData);
            return beautyData;
        }
        return null;
    }

    /**
     * 初始化无美妆保存数据
     */
    @Nullable
    private BeautyData initNonBeautyData() {
        if (tempDataMap != null) {
            BeautyData beautyData = new BeautyData();
            // The object itself is stored, so the zeroing on the next lines is what the map holds.
            tempDataMap.put(TempInfoType.type_beauty_non, beautyData);
            beautyData.setClarityAlpha(0);
            beautyData.setSmoothSkin(0);
            beautyData.setSkinWhitening(0);
            beautyData.setTeethWhitening(0);
            return beautyData;
        }
        return null;
    }

    /**
     * 选中了一个Style,只改变临时数据
     * @param resId shapedata.resid
     */
    public void onStyleItemSelect(int resId){
        // Replaces the temp shape with a clone of the picked shape, then zeroes the no-beauty
        // set's four values. An unknown resId leaves the temp shape unchanged, but resId is still
        // recorded as the selection.
        if (tempDataMap != null){
            ShapeInfo info = BaseShapeResMgr.HasItem(shapeInfos, resId);
            if (info != null) {
                ShapeData shapeData = (ShapeData) info.getData().clone();
                tempDataMap.put(TempInfoType.type_shape, shapeData);
            }

            BeautyData beautyData = getCurrentTempNonBeautyData();
            if (beautyData != null){
                beautyData.setSkinWhitening(0);
                beautyData.setTeethWhitening(0);
                beautyData.setSmoothSkin(0);
                beautyData.setClarityAlpha(0);
            }
        }
        if (selStyleIds != null){
            selStyleIds.put(SelStyle.type_sel_style, resId);
        }
    }

    /**
     * 恢复所有的数据到  确定之后的数据
     */
    public void resetAll2DefaultData(){
        //美型
        ShapeData tempData = getCurrentTempShapeData();
        // Creates either temp entry if it is missing, then copies the default values into it in
        // place, so holders of the temp reference see the reset.
        if (tempData == null){
            tempData = new ShapeData();
            tempDataMap.put(TempInfoType.type_shape, tempData);
        }
        ShapeData defData = getCurrentDefShapeData();
        if (defData == null){
            defData = initDefShapeData();
        }
        BeautyShapeDataUtils.UpdateAllShapeData(defData, tempData);
        //美妆
        BeautyData tempBeautyData = getCurrentTempBeautyData();
        if (tempBeautyData == null){
            tempBeautyData = new BeautyData();
            tempDataMap.put(TempInfoType.type_beauty, tempBeautyData);
        }
        BeautyData defBeautyData = getCurrentDefBeautyData();
        if (defBeautyData == null){
            defBeautyData = initDefBeautyData();
        }
        BeautyShapeDataUtils.UpdateAllBeautyData(defBeautyData, tempBeautyData);

        // The selection is cleared before the checks, so they compare the temp beauty set rather
        // than the no-beauty set, and both cached flags match the reset state.
        clearSelStyleId();
        clearCurrentNonBeautyData();
        checkDiff2Default();
        checkDiff2Mine();
    }

    /**
     * 获取当前选中的Style
     * @return shapeData.resid
     */
    @SuppressLint("WrongConstant")
    public int getCurrentSelStyleId(){
        if (selStyleIds != null){
            // SparseIntArray returns 0 for a missing key, so 0 means no style is selected.
            return selStyleIds.get(SelStyle.type_sel_style);
        }
        return 0;
    }

    private void clearSelStyleId(){
        if (selStyleIds != null){
            selStyleIds.delete(SelStyle.type_sel_style);
        }
    }

    /**
     * 改变当前选中的StyleId
     * @param resId
     */
    public void setCurrentSelStyleId(int resId){
        if (selStyleIds != null){
            selStyleIds.put(SelStyle.type_sel_style, resId);
        }
    }

    /**
     * 获得临时的美型数据
     *
     * @return 当前正在使用的美型数据
     */
    @Nullable
    public ShapeData getCurrentTempShapeData() {
        if (tempDataMap != null) {
            Object result = tempDataMap.get(TempInfoType.type_shape);
            if (result != null && result instanceof ShapeData) {
                ShapeData data = (ShapeData) result;
                return data;
            }
        }
        return null;
    }

    public BeautyData getCurrentShowTempBeautyData(){
        // Style 16 is the no-beauty choice, so its set is shown instead of the temp beauty data.
        if (getCurrentSelStyleId() == 16){//无美妆
            return getCurrentTempNonBeautyData();
        } else {
            return getCurrentTempBeautyData();
        }
    }

    public ShapeData getCurrentShowTempShapeData(){
        return getCurrentTempShapeData();
    }

    /**
     * 获得临时的美妆数据
     *
     * @return 当前正在使用的美妆数据
     */
    @Nullable
    public BeautyData getCurrentTempBeautyData() {
        if (tempDataMap != null) {
            Object result = tempDataMap.get(TempInfoType.type_beauty);
            if (result != null && result instanceof BeautyData) {
                BeautyData data = (BeautyData) result;
                return data;
            }
        }
        return null;
    }

    public void setCurrentTempBeautyData(BeautyData beautyData){
        if (tempDataMap != null && beautyData != null){
            // Stores the given object itself, not a copy, so the caller's later changes show
            // through; a null argument is ignored.
            tempDataMap.put(TempInfoType.type_beauty, beautyData);
        }
    }

    public void setCurrentTempNonBeautyData(BeautyData beautyData){
        if (tempDataMap != null && beautyData != null){
            tempDataMap.put(TempInfoType.type_beauty_non, beautyData);
        }
    }

    public void setCurrentTempShapeData(ShapeData shapeData){
        if (tempDataMap != null && shapeData != null){
            tempDataMap.put(TempInfoType.type_shape, shapeData);
        }
    }

    /**
     * 获得临时的 无美妆数据
     */
    @Nullable
    public BeautyData getCurrentTempNonBeautyData() {
        if (tempDataMap != null) {
            Object result = tempDataMap.get(TempInfoType.type_beauty_non);
            if (result != null && result instanceof BeautyData) {
                BeautyData data = (BeautyData) result;
                return data;
            }
        }
        return null;
    }

    public void  clearCurrentNonBeautyData(){
        BeautyData beautyData = getCurrentTempNonBeautyData();
        if (beautyData != null) {
            beautyData.setTeethWhitening(0);
            beautyData.setSkinWhitening(0);
            beautyData.setSmoothSkin(0);
            beautyData.setClarityAlpha(0);
        }
    }

    /**
     * 获得默认的美型数据
     */
    @Nullable
    private ShapeData getCurrentDefShapeData() {
        if (tempDataMap != null) {
            Object result = tempDataMap.get(TempInfoType.type_shape_def);
            if (result != null && result instanceof ShapeData) {
                ShapeData data = (ShapeData) result;
                return data;
            }
        }
        return null;
    }

    @Nullable
    public BeautyData getCurrentDefBeautyData(){
        if (tempDataMap != null) {
            Object result = tempDataMap.get(TempInfoType.type_beauty_def);
            if (result != null && result instanceof BeautyData) {
                BeautyData data = (BeautyData) result;
                return data;
            }
        }
        return null;
    }

    /**
     * 临时的shapedata 在指定的type上，是否相对于默认数据更改了
     *
     * @param type shapedata.type
     */
    public boolean getCurrentTempShapeDataIsDefValue(int type) {
        // Forwards the temp set, then the default set, to HasDiff4ShapeData for the one given
        // type.
        return BeautyShapeDataUtils.HasDiff4ShapeData(getCurrentTempShapeData(), getCurrentDefShapeData(), type);
    }

    /**
     * 当前临时的ShapeData 在指定的值上是否调节有效, 默认值表示无效
     */
    public boolean getCurrentTempShapeDataIsValid(int type){
        return BeautyShapeDataUtils.IsShapeDataValidValue(getCurrentTempShapeData(), type);
    }
    /**
     * 根据当前temp数据，type  判断数据是否有效
     *
     * @param type beautydata.type
     */
    public boolean getCurrentBeautyDataIsValid(int type) {
        BeautyData temp = null;
        if (getCurrentSelStyleId() == 16){
            temp = getCurrentTempNonBeautyData();//无美妆没有默认值
        } else {
            temp = getCurrentTempBeautyData();
        }
        return BeautyShapeDataUtils.IsBeautyDataValidValue(temp, type);
    }

    /**
     * 根据初始数据和当前数据比较是否相对于初始数据，是否改变
     */
    public boolean getDiff2Default() {
        if (diffFlags != null){
            // SparseBooleanArray returns false for a missing key, so this reads false until
            // checkDiff2Default has run; nothing is recomputed here.
            return diffFlags.get(CheckBoolean.type_check_2_default);
        }
        return false;
    }

    /**
     * 根据我的数据和当前数据比较是否相对于我的数据，是否改变
     */
    public boolean getDiff2Mine() {
        if (diffFlags != null){
            return diffFlags.get(CheckBoolean.type_check_2_mine);
        }
        return false;
    }

    /**
     * 检查美型美妆和默认比较 true 有区别
     */
    public boolean checkDiff2Default() {
        // Both checks run before they are combined, and the result is cached for getDiff2Default.
        boolean beautyDiff = checkCurrentBeauty2Default();
        boolean shapeDiff = checkCurrentShape2Default();
        boolean result = (beautyDiff || shapeDiff);
        if (diffFlags != null){
            diffFlags.put(CheckBoolean.type_check_2_default, result);
        }
        return result;
    }

    /**
     * 检查美型美妆和初始美型美妆比较
     */
    public boolean checkDiff2Mine() {
        boolean beautyDiff = checkCurrentBeauty2Mine();
        boolean shapeDiff = checkCurrentShape2Mine();
        boolean result =  (beautyDiff || shapeDiff);
        if (diffFlags != null){
            diffFlags.put(CheckBoolean.type_check_2_mine, result);
        }
        return result;
    }

    /**
     * 检查美型是否和初始美型比较，检测参考上面的方法
     */
    public boolean checkCurrentShape2Mine() {
        ShapeData tempSaveData = getCurrentTempShapeData();
        // Compares with the id-288 record, which holds the last saved shape; a missing record is
        // passed as null.
        ShapeInfo mineInfo = ShapeSyncResMgr.HasItem(shapeInfos, 288);
        ShapeData mineSaveData = mineInfo != null ? mineInfo.getData() : null;
        boolean result = BeautyShapeDataUtils.HasDiff4ShapeData(mineSaveData, tempSaveData);
        return result;
    }

    /**
     * 检查美妆是否和初始美妆比较，检测同上
     */
    public boolean checkCurrentBeauty2Mine() {
        BeautyData temp = null;
        // With style 16 the no-beauty set is compared; otherwise the temp beauty set is compared,
        // and either is checked against the first beauty record.
        if (getCurrentSelStyleId() == 16){
            temp = getCurrentTempNonBeautyData();//无美妆没有默认值
        } else {
            temp = getCurrentTempBeautyData();
        }
        //美妆-我的
        BeautyInfo beautyInfo = getDBBeautyInfo();
        BeautyData mySaveData = beautyInfo != null ? beautyInfo.getData() : null;
        boolean result = BeautyShapeDataUtils.HasDiff4BeautyData(mySaveData, temp);
        return result;
    }

    /**
     * 检查美妆是否和默认比较，检测同上
     */
    public boolean checkCurrentBeauty2Default() {
        BeautyData temp = null;
        if (getCurrentSelStyleId() == 16){
            temp = getCurrentTempNonBeautyData();//无美妆没有默认值
        } else {
            temp = getCurrentTempBeautyData();
        }
        BeautyData defData = getCurrentDefBeautyData();//美妆-默认
        boolean result = BeautyShapeDataUtils.HasDiff4BeautyData(defData, temp);
        return result;
    }

    /**
     * 检查美型是否和默认比较，检测同上
     */
    public boolean checkCurrentShape2Default() {
        ShapeData temp = getCurrentTempShapeData();
        ShapeData defData = getCurrentDefShapeData();
        boolean result = BeautyShapeDataUtils.HasDiff4ShapeData(defData, temp);
        return result;
    }

    /**
     * 当前临时美型美妆，保存至至自己的shapeinfo
     *
     * @param shapeInfo your ui.context
     */
    public boolean saveCurrentTemp2Mine(Context shapeInfo) {
        // Saves shape and beauty as independent parts and returns true if either part found its
        // temp data; the parameter is the Context handed to the managers' storage calls.
        boolean rslt = false;
        if (tempDataMap != null){
            Object result = tempDataMap.get(TempInfoType.type_shape);
            if (result != null && result instanceof ShapeData) {
                ShapeData tempData = (ShapeData) result;
                ShapeInfo info = ShapeSyncResMgr.HasItem(shapeInfos, 288);
                if (info != null){
                    // After this copy, checkCurrentShape2Mine compares against the newly saved
                    // shape.
                    info.copyAllData(tempData);
                    info.setSaved(true);
                }
                ShapeSyncResMgr.getInstance().SyncSaveSdcardArr(shapeInfo, ShapeSyncResMgr.getInstance().SyncGetSdcardArr(shapeInfo));
                rslt = true;
            }
            result = tempDataMap.get(TempInfoType.type_beauty);
            // With the no-beauty style selected, the no-beauty set is first copied over the temp
            // beauty data, so that set is what gets saved.
            if (getCurrentSelStyleId() == 16 && result != null && result instanceof BeautyData){
                BeautyData nonData = getCurrentTempNonBeautyData();
                BeautyData tempData = (BeautyData) result;
                BeautyShapeDataUtils.UpdateAllBeautyData(nonData, tempData);
            }
            if (result != null && result instanceof BeautyData) {
                BeautyData tempData = (BeautyData) result;
                BeautyInfo info = getDBBeautyInfo();
                if (info != null){
                    info.copyAllData(tempData);
                }
                //保存到本地
                BeautyResMgr.getInstance().SyncSaveSdcardArr(shapeInfo, BeautyResMgr.getInstance().SyncGetSdcardArr(shapeInfo));
                rslt = true;
            }
        }
        return rslt;
    }

    public BeautyInfo getDBBeautyInfo(){
        if (beautyInfos != null && beautyInfos.size() != 0){
            return beautyInfos.get(0);
        }
        return null;
    }

    public void clear(){
        if (shapeInfos != null) {
            shapeInfos.clear();
        }
        if (beautyInfos != null){
            beautyInfos.clear();
        }
        if (diffFlags != null){
            diffFlags.clear();
        }
        if (selStyleIds != null){
            selStyleIds.clear();
        }
        if (tempDataMap != null){
            tempDataMap.clear();
        }
        // The next getInstance builds a new object that Init loads again; callers still holding
        // this object see empty containers.
        instance = null;
        initialized = false;
    }

    /**
     * Distinct bit values used as keys in tempDataMap; source retention keeps them to compile
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TempInfoType{
        int type_shape = 1;//临时的美型
        int type_shape_def = 1 << 1;//默认的美型
        int type_beauty = 1 << 2;//临时的美妆
        int type_beauty_def = 1 << 3;
        int type_beauty_non = 1 << 4;//无美妆的数据保存
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SelStyle{
        /**
         * The single key under which selStyleIds keeps the selected style id.
         */
        int type_sel_style = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CheckBoolean{
        /**
         * Keys in diffFlags for the cached default and saved-record comparisons.
         */
        int type_check_2_default = 2;
        int type_check_2_mine = 1;
    }
}
