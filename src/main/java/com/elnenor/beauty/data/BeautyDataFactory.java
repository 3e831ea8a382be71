/*
 * Builds preset beauty data from hard-coded tables: ShapeData2 presets for special types 39 to 44,
 * ShapeDataMale2 presets for 45 to 51, and one MakeUpsData2 makeup set. Each shape factory follows
 * the same path. It first builds a list of special-area holders. In each holder the strength areas
 * are set, then UI areas are added for those keys, and then each strength is computed from a
 * current value. The factory stores that list and the special type, then copies the strength value
 * of every ShapeConfig item into the data. The makeup factory gathers lip, eyebrow, blusher and
 * shadow arguments keyed by shape type, and getShadowResource maps shadow ids to drawable
 * resources. Nothing is cached: every call constructs new objects from the literals below.
 */
package com.elnenor.beauty.data;

import android.util.SparseArray;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.beauty.data.base.AbstractShapeItem;
import com.elnenor.beauty.data.base.BaseShapeData;
import com.elnenor.beauty.data.base.IMakeUpsArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs;
import com.elnenor.beauty.data.base.ShapeArea;
import com.elnenor.beauty.data.base.ShapeArgs2;
import com.elnenor.beauty.data.base.ShapeConfig;
import com.elnenor.beauty.data.base.ShapeItem;
import com.elnenor.beauty.data.base.UIArea;
import com.elnenor.camera21.R;

import java.util.ArrayList;

/**
 * Every member is static and the class has no fields, so no call depends on an earlier one or
 * needs setup. Two calls to the same factory return separate objects built from the same literals.
 */
public class BeautyDataFactory
{
    /**
     * Returns one holder for each of the male types 45 to 51, in ascending order. All seven get
     * the same cur and sum. The sum becomes the end step of every UI area, the start step is fixed
     * at 5, and cur is the value passed to getValue4UI for each strength. The FloatRange
     * annotations are lint hints only, and nothing here clamps a value outside 0 to 10. For
     * example, (0, 5) from createShapeDataMale45Low yields seven holders whose strengths are all
     * read at UI value 0.
     */
    private static ArrayList<FaceShapeArgs> buildMaleSpecialAreas(@FloatRange(from = 0, to = 10) float cur, @FloatRange(from = 0, to = 10) float sum)
    {
        // The builders return SpecialFaceHolder. The compiler accepts them in this list only as
        // FaceShapeArgs, so any method added here must return that type or a subtype of it.
        ArrayList<FaceShapeArgs> specialDataS = new ArrayList<>();
        specialDataS.add(buildStrengthArea45(cur, sum));
        specialDataS.add(buildStrengthArea46(cur, sum));
        specialDataS.add(buildStrengthArea47(cur, sum));
        specialDataS.add(buildStrengthArea48(cur, sum));
        specialDataS.add(buildStrengthArea49(cur, sum));
        specialDataS.add(buildStrengthArea50(cur, sum));
        specialDataS.add(buildStrengthArea51(cur, sum));
        return specialDataS;
    }

    /**
     * Returns six SpecialFace entries for types 39 to 44, in ascending order. The list is the same
     * whichever preset asks for it. Only the special type and the ShapeConfig passed afterwards
     * differ between createShapeData39 and createShapeData44.
     */
    private static ArrayList<FaceShapeArgs> buildShapeSpecialAreas(@FloatRange(from = 0, to = 10) float cur, @FloatRange(from = 0, to = 10) float sum)
    {
        ArrayList<FaceShapeArgs> specialDataS = new ArrayList<>();
        specialDataS.add(buildShapeArea39(cur, sum));
        specialDataS.add(buildShapeArea40(cur, sum));
        specialDataS.add(buildShapeArea41(cur, sum));
        specialDataS.add(buildShapeArea42(cur, sum));
        specialDataS.add(buildShapeArea43(cur, sum));
        specialDataS.add(buildShapeArea44(cur, sum));
        return specialDataS;
    }


    /**
     * Runs the same three steps with the same arguments as createShapeData39, so both return
     * matching data. A change to buildShapeConfig39 or buildShapeSpecialAreas reaches both
     * methods, but an edit to the lines of only one of them makes the two presets differ.
     */
    public static ShapeData2 createShapeData39Copy()
    {
        ShapeData2 shapeData = new ShapeData2();
        // With cur 5 and sum 5, every UI area in the six entries gets start step 5 and end step 5,
        // and each strength is taken from getValue4UI(5).
        shapeData.setSpecialData(BeautyDataFactory.buildShapeSpecialAreas(5, 5));
        shapeData.setSpecialShapeType(39);
        // The config is applied last and writes one UI strength per config item. For
        // buildShapeConfig39 that is 27 writes, keyed by the types 1 to 25, 39 and 65.
        applyShapeConfig(shapeData, BeautyDataFactory.buildShapeConfig39());
        return shapeData;
    }

    /**
     * This is the pattern shared by the presets 39 to 44: a new ShapeData2, all six special areas
     * at cur 5 and sum 5, the preset's special type, and the matching buildShapeConfig table
     * copied in by applyShapeConfig.
     */
    public static ShapeData2 createShapeData39()
    {
        ShapeData2 shapeData = new ShapeData2();
        shapeData.setSpecialData(BeautyDataFactory.buildShapeSpecialAreas(5, 5));
        shapeData.setSpecialShapeType(39);
        applyShapeConfig(shapeData, BeautyDataFactory.buildShapeConfig39());
        return shapeData;
    }

    /**
     * A variant of createShapeData39 with two changes. The special areas are read at current value
     * 0, and the config comes from buildShapeConfig39Low, whose items are all built with start 0
     * and whose step is 0 for every key except 39.
     */
    public static ShapeData2 createShapeData39Low()
    {
        ShapeData2 shapeData = new ShapeData2();
        // A cur of 0 changes only the strengths, since each becomes getValue4UI(0). The sum stays
        // 5, so the UI areas keep start step 5 and end step 5, as in the other presets.
        shapeData.setSpecialData(BeautyDataFactory.buildShapeSpecialAreas(0, 5));
        shapeData.setSpecialShapeType(39);
        // buildShapeConfig39Low is private, and this is the only call to it in the class.
        applyShapeConfig(shapeData, BeautyDataFactory.buildShapeConfig39Low());
        return shapeData;
    }

    /**
     * Same steps as createShapeData39 with type 40. buildShapeConfig40 differs from the 39 table
     * only in the key of its last item and the type given to ShapeConfig.
     */
    public static ShapeData2 createShapeData40()
    {
        ShapeData2 shapeData = new ShapeData2();
        shapeData.setSpecialData(BeautyDataFactory.buildShapeSpecialAreas(5, 5));
        shapeData.setSpecialShapeType(40);
        applyShapeConfig(shapeData, BeautyDataFactory.buildShapeConfig40());
        return shapeData;
    }

    /**
     * Same steps as createShapeData39 with type 41. Its config table matches the 39 table except
     * for the last key and the config type.
     */
    public static ShapeData2 createShapeData41()
    {
        ShapeData2 shapeData = new ShapeData2();
        shapeData.setSpecialData(BeautyDataFactory.buildShapeSpecialAreas(5, 5));
        shapeData.setSpecialShapeType(41);
        applyShapeConfig(shapeData, BeautyDataFactory.buildShapeConfig41());
        return shapeData;
    }

    /**
     * Same steps as createShapeData39 with type 42. The special-area list still holds all six
     * entries, including the 42 entry, which has its own area numbers.
     */
    public static ShapeData2 createShapeData42()
    {
        ShapeData2 shapeData = new ShapeData2();
        shapeData.setSpecialData(BeautyDataFactory.buildShapeSpecialAreas(5, 5));
        shapeData.setSpecialShapeType(42);
        applyShapeConfig(shapeData, BeautyDataFactory.buildShapeConfig42());
        return shapeData;
    }

    /**
     * Same steps as createShapeData39 with type 43. Only the special type and the last key of the
     * config table differ from the 39 preset.
     */
    public static ShapeData2 createShapeData43()
    {
        ShapeData2 shapeData = new ShapeData2();
        shapeData.setSpecialData(BeautyDataFactory.buildShapeSpecialAreas(5, 5));
        shapeData.setSpecialShapeType(43);
        applyShapeConfig(shapeData, BeautyDataFactory.buildShapeConfig43());
        return shapeData;
    }

    /**
     * Same steps as createShapeData39 with type 44, the last of the six entries built by
     * buildShapeSpecialAreas.
     */
    public static ShapeData2 createShapeData44()
    {
        ShapeData2 shapeData = new ShapeData2();
        shapeData.setSpecialData(BeautyDataFactory.buildShapeSpecialAreas(5, 5));
        shapeData.setSpecialShapeType(44);
        applyShapeConfig(shapeData, BeautyDataFactory.buildShapeConfig44());
        return shapeData;
    }

    /**
     * Male presets set the special type before anything else. The config call two lines below
     * reads the type back through getSpecialShapeType, so moving the setter after it would build
     * the config for whatever type the object held before.
     */
    public static ShapeDataMale2 createShapeDataMale45()
    {
        ShapeDataMale2 shapeData = new ShapeDataMale2();
        shapeData.setSpecialShapeType(45);
        shapeData.setSpecialData(BeautyDataFactory.buildMaleSpecialAreas(5, 5));
        // Uses the generic table with the preset's own item at start 0, end 10 and step 5. The
        // same three numbers go to the ShapeConfig itself, and every item's strength value is then
        // copied into the data.
        applyShapeConfig(shapeData, BeautyDataFactory.buildShapeConfig(shapeData.getSpecialShapeType(), 0, 10, 5));
        return shapeData;
    }

    /**
     * Performs exactly the same steps as createShapeDataMale45, so both return matching data.
     * Edits meant for one preset must be made in both methods if they should stay equal.
     */
    public static ShapeDataMale2 createShapeDataMale45Default()
    {
        ShapeDataMale2 shapeData = new ShapeDataMale2();
        shapeData.setSpecialShapeType(45);
        shapeData.setSpecialData(BeautyDataFactory.buildMaleSpecialAreas(5, 5));
        applyShapeConfig(shapeData, BeautyDataFactory.buildShapeConfig(shapeData.getSpecialShapeType(), 0, 10, 5));
        return shapeData;
    }

    /**
     * Unlike the other male presets, this passes the literal 45 to buildMaleShapeConfig instead of
     * reading back the special type. A change to the type must be made in both places. The areas
     * are read at current value 0, and every config item gets its start, end and step rewritten.
     */
    public static ShapeDataMale2 createShapeDataMale45Low()
    {
        ShapeDataMale2 shapeData = new ShapeDataMale2();
        shapeData.setSpecialShapeType(45);
        shapeData.setSpecialData(BeautyDataFactory.buildMaleSpecialAreas(0, 5));
        applyShapeConfig(shapeData, BeautyDataFactory.buildMaleShapeConfig(45));
        return shapeData;
    }

