/*
 * Serves face-shape styles. GetResArrByInfoFilter returns the list saved in shape_info.data and
 * falls back to the built-in styles only when that list is empty. The built-ins depend on the user
 * mode at call time. Male mode gives ids 45-51; any other mode gives 39-44. Each built-in is
 * flagged as default data and holds the factory's shape data.
 */
package com.elnenor.beauty.mgr;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.beauty.data.BeautyDataFactory;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeInfo;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;

import java.util.ArrayList;

/**
 * The face-shape styles: those saved on the device, else the app's own styles of the user mode
 * (39-44 female, 45-51 male, as BeautyDataFactory builds them).
 */
public class ShapeResMgr extends BaseShapeResMgr<ShapeInfo> {
    /**
     * Created when the class loads, so every caller shares this one manager and its lock.
     */
    private static final ShapeResMgr sInstance = new ShapeResMgr();

    public static ShapeResMgr getInstance() {
        return sInstance;
    }

    @Override
    protected String getFileName() {
        // This file is separate from ShapeSyncResMgr's, so saving one list never overwrites the
        // other.
        return "shape_info.data";
    }

    @NonNull
    @Override
    public ArrayList<ShapeInfo> GetResArrByInfoFilter(Context context, @Nullable Object filter) {
        // The filter is ignored. A read failure also gives an empty list, so the built-in styles
        // are shown; nothing is written back here.
        ArrayList<ShapeInfo> list = SyncGetSdcardArr(context);
        return list.isEmpty() ? GetLocalInfoRes(context) : list;
    }

    @NonNull
    @Override
    public ArrayList<ShapeInfo> GetLocalInfoRes(Context context) {
        ArrayList<ShapeInfo> list = new ArrayList<>();
        // The mode is read on each call, so a mode change alters the fallback list on the next
        // call.
        if (SettingStorage.getAppUserMode() == AppUserMode.male) {
            // Each id equals the number in its factory method's name, so HasItem finds the style
            // by that number.
            add(list, 45, BeautyDataFactory.createShapeDataMale45());
            add(list, 46, BeautyDataFactory.createShapeDataMale46());
            add(list, 47, BeautyDataFactory.createShapeDataMale47());
            add(list, 48, BeautyDataFactory.createShapeDataMale48());
            add(list, 49, BeautyDataFactory.createShapeDataMale49());
            add(list, 50, BeautyDataFactory.createShapeDataMale50());
            add(list, 51, BeautyDataFactory.createShapeDataMale51());
        } else {
            add(list, 39, BeautyDataFactory.createShapeData39());
            add(list, 40, BeautyDataFactory.createShapeData40());
            add(list, 41, BeautyDataFactory.createShapeData41());
            add(list, 42, BeautyDataFactory.createShapeData42());
            add(list, 43, BeautyDataFactory.createShapeData43());
            add(list, 44, BeautyDataFactory.createShapeData44());
        }
        return list;
    }

    /**
     * Creates a new info on every call and flags it as default data before adding it.
     */
    private static void add(ArrayList<ShapeInfo> list, int id, ShapeData2 data) {
        ShapeInfo info = new ShapeInfo();
        info.setId(id);
        info.setDefaultData(true);
        info.setData(data);
        list.add(info);
    }
}
