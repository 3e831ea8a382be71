/*
 * Makeup parameters keyed by shape type, each a MakeUpArgs with a strength and a makeup type
 * index. Diffing and copying walk this object's entries and act only on keys that sd2 also holds;
 * cloning deep-copies every entry.
 */
package com.elnenor.beauty.data;

import android.util.SparseArray;

import com.elnenor.beauty.data.base.BaseShapeData;
import com.elnenor.beauty.data.base.MakeUpsArgs;

/**
 * 美妆数据：按美型类型存放唇彩(26)、腮红(27)、眉毛(28)与各款修容(30~35)参数
 */
public class MakeUpsData2 extends BaseShapeData<MakeUpsArgs.MakeUpArgs> {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean HasDiff4Data(BaseShapeData sd2) {
        // Data of another kind never counts as different, and keys missing on either side are
        // skipped. Strengths are compared after formatFloat, so 0.34 and 0.26 both become 0.3 and
        // count as equal.
        if (!(sd2 instanceof MakeUpsData2)) return false;
        SparseArray<MakeUpsArgs.MakeUpArgs> other = ((MakeUpsData2) sd2).getData();
        for (int i = 0, size = mData.size(); i < size; i++) {
            MakeUpsArgs.MakeUpArgs args = mData.valueAt(i);
            MakeUpsArgs.MakeUpArgs o = other.get(mData.keyAt(i));
            if (args == null || o == null) continue;
            if (formatFloat(args.getStrength()) != formatFloat(o.getStrength())
                    || args.getMakeUpsTypeIndex() != o.getMakeUpsTypeIndex()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BaseShapeData UpdateAllDataTo(BaseShapeData sd2) {
        // Writes only into entries sd2 already holds and adds none; when sd2 is not makeup data it
        // is returned unchanged.
        if (sd2 instanceof MakeUpsData2) {
            SparseArray<MakeUpsArgs.MakeUpArgs> target = ((MakeUpsData2) sd2).getData();
            for (int i = 0, size = mData.size(); i < size; i++) {
                MakeUpsArgs.MakeUpArgs args = mData.valueAt(i);
                MakeUpsArgs.MakeUpArgs t = target.get(mData.keyAt(i));
                if (args != null && t != null) {
                    t.updateMakeUpsArgs(args);
                }
            }
        }
        return sd2;
    }

    @Override
    public MakeUpsData2 Clone() {
        try {
            MakeUpsData2 data = (MakeUpsData2) clone();
            // clone() alone would share mData with this object; swapping in a deep copy lets the
            // copy be edited on its own.
            data.setData(cloneData());
            return data;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