    /**
     * Same steps as createShapeDataMale45 with type 46. The seven male holders, including the 46
     * holder with four strength areas, are shared unchanged.
     */
    public static ShapeDataMale2 createShapeDataMale46()
    {
        ShapeDataMale2 shapeData = new ShapeDataMale2();
        shapeData.setSpecialShapeType(46);
        shapeData.setSpecialData(BeautyDataFactory.buildMaleSpecialAreas(5, 5));
        applyShapeConfig(shapeData, BeautyDataFactory.buildShapeConfig(shapeData.getSpecialShapeType(), 0, 10, 5));
        return shapeData;
    }

    /**
     * Same steps as createShapeDataMale45 with type 47, so the config's own item is keyed 47 at
     * start 0, end 10 and step 5.
     */
    public static ShapeDataMale2 createShapeDataMale47()
    {
        ShapeDataMale2 shapeData = new ShapeDataMale2();
        shapeData.setSpecialShapeType(47);
        shapeData.setSpecialData(BeautyDataFactory.buildMaleSpecialAreas(5, 5));
        applyShapeConfig(shapeData, BeautyDataFactory.buildShapeConfig(shapeData.getSpecialShapeType(), 0, 10, 5));
        return shapeData;
    }

    /**
     * Same steps as createShapeDataMale45 with type 48. The key 48 does not collide with any fixed
     * key of the generic table, so the generic table keeps all 28 entries.
     */
    public static ShapeDataMale2 createShapeDataMale48()
    {
        ShapeDataMale2 shapeData = new ShapeDataMale2();
        shapeData.setSpecialShapeType(48);
        shapeData.setSpecialData(BeautyDataFactory.buildMaleSpecialAreas(5, 5));
        applyShapeConfig(shapeData, BeautyDataFactory.buildShapeConfig(shapeData.getSpecialShapeType(), 0, 10, 5));
        return shapeData;
    }

    /**
     * Same steps as createShapeDataMale45 with type 49. The holder for 49 keys its single strength
     * area at 65, but the config item is still keyed 49.
     */
    public static ShapeDataMale2 createShapeDataMale49()
    {
        ShapeDataMale2 shapeData = new ShapeDataMale2();
        shapeData.setSpecialShapeType(49);
        shapeData.setSpecialData(BeautyDataFactory.buildMaleSpecialAreas(5, 5));
        applyShapeConfig(shapeData, BeautyDataFactory.buildShapeConfig(shapeData.getSpecialShapeType(), 0, 10, 5));
        return shapeData;
    }

    /**
     * Same steps as createShapeDataMale45 with type 50. The holder for 50 has one strength area
     * keyed by 50 itself.
     */
    public static ShapeDataMale2 createShapeDataMale50()
    {
        ShapeDataMale2 shapeData = new ShapeDataMale2();
        shapeData.setSpecialShapeType(50);
        shapeData.setSpecialData(BeautyDataFactory.buildMaleSpecialAreas(5, 5));
        applyShapeConfig(shapeData, BeautyDataFactory.buildShapeConfig(shapeData.getSpecialShapeType(), 0, 10, 5));
        return shapeData;
    }

    /**
     * Same steps as createShapeDataMale45 with type 51, the last holder in the male list.
     */
    public static ShapeDataMale2 createShapeDataMale51()
    {
        ShapeDataMale2 shapeData = new ShapeDataMale2();
        shapeData.setSpecialShapeType(51);
        shapeData.setSpecialData(BeautyDataFactory.buildMaleSpecialAreas(5, 5));
        applyShapeConfig(shapeData, BeautyDataFactory.buildShapeConfig(shapeData.getSpecialShapeType(), 0, 10, 5));
        return shapeData;
    }


    /**
     * Starts from the generic table at start 0, end 10 and step 5, then rewrites the start, end
     * and step of every item in it, including the item for shapeType itself. The 0, 10 and 5
     * passed in therefore survive only in the ShapeConfig's own fields. For example, item 15 is
     * built with 4, 4 and 4 and ends at start 0, end 10 and step 0, or at end 5 when
     * BeautyUtils.isFaceType reports 15 as a face type.
     */
    private static ShapeConfig buildMaleShapeConfig(int shapeType)
    {
        ShapeConfig shapeConfig = BeautyDataFactory.buildShapeConfig(shapeType, 0, 10, 5);
        // The edits go to the ShapeItem objects themselves. They show up in the returned config
        // provided getItems hands back the items it was constructed with, as buildShapeConfig
        // passes them in.
        SparseArray<ShapeItem> items = shapeConfig.getItems();
        int size = items.size();
        // SparseArray keeps its keys sorted, so valueAt walks the items by ascending shape type.
        // The order has no effect here, since each item is edited on its own.
        for (int i = 0; i < size; i++)
        {
            ShapeItem shapeItem = items.valueAt(i);
            // 脸型类参数范围为0-5，其余为0-10
            if (BeautyUtils.isFaceType(shapeItem.getShapeType()))
            {
                shapeItem.setStartValue(0);
                shapeItem.setEndValue(5);
                shapeItem.setStepValue(0);
                // The continue keeps the 0 to 10 block below from overwriting the end value of 5
                // just set for a face-type item.
                continue;
            }
            shapeItem.setStartValue(0);
            shapeItem.setEndValue(10);
            shapeItem.setStepValue(0);
        }
        return shapeConfig;
    }


    /**
     * Public table behind createShapeData39 and createShapeData39Copy. It has 27 items keyed by
     * shape type, and most are all zero. Items 15, 17, 18, 19, 20 and 16 have equal start, end and
     * step. Items 3 and 9 start at 0 and share their end and step. The last item is keyed by the
     * config type and carries the same 0, 10 and 5 as the ShapeConfig.
     */
    public static ShapeConfig buildShapeConfig39()
    {
        SparseArray<ShapeItem> items = new SparseArray<>();
        ShapeItem shapeItem11 = new ShapeItem(15, 3.5f, 3.5f, 3.5f);
        // Each item is stored under its own getShapeType, so lookups by type find it. A second put
        // with the same type would replace the first without notice.
        items.put(shapeItem11.getShapeType(), shapeItem11);
        ShapeItem shapeItem12 = new ShapeItem(17, 2.5f, 2.5f, 2.5f);
        items.put(shapeItem12.getShapeType(), shapeItem12);
        ShapeItem shapeItem13 = new ShapeItem(18, 2.5f, 2.5f, 2.5f);
        items.put(shapeItem13.getShapeType(), shapeItem13);
        ShapeItem shapeItem14 = new ShapeItem(1, 0, 0, 0);
        items.put(shapeItem14.getShapeType(), shapeItem14);
        ShapeItem shapeItem15 = new ShapeItem(2, 0, 0, 0);
        items.put(shapeItem15.getShapeType(), shapeItem15);
        ShapeItem shapeItem16 = new ShapeItem(7, 0, 0, 0);
        items.put(shapeItem16.getShapeType(), shapeItem16);
        ShapeItem shapeItem17 = new ShapeItem(8, 0, 0, 0);
        items.put(shapeItem17.getShapeType(), shapeItem17);
        ShapeItem shapeItem18 = new ShapeItem(5, 0, 0, 0);
        items.put(shapeItem18.getShapeType(), shapeItem18);
        ShapeItem shapeItem19 = new ShapeItem(3, 0, 3.5f, 3.5f);
        items.put(shapeItem19.getShapeType(), shapeItem19);
        ShapeItem shapeItem20 = new ShapeItem(19, 4.0f, 4.0f, 4.0f);
        items.put(shapeItem20.getShapeType(), shapeItem20);
        ShapeItem shapeItem21 = new ShapeItem(20, 5.0f, 5.0f, 5.0f);
        items.put(shapeItem21.getShapeType(), shapeItem21);
        ShapeItem shapeItem22 = new ShapeItem(9, 0, 0.8f, 0.8f);
        items.put(shapeItem22.getShapeType(), shapeItem22);
        ShapeItem shapeItem23 = new ShapeItem(10, 0, 0, 0);
        items.put(shapeItem23.getShapeType(), shapeItem23);
        ShapeItem shapeItem24 = new ShapeItem(4, 0, 0, 0);
        items.put(shapeItem24.getShapeType(), shapeItem24);
        ShapeItem shapeItem25 = new ShapeItem(25, 0, 0, 0);
        items.put(shapeItem25.getShapeType(), shapeItem25);
        ShapeItem shapeItem26 = new ShapeItem(22, 0, 0, 0);
        items.put(shapeItem26.getShapeType(), shapeItem26);
        ShapeItem shapeItem27 = new ShapeItem(11, 0, 0, 0);
        items.put(shapeItem27.getShapeType(), shapeItem27);
        ShapeItem shapeItem28 = new ShapeItem(12, 0, 0, 0);
        items.put(shapeItem28.getShapeType(), shapeItem28);
        ShapeItem shapeItem29 = new ShapeItem(6, 0, 0, 0);
        items.put(shapeItem29.getShapeType(), shapeItem29);
        ShapeItem shapeItem30 = new ShapeItem(16, 4.0f, 4.0f, 4.0f);
        items.put(shapeItem30.getShapeType(), shapeItem30);
        ShapeItem shapeItem31 = new ShapeItem(23, 0, 0, 0);
        items.put(shapeItem31.getShapeType(), shapeItem31);
        ShapeItem shapeItem32 = new ShapeItem(24, 0, 0, 0);
        items.put(shapeItem32.getShapeType(), shapeItem32);
        ShapeItem shapeItem33 = new ShapeItem(13, 0, 0, 0);
        items.put(shapeItem33.getShapeType(), shapeItem33);
        ShapeItem shapeItem34 = new ShapeItem(14, 0, 0, 0);
        items.put(shapeItem34.getShapeType(), shapeItem34);
        ShapeItem shapeItem35 = new ShapeItem(21, 0, 0, 0);
        items.put(shapeItem35.getShapeType(), shapeItem35);
        ShapeItem shapeItem352 = new ShapeItem(65, 0, 0, 0);
        items.put(shapeItem352.getShapeType(), shapeItem352);
        // The item keyed by the config's own type uses the same 0, 10 and 5 that are passed to
        // ShapeConfig on the next line, and the tables 40 to 44 follow the same rule. A change to
        // the preset range should keep the two in step.
        ShapeItem shapeItem36 = new ShapeItem(39, 0, 10, 5);
        items.put(shapeItem36.getShapeType(), shapeItem36);
        return new ShapeConfig(39, items, 0, 10, 5);
    }

