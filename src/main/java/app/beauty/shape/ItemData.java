package app.beauty.shape;

import android.content.Context;

import com.elnenor.beauty.data.BeautyDataFactory;
import com.elnenor.beauty.data.BeautyItemLabels;
import com.elnenor.beauty.data.base.ShapeConfig;
import com.elnenor.camera.beautyShape.recycler.makeup.MakeupAdapter;
import com.elnenor.camera.beautyShape.recycler.shapeframe.ShapeAdapter;

import java.util.ArrayList;

/**
 * The beauty panel's data: Item is one row of the shape and makeup lists (its id is the shape or
 * makeup type), Info is one style preset of the style list (its data is the preset's ShapeConfig).
 */
public class ItemData {

    public static class Item {
        /** Shape or makeup type (see BeautyItemLabels). */
        public int id;
        public String name;
        public Object logo;
        /** Position of the row in its list. */
        public int index;
        /** A face-shape row (types 39..51) whose value is the special face strength. */
        public boolean special;

        public Item() {
        }

        public Item(int id, int index, boolean special) {
            this.id = id;
            this.index = index;
            this.special = special;
            this.name = BeautyItemLabels.getItemLabel(id);
        }

        public boolean isSpecial() {
            return special;
        }
    }

    public static class Info {
        /** Style id: 16 and 9 mean no style. */
        public int id;
        public String title;
        public Object imageSource;
        public int filterType;
        /** The preset's ShapeConfig, or null for no style. */
        public Object data;

        public Info(int id, String title, Object data) {
            this.id = id;
            this.title = title;
            this.data = data;
        }
    }

    /** Style presets: none, then the six face-shape presets (styles 17..22 use configs 39..44). */
    public static ArrayList<Info> getStyleItems() {
        ArrayList<Info> out = new ArrayList<>();
        out.add(new Info(16, BeautyItemLabels.getItemLabel(34), null));
        ShapeConfig[] configs = {BeautyDataFactory.buildShapeConfig39(), BeautyDataFactory.buildShapeConfig40(),
                BeautyDataFactory.buildShapeConfig41(), BeautyDataFactory.buildShapeConfig42(),
                BeautyDataFactory.buildShapeConfig43(), BeautyDataFactory.buildShapeConfig44()};
        for (int i = 0; i < configs.length; i++) {
            out.add(new Info(17 + i, BeautyItemLabels.getItemLabel(39 + i), configs[i]));
        }
        return out;
    }

    private static final int[] SHAPE_TYPES = {37, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 21, 22, 23, 24, 25, 65};
    private static final int[] FACE_TYPES = {39, 40, 41, 42, 43, 44};
    private static final int[] MAKEUP_TYPES = {26, 27, 28};
    private static final int[] CONTOUR_TYPES = {35, 30, 31, 32, 33};

    /** Uri of a child row whose type is also its group's: the type plus this. */
    public static final int CHILD_URI_BASE = 1000;

    /**
     * Shape rows: every row is a group whose list holds the group head at 0 and its children from
     * 1, in the order of m_uris (only children can be picked). The face-shape group (uri 100)
     * holds types 39..44; every other shape type is a group of its own with itself as the child.
     */
    public static ArrayList<Object> getShapeItems(Context context) {
        ArrayList<Object> out = new ArrayList<>();
        out.add(shapeGroup(100, "脸型", 0, FACE_TYPES, true));
        for (int i = 0; i < SHAPE_TYPES.length; i++) {
            int type = SHAPE_TYPES[i];
            out.add(shapeGroup(type, BeautyItemLabels.getItemLabel(type), i + 1, new int[]{type}, false));
        }
        return out;
    }

    private static ShapeAdapter.ItemInfo shapeGroup(int type, String name, int index, int[] children, boolean special) {
        int n = children.length + 1;
        int[] uris = new int[n];
        String[] names = new String[n];
        ArrayList<Item> entries = new ArrayList<>();
        Item head = new Item(type, index, special);
        head.name = name;
        entries.add(head);
        uris[0] = type;
        names[0] = name;
        for (int i = 0; i < children.length; i++) {
            Item item = new Item(children[i], i + 1, special);
            entries.add(item);
            uris[i + 1] = children[i] == type ? CHILD_URI_BASE + type : children[i];
            names[i + 1] = item.name;
        }
        ShapeAdapter.ItemInfo info = new ShapeAdapter.ItemInfo();
        info.m_uri = type;
        info.setData(uris, new Object[n], names, new boolean[n], entries);
        return info;
    }

    /**
     * Makeup rows: lip colour, blusher, brows (each its own child), then the contour group (uri
     * 29: none and styles 30..33). Every row holds a list whose entry 0 is the row itself and
     * entries 1.. its children, in the order of m_uris.
     */
    public static ArrayList<Object> getMakeupItems(Context context) {
        ArrayList<Object> out = new ArrayList<>();
        for (int i = 0; i < MAKEUP_TYPES.length; i++) {
            out.add(makeupGroup(MAKEUP_TYPES[i], i, new int[]{MAKEUP_TYPES[i]}));
        }
        out.add(makeupGroup(29, MAKEUP_TYPES.length, CONTOUR_TYPES));
        return out;
    }

    private static MakeupAdapter.ItemInfo makeupGroup(int type, int index, int[] children) {
        int n = children.length + 1;
        ArrayList<Item> entries = new ArrayList<>();
        MakeupAdapter.ItemInfo info = new MakeupAdapter.ItemInfo();
        info.m_uri = type;
        info.m_uris = new int[n];
        info.m_ids = new int[n];
        info.m_names = new String[n];
        info.m_logos = new Object[n];
        info.m_isShowTips = new boolean[n];
        Item head = new Item(type, index, false);
        entries.add(head);
        info.m_uris[0] = info.m_ids[0] = type;
        info.m_names[0] = head.name;
        for (int i = 0; i < children.length; i++) {
            Item item = new Item(children[i], i, false);
            entries.add(item);
            info.m_uris[i + 1] = info.m_ids[i + 1] = item.id == type ? CHILD_URI_BASE + type : item.id;
            info.m_names[i + 1] = item.name;
        }
        info.m_ex = entries;
        return info;
    }
}
