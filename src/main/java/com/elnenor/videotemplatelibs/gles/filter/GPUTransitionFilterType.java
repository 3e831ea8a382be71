/*
 * Lists transition types by integer code and provides lookups and random picks over them. getType
 * maps a code back to its type and falls back to NONE. One random helper draws a code from 1000 to
 * 1016. Another picks one of four fixed categories and fills a whole list from that category's
 * small array. Default durations and the blend test depend on a few specific types, not on
 * category.
 */
package com.elnenor.videotemplatelibs.gles.filter;

import java.util.ArrayList;
import java.util.List;

public enum GPUTransitionFilterType {
    NONE(0),                // 不变换
    ZOOM(1),             // 缩放效果
    SMOOTHNESS(2),           // 平滑效果
    TRANSLATION(3),          // 移动效果
    SPREAD_ROUND(4),         // 扩散环绕
    SHAKE(5),                // 抖动
    PAGING(7),               // a-翻页
    FUZZY(8),                // b-模糊
    ROTATE(9),               // c-转动
    CIRCLE_CROP(10),         // d-圆形剪切
    LUMINANCE_MELT(11),      // e-亮度融化
    SQUARE_ANIM(13),         // g-方块动画
    COLOR_GHOSTING(14),      // h-彩色重影
    COLOR_SCAN(15),          // i-彩色扫描
    COLOR_SCAN_V2(16),       // j-彩色扫描v2
    PARTICLES(17),           // k-粒子
    TEAR(18),                // l-撕
    FUZZY_ZOOM(19),          // m-模糊缩放
    SINGLE_DRAG(20),         // o-单拖
    RANDOM_SQUARE(21),       // p-随机方块
    ZOOM_ANY(22),            // q-镜头放大
    ROTATE_ZOOM(26),         //   镜头旋转放大
    TOP_TO_BOTTOM_BLUR(30),//模糊-上往下
    BOTTOM_TO_TOP_BLUR(29),//模糊-下往上
    LEFT_TO_RIGHT_BLUR(27),//模糊-左往右
    RIGHT_TO_LEFT_BLUR(28),//模糊-右往左
    ZOOM_OUT(33),//镜头放大
    ZOOM_IN(34),//镜头缩小
    ROTATE_RADIAL_BLUR(35),//逆时针旋转径向模糊
    ROTATE_ZOOM_BLUR_s1(36),//逆时针径向模糊
    ROTATE_ZOOM_BLUR_s2(37),//顺时针径向向外模糊
    ROTATE_ZOOM_IN_BLUR(38),//顺时针旋转镜头回中
    ROTATE_ZOOM_OUT_BLUR(39),//镜头放大顺时针旋转模糊
    ZOOM_OUT_CW(380),//镜头放大顺时针旋转模糊，无黑缝
    ZOOM_IN_CW(390),//镜头向中心缩小顺时针旋转模糊，无黑缝
    ROTATE_BLUR_CENTER_S1(40),//顺时针旋转模糊群中心缩小色彩
    ROTATE_BLUR_CENTER_S2(41),//逆时针旋转镜头回中
    RADIAL_BLUR(42),//镜头放大-径向模糊
    SECTOR_BLUR(43),//扇形模糊
    BLACK(0x3E9),//1001-黑色
    ALPHA(0x3EA),//1002-透明
    BLUR(0x3EB), //1003-模糊
    RADIAL_BLUR_ZOOM_OUT(0x3EC), //1004-放大-径向模糊
    RADIAL_BLUR_ZOOM_IN(0x3ED),  //1005-缩小-径向镜头模糊
    ROTATE_ZOOM_IN_BLUR_v2(0x3EE),//1006
    ROTATE_ZOOM_OUT_BLUR_v2(0x3EF),//1007
    TOP_TO_BOTTOM(0x3F0), //1008-模糊-上往下
    BOTTOM_TO_TOP(0x3F1),//1009-模糊-下往上
    LEFT_TO_RIGHT(0x3F2),//1010-模糊-左往右
    RIGHT_TO_LEFT(0x3F3), //1011-模糊-右往左
    MOVE_Y_DOWN(0x3F4),//1012-Y轴下移
    MOVE_Y_UP(0x3F5),//1013-Y轴上移
    MOVE_X_RIGHT(0x3F6),//1014-X轴右移
    MOVE_X_LEFT(0x3F7),//1015-X轴左移
    ROTATE_BLUR_CENTER(0x3F8),//1016-旋转模糊中心
    ROTATE_BLUR_CENTER_v1(0x3F9),//1017-旋转模糊中心v1
    LINEAR_GLITCH(0x3FA),//1018-电流雪花
    DOU_YIN_SHAKE(0x3FB),//1019-抖音震动
    DOU_YIN_BURR(0x3FC),//1020-抖音毛刺
    VHS_SHAKE(0x3FD),//1021-VHS震动
    RIPPLES(0x3FE),//1022-波纹
    COLOR_DISTANCE(0x3FF),//1023-颜色扩散
    ROTATE_WHITE(0x400),//1024-白色旋转放大
    CLEAR(0x401),//1025-清晰
    WHITE(0x402),//1026-白色
    PERLIN(0x403),//1027-perlin噪声
    MASK_SRC(0x404),//1028-遮罩图片
    MASK(0x405),//1029-遮罩图片
    SRC_BLEND(0x406);//1030-混合

    private int mValue;

    GPUTransitionFilterType(int value) {
        mValue = value;
    }
    /**
     * 随机类别：转场
     */
    private static final int TYPE_TRANSITION = 0;