    /**
     * Uses the same 27 keys as buildShapeConfig39. Every item except 39 starts at 0 with step 0
     * and an end of 10 or 5. For example, key 7 ends at 5 and key 8 ends at 10. Only item 39 keeps
     * start 0, end 10 and step 5. Because this method is private, createShapeData39Low is its only
     * user.
     */
    private static ShapeConfig buildShapeConfig39Low()
    {
        SparseArray<ShapeItem> items = new SparseArray<>();
        ShapeItem shapeItem11 = new ShapeItem(15, 0, 10, 0);
        items.put(shapeItem11.getShapeType(), shapeItem11);
        ShapeItem shapeItem12 = new ShapeItem(17, 0, 10, 0);
        items.put(shapeItem12.getShapeType(), shapeItem12);
        ShapeItem shapeItem13 = new ShapeItem(18, 0, 10, 0);
        items.put(shapeItem13.getShapeType(), shapeItem13);
        ShapeItem shapeItem14 = new ShapeItem(1, 0, 10, 0);
        items.put(shapeItem14.getShapeType(), shapeItem14);
        ShapeItem shapeItem15 = new ShapeItem(2, 0, 10, 0);
        items.put(shapeItem15.getShapeType(), shapeItem15);
        ShapeItem shapeItem16 = new ShapeItem(7, 0, 5, 0);
        items.put(shapeItem16.getShapeType(), shapeItem16);
        ShapeItem shapeItem17 = new ShapeItem(8, 0, 10, 0);
        items.put(shapeItem17.getShapeType(), shapeItem17);
        ShapeItem shapeItem18 = new ShapeItem(5, 0, 5, 0);
        items.put(shapeItem18.getShapeType(), shapeItem18);
        ShapeItem shapeItem19 = new ShapeItem(3, 0, 10, 0);
        items.put(shapeItem19.getShapeType(), shapeItem19);
        ShapeItem shapeItem20 = new ShapeItem(19, 0, 10, 0);
        items.put(shapeItem20.getShapeType(), shapeItem20);
        ShapeItem shapeItem21 = new ShapeItem(20, 0, 10, 0);
        items.put(shapeItem21.getShapeType(), shapeItem21);
        ShapeItem shapeItem22 = new ShapeItem(9, 0, 5, 0);
        items.put(shapeItem22.getShapeType(), shapeItem22);
        ShapeItem shapeItem23 = new ShapeItem(10, 0, 5, 0);
        items.put(shapeItem23.getShapeType(), shapeItem23);
        ShapeItem shapeItem24 = new ShapeItem(4, 0, 10, 0);
        items.put(shapeItem24.getShapeType(), shapeItem24);
        ShapeItem shapeItem25 = new ShapeItem(25, 0, 5, 0);
        items.put(shapeItem25.getShapeType(), shapeItem25);
        ShapeItem shapeItem26 = new ShapeItem(22, 0, 10, 0);
        items.put(shapeItem26.getShapeType(), shapeItem26);
        ShapeItem shapeItem27 = new ShapeItem(11, 0, 5, 0);
        items.put(shapeItem27.getShapeType(), shapeItem27);
        ShapeItem shapeItem28 = new ShapeItem(12, 0, 5, 0);
        items.put(shapeItem28.getShapeType(), shapeItem28);
        ShapeItem shapeItem29 = new ShapeItem(6, 0, 5, 0);
        items.put(shapeItem29.getShapeType(), shapeItem29);
        ShapeItem shapeItem30 = new ShapeItem(16, 0, 10, 0);
        items.put(shapeItem30.getShapeType(), shapeItem30);
        ShapeItem shapeItem31 = new ShapeItem(23, 0, 5, 0);
        items.put(shapeItem31.getShapeType(), shapeItem31);
        ShapeItem shapeItem32 = new ShapeItem(24, 0, 5, 0);
        items.put(shapeItem32.getShapeType(), shapeItem32);
        ShapeItem shapeItem33 = new ShapeItem(13, 0, 5, 0);
        items.put(shapeItem33.getShapeType(), shapeItem33);
        ShapeItem shapeItem34 = new ShapeItem(14, 0, 10, 0);
        items.put(shapeItem34.getShapeType(), shapeItem34);
        ShapeItem shapeItem35 = new ShapeItem(21, 0, 5, 0);
        items.put(shapeItem35.getShapeType(), shapeItem35);
        ShapeItem shapeItem352 = new ShapeItem(65, 0, 10, 0);
        items.put(shapeItem352.getShapeType(), shapeItem352);
        ShapeItem shapeItem36 = new ShapeItem(39, 0, 10, 5);
        items.put(shapeItem36.getShapeType(), shapeItem36);
        // The config-level range stays at 0, 10 and 5 even though most items here end at 5 or 10
        // with step 0.
        return new ShapeConfig(39, items, 0, 10, 5);
    }

    /**
     * Item for item, this matches buildShapeConfig39 in keys and values, except that the last item
     * and the ShapeConfig type are 40. A change to one shared value must be repeated in each of
     * the six tables.
     */
    public static ShapeConfig buildShapeConfig40()
    {
        SparseArray<ShapeItem> items = new SparseArray<>();
        ShapeItem shapeItem11 = new ShapeItem(15, 3.5f, 3.5f, 3.5f);
        items.put(shapeItem11.getShapeType(), shapeItem11);
        ShapeItem shapeItem12 = new ShapeItem(17, 2.5f, 2.5f, 2.5f);
        items.put(shapeItem12.getShapeType(), shapeItem12);
        ShapeItem shapeItem13 = new ShapeItem(18, 2.5f, 2.5f, 2.5f);
        items.put(shapeItem13.getShapeType(), shapeItem13);
        ShapeItem shapeItem14 = new ShapeItem(1, 0, 0, 0);
        items.put(shapeItem14.getShapeType(), shapeItem14);
        ShapeItem shapeItem15 = new ShapeItem(2, 0, 0, 0);
        items.put(shapeItem15.getShapeType(), shapeItem15);
        ShapeItem shapeItem16 = new ShapeItem(7, 0, 0, 0);
        items.put(shapeItem16.getShapeType(), shapeItem16);
        ShapeItem shapeItem17 = new ShapeItem(8, 0, 0, 0);
        items.put(shapeItem17.getShapeType(), shapeItem17);
        ShapeItem shapeItem18 = new ShapeItem(5, 0, 0, 0);
        items.put(shapeItem18.getShapeType(), shapeItem18);
        ShapeItem shapeItem19 = new ShapeItem(3, 0, 3.5f, 3.5f);
        items.put(shapeItem19.getShapeType(), shapeItem19);
        ShapeItem shapeItem20 = new ShapeItem(19, 4.0f, 4.0f, 4.0f);
        items.put(shapeItem20.getShapeType(), shapeItem20);
        ShapeItem shapeItem21 = new ShapeItem(20, 5.0f, 5.0f, 5.0f);
        items.put(shapeItem21.getShapeType(), shapeItem21);
        ShapeItem shapeItem22 = new ShapeItem(9, 0, 0.8f, 0.8f);
        items.put(shapeItem22.getShapeType(), shapeItem22);
        ShapeItem shapeItem23 = new ShapeItem(10, 0, 0, 0);
        items.put(shapeItem23.getShapeType(), shapeItem23);
        ShapeItem shapeItem24 = new ShapeItem(4, 0, 0, 0);
        items.put(shapeItem24.getShapeType(), shapeItem24);
        ShapeItem shapeItem25 = new ShapeItem(25, 0, 0, 0);
        items.put(shapeItem25.getShapeType(), shapeItem25);
        ShapeItem shapeItem26 = new ShapeItem(22, 0, 0, 0);
        items.put(shapeItem26.getShapeType(), shapeItem26);
        ShapeItem shapeItem27 = new ShapeItem(11, 0, 0, 0);
        items.put(shapeItem27.getShapeType(), shapeItem27);
        ShapeItem shapeItem28 = new ShapeItem(12, 0, 0, 0);
        items.put(shapeItem28.getShapeType(), shapeItem28);
        ShapeItem shapeItem29 = new ShapeItem(6, 0, 0, 0);
        items.put(shapeItem29.getShapeType(), shapeItem29);
        ShapeItem shapeItem30 = new ShapeItem(16, 4.0f, 4.0f, 4.0f);
        items.put(shapeItem30.getShapeType(), shapeItem30);
        ShapeItem shapeItem31 = new ShapeItem(23, 0, 0, 0);
        items.put(shapeItem31.getShapeType(), shapeItem31);
        ShapeItem shapeItem32 = new ShapeItem(24, 0, 0, 0);
        items.put(shapeItem32.getShapeType(), shapeItem32);
        ShapeItem shapeItem33 = new ShapeItem(13, 0, 0, 0);
        items.put(shapeItem33.getShapeType(), shapeItem33);
        ShapeItem shapeItem34 = new ShapeItem(14, 0, 0, 0);
        items.put(shapeItem34.getShapeType(), shapeItem34);
        ShapeItem shapeItem35 = new ShapeItem(21, 0, 0, 0);
        items.put(shapeItem35.getShapeType(), shapeItem35);
        ShapeItem shapeItem352 = new ShapeItem(65, 0, 0, 0);
        items.put(shapeItem352.getShapeType(), shapeItem352);
        // The preset's own item is keyed 40 at start 0, end 10 and step 5. The float literals
        // 10.0f and 5.0f hold the same values as the ints used in the 39 table.
        ShapeItem shapeItem36 = new ShapeItem(40, 0, 10.0f, 5.0f);
        items.put(shapeItem36.getShapeType(), shapeItem36);
        return new ShapeConfig(40, items, 0, 10, 5);
    }

    /**
     * Repeats the 39 table with the last item and the config type set to 41.
     */
    public static ShapeConfig buildShapeConfig41()
    {
        SparseArray<ShapeItem> items = new SparseArray<>();
        ShapeItem shapeItem11 = new ShapeItem(15, 3.5f, 3.5f, 3.5f);
        items.put(shapeItem11.getShapeType(), shapeItem11);
        ShapeItem shapeItem12 = new ShapeItem(17, 2.5f, 2.5f, 2.5f);
        items.put(shapeItem12.getShapeType(), shapeItem12);
        ShapeItem shapeItem13 = new ShapeItem(18, 2.5f, 2.5f, 2.5f);
        items.put(shapeItem13.getShapeType(), shapeItem13);
        ShapeItem shapeItem14 = new ShapeItem(1, 0, 0, 0);
        items.put(shapeItem14.getShapeType(), shapeItem14);
        ShapeItem shapeItem15 = new ShapeItem(2, 0, 0, 0);
        items.put(shapeItem15.getShapeType(), shapeItem15);
        ShapeItem shapeItem16 = new ShapeItem(7, 0, 0, 0);
        items.put(shapeItem16.getShapeType(), shapeItem16);
        ShapeItem shapeItem17 = new ShapeItem(8, 0, 0, 0);
        items.put(shapeItem17.getShapeType(), shapeItem17);
        ShapeItem shapeItem18 = new ShapeItem(5, 0, 0, 0);
        items.put(shapeItem18.getShapeType(), shapeItem18);
        ShapeItem shapeItem19 = new ShapeItem(3, 0, 3.5f, 3.5f);
        items.put(shapeItem19.getShapeType(), shapeItem19);
        ShapeItem shapeItem20 = new ShapeItem(19, 4.0f, 4.0f, 4.0f);
        items.put(shapeItem20.getShapeType(), shapeItem20);
        ShapeItem shapeItem21 = new ShapeItem(20, 5.0f, 5.0f, 5.0f);
        items.put(shapeItem21.getShapeType(), shapeItem21);
        ShapeItem shapeItem22 = new ShapeItem(9, 0, 0.8f, 0.8f);
        items.put(shapeItem22.getShapeType(), shapeItem22);
        ShapeItem shapeItem23 = new ShapeItem(10, 0, 0, 0);
        items.put(shapeItem23.getShapeType(), shapeItem23);
        ShapeItem shapeItem24 = new ShapeItem(4, 0, 0, 0);
        items.put(shapeItem24.getShapeType(), shapeItem24);
        ShapeItem shapeItem25 = new ShapeItem(25, 0, 0, 0);
        items.put(shapeItem25.getShapeType(), shapeItem25);
        ShapeItem shapeItem26 = new ShapeItem(22, 0, 0, 0);
        items.put(shapeItem26.getShapeType(), shapeItem26);
        ShapeItem shapeItem27 = new ShapeItem(11, 0, 0, 0);
        items.put(shapeItem27.getShapeType(), shapeItem27);
        ShapeItem shapeItem28 = new ShapeItem(12, 0, 0, 0);
        items.put(shapeItem28.getShapeType(), shapeItem28);
        ShapeItem shapeItem29 = new ShapeItem(6, 0, 0, 0);
        items.put(shapeItem29.getShapeType(), shapeItem29);
        ShapeItem shapeItem30 = new ShapeItem(16, 4.0f, 4.0f, 4.0f);
        items.put(shapeItem30.getShapeType(), shapeItem30);
        ShapeItem shapeItem31 = new ShapeItem(23, 0, 0, 0);
        items.put(shapeItem31.getShapeType(), shapeItem31);
        ShapeItem shapeItem32 = new ShapeItem(24, 0, 0, 0);
        items.put(shapeItem32.getShapeType(), shapeItem32);
        ShapeItem shapeItem33 = new ShapeItem(13, 0, 0, 0);
        items.put(shapeItem33.getShapeType(), shapeItem33);
        ShapeItem shapeItem34 = new ShapeItem(14, 0, 0, 0);
        items.put(shapeItem34.getShapeType(), shapeItem34);
        ShapeItem shapeItem35 = new ShapeItem(21, 0, 0, 0);
        items.put(shapeItem35.getShapeType(), shapeItem35);
        ShapeItem shapeItem352 = new ShapeItem(65, 0, 0, 0);
        items.put(shapeItem352.getShapeType(), shapeItem352);
        // Own item keyed 41 with start 0, end 10 and step 5, the same range as passed to
        // ShapeConfig below.
        ShapeItem shapeItem36 = new ShapeItem(41, 0, 10.0f, 5.0f);
        items.put(shapeItem36.getShapeType(), shapeItem36);
        return new ShapeConfig(41, items, 0, 10, 5);
    }

    /**
     * Repeats the 39 table with the last item and the config type set to 42.
     */
    public static ShapeConfig buildShapeConfig42()
    {
        SparseArray<ShapeItem> items = new SparseArray<>();
        ShapeItem shapeItem11 = new ShapeItem(15, 3.5f, 3.5f, 3.5f);
        items.put(shapeItem11.getShapeType(), shapeItem11);
        ShapeItem shapeItem12 = new ShapeItem(17, 2.5f, 2.5f, 2.5f);
        items.put(shapeItem12.getShapeType(), shapeItem12);
        ShapeItem shapeItem13 = new ShapeItem(18, 2.5f, 2.5f, 2.5f);
        items.put(shapeItem13.getShapeType(), shapeItem13);
        ShapeItem shapeItem14 = new ShapeItem(1, 0, 0, 0);
        items.put(shapeItem14.getShapeType(), shapeItem14);
        ShapeItem shapeItem15 = new ShapeItem(2, 0, 0, 0);
        items.put(shapeItem15.getShapeType(), shapeItem15);
        ShapeItem shapeItem16 = new ShapeItem(7, 0, 0, 0);
        items.put(shapeItem16.getShapeType(), shapeItem16);
        ShapeItem shapeItem17 = new ShapeItem(8, 0, 0, 0);
        items.put(shapeItem17.getShapeType(), shapeItem17);
        ShapeItem shapeItem18 = new ShapeItem(5, 0, 0, 0);
        items.put(shapeItem18.getShapeType(), shapeItem18);
        ShapeItem shapeItem19 = new ShapeItem(3, 0, 3.5f, 3.5f);
        items.put(shapeItem19.getShapeType(), shapeItem19);
        ShapeItem shapeItem20 = new ShapeItem(19, 4.0f, 4.0f, 4.0f);
        items.put(shapeItem20.getShapeType(), shapeItem20);
        ShapeItem shapeItem21 = new ShapeItem(20, 5.0f, 5.0f, 5.0f);
        items.put(shapeItem21.getShapeType(), shapeItem21);
        ShapeItem shapeItem22 = new ShapeItem(9, 0, 0.8f, 0.8f);
        items.put(shapeItem22.getShapeType(), shapeItem22);
        ShapeItem shapeItem23 = new ShapeItem(10, 0, 0, 0);
        items.put(shapeItem23.getShapeType(), shapeItem23);
        ShapeItem shapeItem24 = new ShapeItem(4, 0, 0, 0);
        items.put(shapeItem24.getShapeType(), shapeItem24);
        ShapeItem shapeItem25 = new ShapeItem(25, 0, 0, 0);
        items.put(shapeItem25.getShapeType(), shapeItem25);
        ShapeItem shapeItem26 = new ShapeItem(22, 0, 0, 0);
        items.put(shapeItem26.getShapeType(), shapeItem26);
        ShapeItem shapeItem27 = new ShapeItem(11, 0, 0, 0);
        items.put(shapeItem27.getShapeType(), shapeItem27);
        ShapeItem shapeItem28 = new ShapeItem(12, 0, 0, 0);
        items.put(shapeItem28.getShapeType(), shapeItem28);
        ShapeItem shapeItem29 = new ShapeItem(6, 0, 0, 0);
        items.put(shapeItem29.getShapeType(), shapeItem29);
        ShapeItem shapeItem30 = new ShapeItem(16, 4.0f, 4.0f, 4.0f);
        items.put(shapeItem30.getShapeType(), shapeItem30);
        ShapeItem shapeItem31 = new ShapeItem(23, 0, 0, 0);
        items.put(shapeItem31.getShapeType(), shapeItem31);
        ShapeItem shapeItem32 = new ShapeItem(24, 0, 0, 0);
        items.put(shapeItem32.getShapeType(), shapeItem32);
        ShapeItem shapeItem33 = new ShapeItem(13, 0, 0, 0);
        items.put(shapeItem33.getShapeType(), shapeItem33);
        ShapeItem shapeItem34 = new ShapeItem(14, 0, 0, 0);
        items.put(shapeItem34.getShapeType(), shapeItem34);
        ShapeItem shapeItem35 = new ShapeItem(21, 0, 0, 0);
        items.put(shapeItem35.getShapeType(), shapeItem35);
        ShapeItem shapeItem352 = new ShapeItem(65, 0, 0, 0);
        items.put(shapeItem352.getShapeType(), shapeItem352);
        // Own item keyed 42. It is the only entry in this table that differs from the other preset
        // tables.
        ShapeItem shapeItem36 = new ShapeItem(42, 0, 10.0f, 5.0f);
        items.put(shapeItem36.getShapeType(), shapeItem36);
        return new ShapeConfig(42, items, 0, 10, 5);
    }

    /**
     * Repeats the 39 table with the last item and the config type set to 43.
     */
    public static ShapeConfig buildShapeConfig43()
    {
        SparseArray<ShapeItem> items = new SparseArray<>();
        ShapeItem shapeItem11 = new ShapeItem(15, 3.5f, 3.5f, 3.5f);
        items.put(shapeItem11.getShapeType(), shapeItem11);
        ShapeItem shapeItem12 = new ShapeItem(17, 2.5f, 2.5f, 2.5f);
        items.put(shapeItem12.getShapeType(), shapeItem12);
        ShapeItem shapeItem13 = new ShapeItem(18, 2.5f, 2.5f, 2.5f);
        items.put(shapeItem13.getShapeType(), shapeItem13);
        ShapeItem shapeItem14 = new ShapeItem(1, 0, 0, 0);
        items.put(shapeItem14.getShapeType(), shapeItem14);
        ShapeItem shapeItem15 = new ShapeItem(2, 0, 0, 0);
        items.put(shapeItem15.getShapeType(), shapeItem15);
        ShapeItem shapeItem16 = new ShapeItem(7, 0, 0, 0);
        items.put(shapeItem16.getShapeType(), shapeItem16);
        ShapeItem shapeItem17 = new ShapeItem(8, 0, 0, 0);
        items.put(shapeItem17.getShapeType(), shapeItem17);
        ShapeItem shapeItem18 = new ShapeItem(5, 0, 0, 0);
        items.put(shapeItem18.getShapeType(), shapeItem18);
        ShapeItem shapeItem19 = new ShapeItem(3, 0, 3.5f, 3.5f);
        items.put(shapeItem19.getShapeType(), shapeItem19);
        ShapeItem shapeItem20 = new ShapeItem(19, 4.0f, 4.0f, 4.0f);
        items.put(shapeItem20.getShapeType(), shapeItem20);
        ShapeItem shapeItem21 = new ShapeItem(20, 5.0f, 5.0f, 5.0f);
        items.put(shapeItem21.getShapeType(), shapeItem21);
        ShapeItem shapeItem22 = new ShapeItem(9, 0, 0.8f, 0.8f);
        items.put(shapeItem22.getShapeType(), shapeItem22);
        ShapeItem shapeItem23 = new ShapeItem(10, 0, 0, 0);
        items.put(shapeItem23.getShapeType(), shapeItem23);
        ShapeItem shapeItem24 = new ShapeItem(4, 0, 0, 0);
        items.put(shapeItem24.getShapeType(), shapeItem24);
        ShapeItem shapeItem25 = new ShapeItem(25, 0, 0, 0);
        items.put(shapeItem25.getShapeType(), shapeItem25);
        ShapeItem shapeItem26 = new ShapeItem(22, 0, 0, 0);
        items.put(shapeItem26.getShapeType(), shapeItem26);
        ShapeItem shapeItem27 = new ShapeItem(11, 0, 0, 0);
        items.put(shapeItem27.getShapeType(), shapeItem27);
        ShapeItem shapeItem28 = new ShapeItem(12, 0, 0, 0);
        items.put(shapeItem28.getShapeType(), shapeItem28);
        ShapeItem shapeItem29 = new ShapeItem(6, 0, 0, 0);
        items.put(shapeItem29.getShapeType(), shapeItem29);
        ShapeItem shapeItem30 = new ShapeItem(16, 4.0f, 4.0f, 4.0f);
        items.put(shapeItem30.getShapeType(), shapeItem30);
        ShapeItem shapeItem31 = new ShapeItem(23, 0, 0, 0);
        items.put(shapeItem31.getShapeType(), shapeItem31);
        ShapeItem shapeItem32 = new ShapeItem(24, 0, 0, 0);
        items.put(shapeItem32.getShapeType(), shapeItem32);
        ShapeItem shapeItem33 = new ShapeItem(13, 0, 0, 0);
        items.put(shapeItem33.getShapeType(), shapeItem33);
        ShapeItem shapeItem34 = new ShapeItem(14, 0, 0, 0);
        items.put(shapeItem34.getShapeType(), shapeItem34);
        ShapeItem shapeItem35 = new ShapeItem(21, 0, 0, 0);
        items.put(shapeItem35.getShapeType(), shapeItem35);
        ShapeItem shapeItem352 = new ShapeItem(65, 0, 0, 0);
        items.put(shapeItem352.getShapeType(), shapeItem352);
        // Own item keyed 43 with start 0, end 10 and step 5.
        ShapeItem shapeItem36 = new ShapeItem(43, 0, 10.0f, 5.0f);
        items.put(shapeItem36.getShapeType(), shapeItem36);
        return new ShapeConfig(43, items, 0, 10, 5);
    }