    /**
     * 随机类别：缩放
     */
    private static final int TYPE_ZOOM = 1;

    /**
     * 随机类别：平移
     */
    private static final int TYPE_TRANSLATION = 2;

    /**
     * 随机类别：变焦
     */
    private static final int TYPE_CHANGE_FOCUS = 3;

    public int getValue() {
        return mValue;
    }

    /**
     * Zero, negative and unmatched codes all give NONE; for example, 6, 12 and 1000 match no
     * constant. Otherwise the first constant in declaration order with that code is returned.
     */
    public static GPUTransitionFilterType getType(int value) {
        if (value <= 0) {
            return GPUTransitionFilterType.NONE;
        }
        GPUTransitionFilterType type = GPUTransitionFilterType.NONE;
        for (GPUTransitionFilterType itemType : GPUTransitionFilterType.values()) {
            if (itemType.getValue() == value) {
                type = itemType;
                break;
            }
        }
        return type;
    }

    /**
     * True for every code except those of BLACK and WHITE, including codes that match no type.
     */
    public static boolean isBlendTransition(int value) {
        return value != BLACK.getValue() && value != WHITE.getValue();
    }

    /**
     * Every type not listed gets 400; the blur zooms, COLOR_DISTANCE and the X moves get 600, and
     * the Y moves get 800.
     */
    public static int getTransitionDefaultDuration(GPUTransitionFilterType type) {
        int defaultDuration = 400;
        switch (type) {
            case RADIAL_BLUR_ZOOM_OUT:
            case RADIAL_BLUR_ZOOM_IN:
            case COLOR_DISTANCE:
            case MOVE_X_LEFT:
            case MOVE_X_RIGHT:
                defaultDuration = 600;
                break;
            case MOVE_Y_DOWN:
            case MOVE_Y_UP:
                defaultDuration = 800;
                break;
            default:
        }
        return defaultDuration;
    }

    private static GPUTransitionFilterType randomByArr(GPUTransitionFilterType[] aysTransTypes) {
        if(aysTransTypes==null){
            return GPUTransitionFilterType.NONE;
        }
        // Math.random() * length * 2 lies in [0, 2 * length), and the modulo folds it back to an
        // index. For length 4 the integers 0 to 7 map two apiece to indices 0 to 3, so each index
        // is equally likely. An empty array makes the modulo divide by zero and throw
        // ArithmeticException.
        int randomInt = (int) (Math.random() * aysTransTypes.length * 2) % aysTransTypes.length;
        return aysTransTypes[randomInt];
    }

    /**
     * Each category draws from its own fixed array of four or five types; an unknown category
     * gives NONE.
     */
    private static GPUTransitionFilterType randomByType(int category) {
        GPUTransitionFilterType transType = GPUTransitionFilterType.NONE;
        switch (category) {
            case TYPE_TRANSITION:
                // 转场
                transType = randomByArr(new GPUTransitionFilterType[]{GPUTransitionFilterType.NONE,GPUTransitionFilterType.BLACK, GPUTransitionFilterType.ALPHA, GPUTransitionFilterType.BLUR});
                break;
            case TYPE_ZOOM:
                // 缩放
                transType = randomByArr(new GPUTransitionFilterType[]{GPUTransitionFilterType.ZOOM_IN, GPUTransitionFilterType.ZOOM_IN_CW,GPUTransitionFilterType.ZOOM_OUT, GPUTransitionFilterType.ZOOM_OUT_CW});
                break;
            case TYPE_TRANSLATION:
                // 平移
                transType = randomByArr(new GPUTransitionFilterType[]{GPUTransitionFilterType.TOP_TO_BOTTOM, GPUTransitionFilterType.BOTTOM_TO_TOP, GPUTransitionFilterType.LEFT_TO_RIGHT, GPUTransitionFilterType.RIGHT_TO_LEFT});
                break;
            case TYPE_CHANGE_FOCUS:
                // 变焦
                transType = randomByArr(new GPUTransitionFilterType[]{GPUTransitionFilterType.MOVE_Y_DOWN, GPUTransitionFilterType.MOVE_Y_UP, GPUTransitionFilterType.MOVE_X_RIGHT, GPUTransitionFilterType.MOVE_X_LEFT, GPUTransitionFilterType.ROTATE_BLUR_CENTER});
                break;
            default:
                break;
        }
        return transType;
    }

    public static GPUTransitionFilterType randomType() {
        // Draws an integer from 1000 to 1016. 1000 matches no code and gives NONE, while 1001 to
        // 1016 give BLACK through ROTATE_BLUR_CENTER.
        int randomTypeIndex = (int) (Math.random() * 17 + 1000);
        return getType(randomTypeIndex);
    }

    public static List<GPUTransitionFilterType> randomTypes(int num) {
        List<GPUTransitionFilterType> transList = new ArrayList<>();
        // (int) (Math.random() * 10) is 0 to 9, and % 4 sends 0, 4, 8 to index 0 and 1, 5, 9 to
        // index 1. So transition and zoom each have probability 3/10, and translation and
        // change-focus each have 2/10.
        int randomIndex = (int) (Math.random() * 10) % 4;
        int[] categoryArr = {TYPE_TRANSITION, TYPE_ZOOM, TYPE_TRANSLATION, TYPE_CHANGE_FOCUS};
        int category = categoryArr[randomIndex];
        // All num elements come from the one category chosen above, each drawn on its own, so
        // repeats are possible. A num of zero or less gives an empty list.
        for (int i = 0; i < num; i++) {
            GPUTransitionFilterType randomType = randomByType(category);
            transList.add(randomType);
        }
        return transList;
    }

}