    /**
     * Repeats the 39 table with the last item and the config type set to 44.
     */
    public static ShapeConfig buildShapeConfig44()
    {
        SparseArray<ShapeItem> items = new SparseArray<>();
        ShapeItem shapeItem11 = new ShapeItem(15, 3.5f, 3.5f, 3.5f);
        items.put(shapeItem11.getShapeType(), shapeItem11);
        ShapeItem shapeItem12 = new ShapeItem(17, 2.5f, 2.5f, 2.5f);
        items.put(shapeItem12.getShapeType(), shapeItem12);
        ShapeItem shapeItem13 = new ShapeItem(18, 2.5f, 2.5f, 2.5f);
        items.put(shapeItem13.getShapeType(), shapeItem13);
        ShapeItem shapeItem14 = new ShapeItem(1, 0, 0, 0);
        items.put(shapeItem14.getShapeType(), shapeItem14);
        ShapeItem shapeItem15 = new ShapeItem(2, 0, 0, 0);
        items.put(shapeItem15.getShapeType(), shapeItem15);
        ShapeItem shapeItem16 = new ShapeItem(7, 0, 0, 0);
        items.put(shapeItem16.getShapeType(), shapeItem16);
        ShapeItem shapeItem17 = new ShapeItem(8, 0, 0, 0);
        items.put(shapeItem17.getShapeType(), shapeItem17);
        ShapeItem shapeItem18 = new ShapeItem(5, 0, 0, 0);
        items.put(shapeItem18.getShapeType(), shapeItem18);
        ShapeItem shapeItem19 = new ShapeItem(3, 0, 3.5f, 3.5f);
        items.put(shapeItem19.getShapeType(), shapeItem19);
        ShapeItem shapeItem20 = new ShapeItem(19, 4.0f, 4.0f, 4.0f);
        items.put(shapeItem20.getShapeType(), shapeItem20);
        ShapeItem shapeItem21 = new ShapeItem(20, 5.0f, 5.0f, 5.0f);
        items.put(shapeItem21.getShapeType(), shapeItem21);
        ShapeItem shapeItem22 = new ShapeItem(9, 0, 0.8f, 0.8f);
        items.put(shapeItem22.getShapeType(), shapeItem22);
        ShapeItem shapeItem23 = new ShapeItem(10, 0, 0, 0);
        items.put(shapeItem23.getShapeType(), shapeItem23);
        ShapeItem shapeItem24 = new ShapeItem(4, 0, 0, 0);
        items.put(shapeItem24.getShapeType(), shapeItem24);
        ShapeItem shapeItem25 = new ShapeItem(25, 0, 0, 0);
        items.put(shapeItem25.getShapeType(), shapeItem25);
        ShapeItem shapeItem26 = new ShapeItem(22, 0, 0, 0);
        items.put(shapeItem26.getShapeType(), shapeItem26);
        ShapeItem shapeItem27 = new ShapeItem(11, 0, 0, 0);
        items.put(shapeItem27.getShapeType(), shapeItem27);
        ShapeItem shapeItem28 = new ShapeItem(12, 0, 0, 0);
        items.put(shapeItem28.getShapeType(), shapeItem28);
        ShapeItem shapeItem29 = new ShapeItem(6, 0, 0, 0);
        items.put(shapeItem29.getShapeType(), shapeItem29);
        ShapeItem shapeItem30 = new ShapeItem(16, 4.0f, 4.0f, 4.0f);
        items.put(shapeItem30.getShapeType(), shapeItem30);
        ShapeItem shapeItem31 = new ShapeItem(23, 0, 0, 0);
        items.put(shapeItem31.getShapeType(), shapeItem31);
        ShapeItem shapeItem32 = new ShapeItem(24, 0, 0, 0);
        items.put(shapeItem32.getShapeType(), shapeItem32);
        ShapeItem shapeItem33 = new ShapeItem(13, 0, 0, 0);
        items.put(shapeItem33.getShapeType(), shapeItem33);
        ShapeItem shapeItem34 = new ShapeItem(14, 0, 0, 0);
        items.put(shapeItem34.getShapeType(), shapeItem34);
        ShapeItem shapeItem35 = new ShapeItem(21, 0, 0, 0);
        items.put(shapeItem35.getShapeType(), shapeItem35);
        ShapeItem shapeItem352 = new ShapeItem(65, 0, 0, 0);
        items.put(shapeItem352.getShapeType(), shapeItem352);
        // Own item keyed 44 with start 0, end 10 and step 5, matching the ShapeConfig range.
        ShapeItem shapeItem36 = new ShapeItem(44, 0, 10.0f, 5.0f);
        items.put(shapeItem36.getShapeType(), shapeItem36);
        return new ShapeConfig(44, items, 0, 10, 5);
    }

    /**
     * Generic table used by the male presets. It holds 28 entries when shapeType is none of its
     * fixed keys. It differs from the 39 table in several ways: it has key 66 instead of 17 and an
     * extra key 28. Keys 15 and 18 are at 4, keys 19 and 20 at 6, and key 16 at 3. Keys 3 and 9
     * are all zero. The caller's start, end and step go to both the shapeType item and the
     * ShapeConfig.
     */
    public static ShapeConfig buildShapeConfig(int shapeType, float start, float end, float step)
    {
        SparseArray<ShapeItem> items = new SparseArray<>();
        ShapeItem shapeItem11 = new ShapeItem(15, 4.0f, 4.0f, 4.0f);
        items.put(shapeItem11.getShapeType(), shapeItem11);
        ShapeItem shapeItem12 = new ShapeItem(66, 2.0f, 2.0f, 2.0f);
        items.put(shapeItem12.getShapeType(), shapeItem12);
        ShapeItem shapeItem13 = new ShapeItem(18, 4.0f, 4.0f, 4.0f);
        items.put(shapeItem13.getShapeType(), shapeItem13);
        ShapeItem shapeItem14 = new ShapeItem(1, 0, 0, 0);
        items.put(shapeItem14.getShapeType(), shapeItem14);
        // The caller's item is put fifth. If shapeType equals a key put later, such as 65, 2 or
        // 28, that fixed zero or constant entry replaces it. If shapeType is 15, 66, 18 or 1, the
        // caller's item replaces the fixed one. For example, shapeType 65 leaves item 65 at 0, 0
        // and 0, while the config still records the caller's range.
        ShapeItem shapeItem15 = new ShapeItem(shapeType, start, end, step);
        items.put(shapeItem15.getShapeType(), shapeItem15);
        ShapeItem shapeItem352 = new ShapeItem(65, 0, 0, 0);
        items.put(shapeItem352.getShapeType(), shapeItem352);

        ShapeItem shapeItem16 = new ShapeItem(2, 0, 0, 0);
        items.put(shapeItem16.getShapeType(), shapeItem16);
        ShapeItem shapeItem17 = new ShapeItem(7, 0, 0, 0);
        items.put(shapeItem17.getShapeType(), shapeItem17);
        ShapeItem shapeItem18 = new ShapeItem(8, 0, 0, 0);
        items.put(shapeItem18.getShapeType(), shapeItem18);
        ShapeItem shapeItem19 = new ShapeItem(5, 0, 0, 0);
        items.put(shapeItem19.getShapeType(), shapeItem19);
        ShapeItem shapeItem20 = new ShapeItem(3, 0, 0, 0);
        items.put(shapeItem20.getShapeType(), shapeItem20);
        ShapeItem shapeItem21 = new ShapeItem(19, 6.0f, 6.0f, 6.0f);
        items.put(shapeItem21.getShapeType(), shapeItem21);
        ShapeItem shapeItem22 = new ShapeItem(20, 6.0f, 6.0f, 6.0f);
        items.put(shapeItem22.getShapeType(), shapeItem22);
        ShapeItem shapeItem23 = new ShapeItem(9, 0, 0, 0);
        items.put(shapeItem23.getShapeType(), shapeItem23);
        ShapeItem shapeItem24 = new ShapeItem(10, 0, 0, 0);
        items.put(shapeItem24.getShapeType(), shapeItem24);
        ShapeItem shapeItem25 = new ShapeItem(4, 0, 0, 0);
        items.put(shapeItem25.getShapeType(), shapeItem25);
        ShapeItem shapeItem26 = new ShapeItem(25, 0, 0, 0);
        items.put(shapeItem26.getShapeType(), shapeItem26);
        ShapeItem shapeItem27 = new ShapeItem(22, 0, 0, 0);
        items.put(shapeItem27.getShapeType(), shapeItem27);
        ShapeItem shapeItem28 = new ShapeItem(11, 0, 0, 0);
        items.put(shapeItem28.getShapeType(), shapeItem28);
        ShapeItem shapeItem29 = new ShapeItem(21, 0, 0, 0);
        items.put(shapeItem29.getShapeType(), shapeItem29);
        ShapeItem shapeItem30 = new ShapeItem(12, 0, 0, 0);
        items.put(shapeItem30.getShapeType(), shapeItem30);
        ShapeItem shapeItem31 = new ShapeItem(6, 0, 0, 0);
        items.put(shapeItem31.getShapeType(), shapeItem31);
        ShapeItem shapeItem32 = new ShapeItem(16, 3.0f, 3.0f, 3.0f);
        items.put(shapeItem32.getShapeType(), shapeItem32);
        ShapeItem shapeItem33 = new ShapeItem(23, 0, 0, 0);
        items.put(shapeItem33.getShapeType(), shapeItem33);
        ShapeItem shapeItem34 = new ShapeItem(24, 0, 0, 0);
        items.put(shapeItem34.getShapeType(), shapeItem34);
        ShapeItem shapeItem35 = new ShapeItem(13, 0, 0, 0);
        items.put(shapeItem35.getShapeType(), shapeItem35);
        ShapeItem shapeItem36 = new ShapeItem(14, 0, 0, 0);
        items.put(shapeItem36.getShapeType(), shapeItem36);
        ShapeItem shapeItem37 = new ShapeItem(28, 0, 0, 0);
        items.put(shapeItem37.getShapeType(), shapeItem37);
        // The config carries the caller's type and range whether or not the item keyed by that
        // type was overwritten above.
        return new ShapeConfig(shapeType, items, start, end, step);
    }


    /**
     * The holder for 51 has one strength area, keyed by 51 itself with the arguments 0 and 100.
     * The later helper loops therefore handle exactly one entry for this holder.
     */
    public static SpecialFaceHolder buildStrengthArea51(@FloatRange(from = 0, to = 10) float cur, @FloatRange(from = 0, to = 10) float sum)
    {
        SpecialFaceHolder maleShapeData = new SpecialFaceHolder();
        maleShapeData.setShapeType(51);
        int K = 51;
        AbstractShapeItem E1 = new ShapeArea(K, 0, 100);
        // The key is read from the area instead of written as K. Both hold 51, since the area was
        // built with K.
        maleShapeData.setStrengthArea(E1.getShapeType(), E1);
        // The start step is fixed at 5 for every male holder, and the caller's sum becomes the end
        // step.
        applyUIAreasToStrength(maleShapeData, 5, sum);
        applyStrengthValues(maleShapeData, cur);
        return maleShapeData;
    }


    /**
     * Same layout as buildStrengthArea51, with a single strength area keyed by 50 and the
     * arguments 0 and 100.
     */
    public static SpecialFaceHolder buildStrengthArea50(@FloatRange(from = 0, to = 10) float cur, @FloatRange(from = 0, to = 10) float sum)
    {
        SpecialFaceHolder maleShapeData = new SpecialFaceHolder();
        maleShapeData.setShapeType(50);
        int K = 50;
        AbstractShapeItem E1 = new ShapeArea(K, 0, 100);
        maleShapeData.setStrengthArea(E1.getShapeType(), E1);
        applyUIAreasToStrength(maleShapeData, 5, sum);
        applyStrengthValues(maleShapeData, cur);
        return maleShapeData;
    }

    /**
     * The holder type is 49, but its only strength area is keyed 65, with the arguments 0 and 80.
     * The UI area and the strength are therefore created for key 65.
     */
    public static SpecialFaceHolder buildStrengthArea49(@FloatRange(from = 0, to = 10) float cur, @FloatRange(from = 0, to = 10) float sum)
    {
        SpecialFaceHolder maleShapeData = new SpecialFaceHolder();
        maleShapeData.setShapeType(49);
        int F = 65;
        ShapeArea F1 = new ShapeArea(F, 0, 80);
        maleShapeData.setStrengthArea(F, F1);
        applyUIAreasToStrength(maleShapeData, 5, sum);
        applyStrengthValues(maleShapeData, cur);
        return maleShapeData;
    }


    /**
     * Three strength areas keyed 5, 8 and 2. Each key equals the type given to its ShapeArea, and
     * the helpers rely on that when they key UI areas by getShapeType.
     */
    public static SpecialFaceHolder buildStrengthArea48(@FloatRange(from = 0, to = 10) float cur, @FloatRange(from = 0, to = 10) float sum)
    {
        SpecialFaceHolder maleShapeData = new SpecialFaceHolder();
        maleShapeData.setShapeType(48);
        int B = 5;
        ShapeArea B1 = new ShapeArea(B, 50, 55);
        maleShapeData.setStrengthArea(B, B1);

        int D = 8;
        ShapeArea D1 = new ShapeArea(D, 0, 70);
        maleShapeData.setStrengthArea(D, D1);

        int C = 2;
        ShapeArea C1 = new ShapeArea(C, 0, 7);
        maleShapeData.setStrengthArea(C, C1);
        // getData is a SparseArray, so both helper loops visit keys 2, 5 and 8 in ascending order,
        // whatever order they were set in above.
        applyUIAreasToStrength(maleShapeData, 5, sum);
        applyStrengthValues(maleShapeData, cur);
        return maleShapeData;
    }

    /**
     * Two strength areas keyed 5 and 8. The area for 5 uses 50 and 20, where buildStrengthArea48
     * uses 50 and 55 for the same key.
     */
    public static SpecialFaceHolder buildStrengthArea47(@FloatRange(from = 0, to = 10) float cur, @FloatRange(from = 0, to = 10) float sum)
    {
        SpecialFaceHolder maleShapeData = new SpecialFaceHolder();
        maleShapeData.setShapeType(47);
        int B = 5;
        ShapeArea B1 = new ShapeArea(B, 50, 20);
        maleShapeData.setStrengthArea(B, B1);

        int D = 8;
        ShapeArea D1 = new ShapeArea(D, 0, 50);
        maleShapeData.setStrengthArea(D, D1);
        applyUIAreasToStrength(maleShapeData, 5, sum);
        applyStrengthValues(maleShapeData, cur);
        return maleShapeData;
    }

    /**
     * Four strength areas, keyed 0, 5, 8 and 65, the most of any male holder. The helpers give
     * each of them a UI area and a strength.
     */
    public static SpecialFaceHolder buildStrengthArea46(@FloatRange(from = 0, to = 10) float cur, @FloatRange(from = 0, to = 10) float sum)
    {
        SpecialFaceHolder maleShapeData = new SpecialFaceHolder();
        maleShapeData.setShapeType(46);
        int A = 0;
        ShapeArea A1 = new ShapeArea(A, 0, 30);
        maleShapeData.setStrengthArea(A, A1);

        int B = 5;
        ShapeArea B1 = new ShapeArea(B, 50, 70);
        maleShapeData.setStrengthArea(B, B1);
        int D = 8;
        ShapeArea D1 = new ShapeArea(D, 0, 25);
        maleShapeData.setStrengthArea(D, D1);

        int F = 65;
        ShapeArea F1 = new ShapeArea(F, 0, 45);
        maleShapeData.setStrengthArea(F, F1);
        applyUIAreasToStrength(maleShapeData, 5, sum);
        applyStrengthValues(maleShapeData, cur);
        return maleShapeData;
    }

    /**
     * The only male builder that uses the four-argument ShapeArea constructor, as the SpecialFace
     * builders do. Its two areas are keyed 0 and 5.
     */
    public static SpecialFaceHolder buildStrengthArea45(@FloatRange(from = 0, to = 10) float curStrength, @FloatRange(from = 0, to = 10) float sum)
    {
        SpecialFaceHolder shapeDataMale = new SpecialFaceHolder();
        shapeDataMale.setShapeType(45);
        int A = 0;
        ShapeArea A1 = new ShapeArea(A, 0, 50, 25);
        shapeDataMale.setStrengthArea(A, A1);

        int B = 5;
        ShapeArea B1 = new ShapeArea(B, 50, 35, 40);
        shapeDataMale.setStrengthArea(B, B1);
        applyUIAreasToStrength(shapeDataMale, 5, sum);
        // Called last, after the UI areas exist, which matches the order used in every other
        // holder builder.
        applyStrengthValues(shapeDataMale, curStrength);
        return shapeDataMale;
    }


    /**
     * Copies only each item's strength value into the data, keyed by the item's shape type, and
     * leaves start, end and step behind. An empty item array leaves shapeData unchanged. The
     * NonNull annotations are not checked at runtime. A null shapeConfig throws
     * NullPointerException at getItems, and a null shapeData throws as soon as there is one item
     * to copy.
     */
    public static void applyShapeConfig(@NonNull BaseShapeData shapeData, @NonNull ShapeConfig shapeConfig)
    {
        SparseArray<ShapeItem> items = shapeConfig.getItems();
        int size = items.size();
        // The items are visited in ascending key order. SparseArray keys are unique, so each type
        // is written exactly once per call.
        for (int i = 0; i < size; i++)
        {
            ShapeItem shapeItem = items.valueAt(i);
            shapeData.setArgs_Strength_Value_4_UI(shapeItem.getShapeType(), shapeItem.getStrengthValue());
        }
    }


    /**
     * The lip, eyebrow and blusher arguments are stored under the literal keys 26, 28 and 27,
     * which must stay equal to the types their create methods pass to the constructors. Shadows
     * are stored under their own getShapeType, so their keys stay correct without a change here.
     */
    public static MakeUpsData2 createMakeUpsData()
    {
        MakeUpsData2 proxy = new MakeUpsData2();
        int shapeType = 26;
        MakeUpsArgs.MakeUpLipArgs makeUpsArgs = BeautyDataFactory.createLipArgs();
        proxy.setArgs(shapeType, makeUpsArgs);
        shapeType = 28;
        MakeUpsArgs.MakeUpEyeBrowArgs args = BeautyDataFactory.createEyeBrowArgs();
        proxy.setArgs(shapeType, args);
        shapeType = 27;
        MakeUpsArgs.MakeUpBlusherArgs args1 = BeautyDataFactory.createBlusherArgs();
        proxy.setArgs(shapeType, args1);
        // The list has five shadows with the shape types 30, 31, 32, 33 and 35, so the result
        // holds eight entries in all.
        ArrayList<IMakeUpsArgs.IMakeUpShadowArgs> argses = BeautyDataFactory.createShadowArgsList();
        for (IMakeUpsArgs.IMakeUpShadowArgs shadowArgs : argses)
        {
            // The list is typed by the interface. An implementation other than MakeUpShadowArgs
            // would be skipped without error. All five entries built by createShadowArgsList pass
            // this check.
            if (shadowArgs instanceof MakeUpsArgs.MakeUpShadowArgs)
            {
                MakeUpsArgs.MakeUpShadowArgs shadowArgs1 = (MakeUpsArgs.MakeUpShadowArgs) shadowArgs;
                proxy.setArgs(shadowArgs1.getShapeType(), shadowArgs1);
            }
        }
        return proxy;
    }


    /**
     * Holds six strength areas, keyed 37, 0, 8, 5, 7 and 65, built with the four-argument
     * ShapeArea constructor. These are exactly the six fixed keys for which applyUIAreas creates
     * UI areas, so adding an area under another key here would leave it without one.
     */
    public static SpecialFace buildShapeArea40(@FloatRange(from = 0, to = 10) float curStrength, @FloatRange(from = 0, to = 10) float sum)
    {
        SpecialFace colorArgs = new SpecialFace();
        colorArgs.setShapeType(40);
        int K5Index = 37;
        ShapeArea K5 = new ShapeArea(K5Index, 0, 100, 60);
        colorArgs.setStrengthArea(K5Index, K5);

        int K2Index = 0;
        ShapeArea K2 = new ShapeArea(K2Index, 0, 40, 20);
        colorArgs.setStrengthArea(K2Index, K2);

        int K5Index5 = 8;
        ShapeArea K52 = new ShapeArea(K5Index5, 0, 20, 10);
        colorArgs.setStrengthArea(K5Index5, K52);

        int K1Index = 5;
        ShapeArea K1 = new ShapeArea(K1Index, 50, 65, 55);
        colorArgs.setStrengthArea(K1Index, K1);

        int K3Index = 7;
        ShapeArea K3 = new ShapeArea(K3Index, 50, 65, 55);
        colorArgs.setStrengthArea(K3Index, K3);

        int K6Index = 65;
        ShapeArea K6 = new ShapeArea(K6Index, 0, 70, 60);
        colorArgs.setStrengthArea(K6Index, K6);

        // The UI areas must exist before the strength loop below, so they are added before any
        // strength is set, as in every SpecialFace builder.
        applyUIAreas(colorArgs, 5, sum);
        // Only keys 37 and 65 get a radius of 0, after their UI areas are set. The other four
        // areas keep whatever radius SpecialFace gives them.
        colorArgs.setRadius(37, 0);
        colorArgs.setRadius(65, 0);
        // The loop repeats applyStrengthValues inline, because that helper takes a
        // SpecialFaceHolder rather than a SpecialFace. A null data array or a null entry is
        // skipped.
        SparseArray<ShapeArgs2> data = colorArgs.getData();
        if (data != null)
        {
            int size = data.size();
            for (int i = 0; i < size; i++)
            {
                ShapeArgs2 shapeArgs = data.valueAt(i);
                if (shapeArgs != null)
                {
                    // Each strength becomes getValue4UI(curStrength). With createShapeData39Low
                    // that is getValue4UI(0) for all six keys.
                    shapeArgs.setStrength(shapeArgs.getValue4UI(curStrength));
                }
            }
        }
        return colorArgs;
    }

    /**
     * Same layout as buildShapeArea40 with its own area numbers. For example, keys 5 and 7 use 50,
     * 15 and 40 here, against 50, 65 and 55 there.
     */
    public static SpecialFace buildShapeArea44(@FloatRange(from = 0, to = 10) float curStrength, @FloatRange(from = 0, to = 10) float sum)
    {
        SpecialFace colorArgs = new SpecialFace();
        colorArgs.setShapeType(44);
        int K5Index = 37;
        ShapeArea K5 = new ShapeArea(K5Index, 0, 100, 60);
        colorArgs.setStrengthArea(K5Index, K5);

        int K2Index = 0;
        ShapeArea K2 = new ShapeArea(K2Index, 0, 40, 30);
        colorArgs.setStrengthArea(K2Index, K2);

        int K5Index5 = 8;
        ShapeArea K52 = new ShapeArea(K5Index5, 0, 40, 20);
        colorArgs.setStrengthArea(K5Index5, K52);

        int K1Index = 5;
        ShapeArea K1 = new ShapeArea(K1Index, 50, 15, 40);
        colorArgs.setStrengthArea(K1Index, K1);

        int K3Index = 7;
        ShapeArea K3 = new ShapeArea(K3Index, 50, 15, 40);
        colorArgs.setStrengthArea(K3Index, K3);

        int K6Index = 65;
        ShapeArea K6 = new ShapeArea(K6Index, 0, 100, 70);
        colorArgs.setStrengthArea(K6Index, K6);

        applyUIAreas(colorArgs, 5, sum);
        // The radius calls come in the other order here, 65 before 37, but each sets a separate
        // key to 0.
        colorArgs.setRadius(65, 0);
        colorArgs.setRadius(37, 0);
        SparseArray<ShapeArgs2> data = colorArgs.getData();
        if (data != null)
        {
            int size = data.size();
            for (int i = 0; i < size; i++)
            {
                ShapeArgs2 shapeArgs = data.valueAt(i);
                if (shapeArgs != null)
                {
                    shapeArgs.setStrength(shapeArgs.getValue4UI(curStrength));
                }
            }
        }
        return colorArgs;
    }

    /**
     * Same layout as buildShapeArea40. Key 0 here uses 0, 30 and 0, so its last argument is zero,
     * unlike in the other SpecialFace builders.
     */
    public static SpecialFace buildShapeArea42(@FloatRange(from = 0, to = 10) float curStrength, @FloatRange(from = 0, to = 10) float sum)
    {
        SpecialFace colorArgs = new SpecialFace();
        colorArgs.setShapeType(42);
        int K5Index = 37;
        ShapeArea K5 = new ShapeArea(K5Index, 0, 90, 50);
        colorArgs.setStrengthArea(K5Index, K5);

        int K2Index = 0;
        ShapeArea K2 = new ShapeArea(K2Index, 0, 30, 0);
        colorArgs.setStrengthArea(K2Index, K2);

        int K5Index5 = 8;
        ShapeArea K52 = new ShapeArea(K5Index5, 0, 40, 15);
        colorArgs.setStrengthArea(K5Index5, K52);

        int K1Index = 5;
        ShapeArea K1 = new ShapeArea(K1Index, 50, 20, 35);
        colorArgs.setStrengthArea(K1Index, K1);

        int K3Index = 7;
        ShapeArea K3 = new ShapeArea(K3Index, 50, 30, 40);
        colorArgs.setStrengthArea(K3Index, K3);

        int K6Index = 65;
        ShapeArea K6 = new ShapeArea(K6Index, 0, 70, 45);
        colorArgs.setStrengthArea(K6Index, K6);

        applyUIAreas(colorArgs, 5, sum);
        colorArgs.setRadius(65, 0);
        colorArgs.setRadius(37, 0);
        SparseArray<ShapeArgs2> data = colorArgs.getData();
        if (data != null)
        {
            int size = data.size();
            for (int i = 0; i < size; i++)
            {
                ShapeArgs2 shapeArgs = data.valueAt(i);
                if (shapeArgs != null)
                {
                    shapeArgs.setStrength(shapeArgs.getValue4UI(curStrength));
                }
            }
        }
        return colorArgs;
    }

    /**
     * Same layout as buildShapeArea40, with the numbers for type 39. Key 37 uses 0, 90 and 50, and
     * key 65 uses 0, 70 and 60.
     */
    public static SpecialFace buildShapeArea39(@FloatRange(from = 0, to = 10) float curStrength, @FloatRange(from = 0, to = 10) float sum)
    {
        SpecialFace colorArgs = new SpecialFace();
        colorArgs.setShapeType(39);
        int K5Index = 37;
        ShapeArea K5 = new ShapeArea(K5Index, 0, 90, 50);
        colorArgs.setStrengthArea(K5Index, K5);

        int K2Index = 0;
        ShapeArea K2 = new ShapeArea(K2Index, 0, 30, 15);
        colorArgs.setStrengthArea(K2Index, K2);

        int K5Index5 = 8;
        ShapeArea K52 = new ShapeArea(K5Index5, 0, 30, 10);
        colorArgs.setStrengthArea(K5Index5, K52);

        int K1Index = 5;
        ShapeArea K1 = new ShapeArea(K1Index, 50, 25, 45);
        colorArgs.setStrengthArea(K1Index, K1);

        int K3Index = 7;
        ShapeArea K3 = new ShapeArea(K3Index, 50, 20, 40);
        colorArgs.setStrengthArea(K3Index, K3);

        int K6Index = 65;
        ShapeArea K6 = new ShapeArea(K6Index, 0, 70, 60);
        colorArgs.setStrengthArea(K6Index, K6);

        applyUIAreas(colorArgs, 5, sum);
        colorArgs.setRadius(37, 0);
        colorArgs.setRadius(65, 0);
        SparseArray<ShapeArgs2> data = colorArgs.getData();
        if (data != null)
        {
            int size = data.size();
            for (int i = 0; i < size; i++)
            {
                ShapeArgs2 shapeArgs = data.valueAt(i);
                if (shapeArgs != null)
                {
                    shapeArgs.setStrength(shapeArgs.getValue4UI(curStrength));
                }
            }
        }
        return colorArgs;
    }

    /**
     * Same layout as buildShapeArea40, with the numbers for type 43. Key 8 uses 0, 60 and 30, and
     * key 65 uses 0, 90 and 70.
     */
    public static SpecialFace buildShapeArea43(@FloatRange(from = 0, to = 10) float curStrength, @FloatRange(from = 0, to = 10) float sum)
    {
        SpecialFace colorArgs = new SpecialFace();
        colorArgs.setShapeType(43);
        int K5Index = 37;
        ShapeArea K5 = new ShapeArea(K5Index, 0, 90, 50);
        colorArgs.setStrengthArea(K5Index, K5);

        int K2Index = 0;
        ShapeArea K2 = new ShapeArea(K2Index, 0, 35, 10);
        colorArgs.setStrengthArea(K2Index, K2);

        int K5Index5 = 8;
        ShapeArea K52 = new ShapeArea(K5Index5, 0, 60, 30);
        colorArgs.setStrengthArea(K5Index5, K52);

        int K1Index = 5;
        ShapeArea K1 = new ShapeArea(K1Index, 50, 15, 30);
        colorArgs.setStrengthArea(K1Index, K1);

        int K3Index = 7;
        ShapeArea K3 = new ShapeArea(K3Index, 50, 30, 40);
        colorArgs.setStrengthArea(K3Index, K3);

        int K6Index = 65;
        ShapeArea K6 = new ShapeArea(K6Index, 0, 90, 70);
        colorArgs.setStrengthArea(K6Index, K6);

        applyUIAreas(colorArgs, 5, sum);
        colorArgs.setRadius(65, 0);
        colorArgs.setRadius(37, 0);

        SparseArray<ShapeArgs2> data = colorArgs.getData();
        if (data != null)
        {
            int size = data.size();
            for (int i = 0; i < size; i++)
            {
                ShapeArgs2 shapeArgs = data.valueAt(i);
                if (shapeArgs != null)
                {
                    shapeArgs.setStrength(shapeArgs.getValue4UI(curStrength));
                }
            }
        }
        return colorArgs;
    }

    /**
     * Same layout as buildShapeArea40, with the numbers for type 41. Key 37 uses 0, 100 and 50,
     * and key 0 uses 0, 40 and 10.
     */
    public static SpecialFace buildShapeArea41(@FloatRange(from = 0, to = 10) float curStrength, @FloatRange(from = 0, to = 10) float sum)
    {
        SpecialFace colorArgs = new SpecialFace();
        colorArgs.setShapeType(41);
        int K5Index = 37;
        ShapeArea K5 = new ShapeArea(K5Index, 0, 100, 50);
        colorArgs.setStrengthArea(K5Index, K5);

        int K2Index = 0;
        ShapeArea K2 = new ShapeArea(K2Index, 0, 40, 10);
        colorArgs.setStrengthArea(K2Index, K2);

        int K5Index5 = 8;
        ShapeArea K52 = new ShapeArea(K5Index5, 0, 30, 15);
        colorArgs.setStrengthArea(K5Index5, K52);

        int K1Index = 5;
        ShapeArea K1 = new ShapeArea(K1Index, 50, 20, 40);
        colorArgs.setStrengthArea(K1Index, K1);

        int K3Index = 7;
        ShapeArea K3 = new ShapeArea(K3Index, 50, 15, 35);
        colorArgs.setStrengthArea(K3Index, K3);

        int K6Index = 65;
        ShapeArea K6 = new ShapeArea(K6Index, 0, 70, 60);
        colorArgs.setStrengthArea(K6Index, K6);

        applyUIAreas(colorArgs, 5, sum);
        colorArgs.setRadius(65, 0);
        colorArgs.setRadius(37, 0);
        SparseArray<ShapeArgs2> data = colorArgs.getData();
        if (data != null)
        {
            int size = data.size();
            for (int i = 0; i < size; i++)
            {
                ShapeArgs2 shapeArgs = data.valueAt(i);
                if (shapeArgs != null)
                {
                    shapeArgs.setStrength(shapeArgs.getValue4UI(curStrength));
                }
            }
        }
        return colorArgs;
    }


    /**
     * Sets every entry's strength to getValue4UI(curStrength). A null data array or a null entry
     * is skipped, so an empty holder is left unchanged. Each male builder calls it after
     * applyUIAreasToStrength, once the UI areas are in place.
     */
    private static void applyStrengthValues(@NonNull SpecialFaceHolder colorArgs, @FloatRange(from = 0, to = 10) float curStrength)
    {
        SparseArray<ShapeArgs2> data = colorArgs.getData();
        if (data != null)
        {
            int size = data.size();
            for (int i = 0; i < size; i++)
            {
                ShapeArgs2 shapeArgs = data.valueAt(i);
                if (shapeArgs != null)
                {
                    shapeArgs.setStrength(shapeArgs.getValue4UI(curStrength));
                }
            }
        }
    }

    /**
     * Unlike applyUIAreas, this creates UI areas only for the keys already present in getData.
     * Each gets the same type, the range 0 to 10, and the two steps. It must run after the
     * setStrengthArea calls, because a strength area set later would not receive a UI area from
     * this call.
     */
    private static void applyUIAreasToStrength(@NonNull SpecialFaceHolder colorArgs, @FloatRange(from = 0, to = 10) float startStep, @FloatRange(from = 0, to = 10) float endStep)
    {
        SparseArray<ShapeArgs2> data = colorArgs.getData();
        if (data != null)
        {
            int size = data.size();
            for (int i = 0; i < size; i++)
            {
                ShapeArgs2 shapeArgs = data.valueAt(i);
                if (shapeArgs != null)
                {
                    // Both steps pass through unchanged. With the male builders' fixed 5 and a sum
                    // of 5, every UI area gets start step 5 and end step 5.
                    AbstractShapeItem areaArgs = new UIArea(shapeArgs.getShapeType(), 0, 10.0f, startStep, endStep);
                    colorArgs.setUIArea(areaArgs.getShapeType(), areaArgs);
                }
            }
        }
    }

    /**
     * Adds UI areas for the six fixed keys 37, 0, 8, 5, 7 and 65, whatever areas the object
     * already holds. A null argument returns null at once. Otherwise the same object is returned.
     * The SpecialFace builders in this class ignore the return value.
     */
    public static SpecialFace applyUIAreas(SpecialFace colorArgs, @FloatRange(from = 0, to = 10) float startStep, @FloatRange(from = 0, to = 10) float endStep)
    {
        if (colorArgs == null)
        {
            return null;
        }
        // The local variable is reused, but each key gets its own new UIArea with the range 0 to
        // 10, so no two keys share one object.
        UIArea areaArgs = new UIArea(37, 0, 10.0f, startStep, endStep);
        colorArgs.setUIArea(37, areaArgs);

        areaArgs = new UIArea(0, 0, 10.0f, startStep, endStep);
        colorArgs.setUIArea(0, areaArgs);

        areaArgs = new UIArea(8, 0, 10.0f, startStep, endStep);
        colorArgs.setUIArea(8, areaArgs);

        areaArgs = new UIArea(5, 0, 10.0f, startStep, endStep);
        colorArgs.setUIArea(5, areaArgs);

        areaArgs = new UIArea(7, 0, 10.0f, startStep, endStep);
        colorArgs.setUIArea(7, areaArgs);

        areaArgs = new UIArea(65, 0, 10.0f, startStep, endStep);
        colorArgs.setUIArea(65, areaArgs);
        return colorArgs;
    }


    /**
     * The eyebrow argument is built with type 28, the key under which createMakeUpsData stores it.
     * It starts at strength 0, takes its color type from the table_res key, and takes its type
     * index from the right slide position.
     */
    public static MakeUpsArgs.MakeUpEyeBrowArgs createEyeBrowArgs()
    {
        MakeUpsArgs.MakeUpEyeBrowArgs eyeBrowArgs = new MakeUpsArgs.MakeUpEyeBrowArgs(28);
        eyeBrowArgs.setStrength(0);
        eyeBrowArgs.setEyeBrowColorType(MakeUpsArgs.MakeUpEyeBrowArgs.ColorType.table_res.key());
        eyeBrowArgs.setMakeUpsTypeIndex(MakeUpsArgs.MakeUpArgs.SlidePosition.right.index);
        return eyeBrowArgs;
    }

    /**
     * 腮红
     */
    public static MakeUpsArgs.MakeUpBlusherArgs createBlusherArgs()
    {
        // Type 27 here must match the key used for the blusher in createMakeUpsData. The strength
        // starts at 0, and the type index comes from the right slide position, as for the lip and
        // eyebrow.
        MakeUpsArgs.MakeUpBlusherArgs arg = new MakeUpsArgs.MakeUpBlusherArgs(27);
        arg.setStrength(0);
        arg.setMakeUpsTypeIndex(MakeUpsArgs.MakeUpArgs.SlidePosition.right.index);
        return arg;
    }

    /**
     * Returns a new list on each call, with the shadows from createShadowArgs1, 2, 3, 4 and 7 in
     * that order. createShadowArgs5 and createShadowArgs6 are not included, so their shadows never
     * reach createMakeUpsData.
     */
    @NonNull
    public static ArrayList<IMakeUpsArgs.IMakeUpShadowArgs> createShadowArgsList()
    {
        ArrayList<IMakeUpsArgs.IMakeUpShadowArgs> same = new ArrayList<>();
        same.add(BeautyDataFactory.createShadowArgs1());
        same.add(BeautyDataFactory.createShadowArgs2());
        same.add(BeautyDataFactory.createShadowArgs3());
        same.add(BeautyDataFactory.createShadowArgs4());
        same.add(BeautyDataFactory.createShadowArgs7());
        return same;
    }


    /**
     * 返回口红
     */
    public static MakeUpsArgs.MakeUpLipArgs createLipArgs()
    {
        // Type 26 here must match the key used for the lip in createMakeUpsData. The strength
        // starts at 0, and the type index comes from the right slide position.
        MakeUpsArgs.MakeUpLipArgs lipArgs = new MakeUpsArgs.MakeUpLipArgs(26);
        lipArgs.setStrength(0);
        lipArgs.setMakeUpsTypeIndex(MakeUpsArgs.MakeUpArgs.SlidePosition.right.index);
        return lipArgs;
    }

    /**
     * Builds a shadow with shape type 22, strength 50 and shadow type 1. The id 4098 is passed to
     * both the resource lookup and setShadowId, and the two must stay equal for the resource to
     * belong to the recorded id.
     */
    public static MakeUpsArgs.MakeUpShadowArgs createShadowArgs5()
    {
        int shapeType = 22;
        MakeUpsArgs.MakeUpShadowArgs shadowArgs = new MakeUpsArgs.MakeUpShadowArgs(shapeType);
        shadowArgs.setStrength(50.0f);
        Object shadowRes = BeautyDataFactory.getShadowResource(4098);
        shadowArgs.setShadowRes(shadowRes);
        shadowArgs.setShadowType(1);
        shadowArgs.setShadowId(4098);
        return shadowArgs;
    }

    /**
     * Shape type 30, strength 40 and shadow type 2, with id 4099 used for both the resource and
     * the recorded id. It is the first entry of createShadowArgsList.
     */
    public static MakeUpsArgs.MakeUpShadowArgs createShadowArgs1()
    {
        int shapeType = 30;
        MakeUpsArgs.MakeUpShadowArgs shadowArgs = new MakeUpsArgs.MakeUpShadowArgs(shapeType);
        shadowArgs.setStrength(40.0f);
        Object shadowRes = BeautyDataFactory.getShadowResource(4099);
        shadowArgs.setShadowRes(shadowRes);
        shadowArgs.setShadowType(2);
        shadowArgs.setShadowId(4099);
        return shadowArgs;
    }

    /**
     * Shape type 31, strength 40 and shadow type 2, with id 4100 used for both the resource and
     * the recorded id.
     */
    public static MakeUpsArgs.MakeUpShadowArgs createShadowArgs2()
    {
        int shapeType = 31;
        MakeUpsArgs.MakeUpShadowArgs shadowArgs = new MakeUpsArgs.MakeUpShadowArgs(shapeType);
        shadowArgs.setStrength(40.0f);
        Object shadowRes = BeautyDataFactory.getShadowResource(4100);
        shadowArgs.setShadowRes(shadowRes);
        shadowArgs.setShadowType(2);
        shadowArgs.setShadowId(4100);
        return shadowArgs;
    }

    /**
     * Shape type 32, strength 40 and shadow type 2, with id 4101 used for both the resource and
     * the recorded id.
     */
    public static MakeUpsArgs.MakeUpShadowArgs createShadowArgs3()
    {
        int shapeType = 32;
        MakeUpsArgs.MakeUpShadowArgs shadowArgs = new MakeUpsArgs.MakeUpShadowArgs(shapeType);
        shadowArgs.setStrength(40.0f);
        Object shadowRes = BeautyDataFactory.getShadowResource(4101);
        shadowArgs.setShadowRes(shadowRes);
        shadowArgs.setShadowType(2);
        shadowArgs.setShadowId(4101);
        return shadowArgs;
    }

    /**
     * Shape type 33, strength 40 and shadow type 2, with id 4102, the highest id that
     * getShadowResource maps.
     */
    public static MakeUpsArgs.MakeUpShadowArgs createShadowArgs4()
    {
        int shapeType = 33;
        MakeUpsArgs.MakeUpShadowArgs shadowArgs = new MakeUpsArgs.MakeUpShadowArgs(shapeType);
        shadowArgs.setStrength(40.0f);
        Object shadowRes = BeautyDataFactory.getShadowResource(4102);
        shadowArgs.setShadowRes(shadowRes);
        shadowArgs.setShadowType(2);
        shadowArgs.setShadowId(4102);
        return shadowArgs;
    }

    /**
     * Shape type 35, strength 0 and shadow type 0. The id 4103 matches no case in
     * getShadowResource, so the shadow resource set here is null, while setShadowId still records
     * 4103.
     */
    public static MakeUpsArgs.MakeUpShadowArgs createShadowArgs7()
    {
        int shapeType = 35;
        MakeUpsArgs.MakeUpShadowArgs shadowArgs = new MakeUpsArgs.MakeUpShadowArgs(shapeType);
        shadowArgs.setStrength(0.0f);
        Object shadowRes = BeautyDataFactory.getShadowResource(4103);
        shadowArgs.setShadowRes(shadowRes);
        shadowArgs.setShadowType(0);
        shadowArgs.setShadowId(4103);
        return shadowArgs;
    }

    /**
     * Maps the six ids from 4097 to 4102 to drawable resource ids, which are boxed into Integer
     * objects. Any other id returns null, so callers must expect a null resource.
     */
    @Nullable
    public static Object getShadowResource(int shadowId)
    {
        Object res = null;
        switch (shadowId)
        {
            case 4097:
                res = R.drawable.ic_makeup_shadow_native_res;
                break;
            case 4098:
                res = R.drawable.shape_nose_3d_10;
                break;
            case 4099:
                res = R.drawable.ic_makeup_shadow_1_res;
                break;
            case 4100:
                res = R.drawable.ic_makeup_shadow_2_res;
                break;
            case 4101:
                res = R.drawable.ic_makeup_shadow_3_res;
                break;
            case 4102:
                res = R.drawable.ic_makeup_shadow_4_res;
                break;
        }
        return res;
    }

    /**
     * Shape type 34, strength 30 and shadow type 0, with id 4097 used for both the resource and
     * the recorded id. This is the only shadow that uses the 4097 case of getShadowResource.
     */
    public static MakeUpsArgs.MakeUpShadowArgs createShadowArgs6()
    {
        int shapeType = 34;
        MakeUpsArgs.MakeUpShadowArgs shadowArgs = new MakeUpsArgs.MakeUpShadowArgs(shapeType);
        shadowArgs.setStrength(30.0f);
        Object shadowRes = BeautyDataFactory.getShadowResource(4097);
        shadowArgs.setShadowRes(shadowRes);
        shadowArgs.setShadowType(0);
        shadowArgs.setShadowId(4097);
        return shadowArgs;
    }
}
