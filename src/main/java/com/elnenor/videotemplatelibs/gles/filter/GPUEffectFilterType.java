package com.elnenor.videotemplatelibs.gles.filter;

/**
 * Values are written in hex, and the trailing numbers are their decimal form. Declaration order is
 * not numeric order, so do not rely on ordinal().
 */
public enum GPUEffectFilterType {

    NONE(0),
    DOU_YIN_SHAKE(0x3E9),//1001-抖音震动
    SHADOWING(0x3EA),//1002-残影
    LINEAR_GLITCH(0x3EB),//1003-电流雪花
    DOU_YIN_70S(0x3EC),//1004-抖音70s
    DISTORTED_TV(0x3ED),//1005-电视故障
    GLITCH_BURR(0x3EE),//1006-故障毛刺
    VHS_V3(0x3EF),//1007-VHSv3
    DOU_YIN_BURR(0x3F0),//1008-抖音毛刺
    DOU_YIN_X_SIGNAL(0x3F1),//1009-抖音X信号
    BLUSHING(0x3F2),//1010-脸红心跳
    SCAN_VIBRATE2(0x3F3),//1011-扫描震动v2
    TV_GLITCH(0x3F4),//1012-电视雪花
    MICRO_NOISE(0x3F5),//1013-微噪点
    DAZZLING(0x3F6),//1014-眼花缭乱
    COLOR_R_BEAT(0x3F7),//1015-色彩v1
    COLOR_RGB_BEAT(0x3F8),//1016-色彩v2
    MIRROR9(0x3F9),//1017-九宫格镜像
    MIRROR2(0x3FA),//1018-横向镜像
    MIRROR2_Y(0x3FB),//1019-纵向镜像
    MIRROR4(0x3FC),//1020-四象限镜像
    DOU_YIN_ZOOM(0x3FD),//1021-抖音放大
    HEARTBEAT(0x3FE),//1022-心跳
    SOUL_STUFF(0x3FF),//1023-灵魂出窍
    MULTIPLE_SCREEN(0x400),//1024-多屏
    MULTIPLE_SCREEN_3(0x401),//1025-三屏
    MULTIPLE_SCREEN_4(0x402),//1026-四屏
    MICRO_4_9_GRID(0x403),//1027-抖音4.9网格
    DOU_YIN_BLURRED(0x404),//1028-抖音迷糊
    DOU_YIN_ILLUSION(0x405),//1029-抖音幻觉
    GAUSSIAN_BLUR(0x406),//1030-高斯模糊
    SCALE_BG_BLUR(0x407),//1031-放大背景模糊
    MONEY(0x408),//1032-金钱
    OPEN_SCENE(0x409),//1033-开场
    LIGHTING(0x40A),//1034-闪电
    PIP(0x40B),//1035-画中画

    /**
     * 0x444 to 0x449 (1092 to 1097) form a consecutive block that starts at getSmoothStepType().
     */
    SMOOTH_SCALE_ENLARGE(0x444),  //1092 平滑放大
    SMOOTH_SCALE_NARROW(0x445),   //1093 平滑缩小
    SMOOTH_TRANSLATION_LEFT(0x446),  //1094   平移动画(由右到左)

    SMOOTH_TRANSLATION_RIGHT(0x447),  //1095  平移动画（由左到右）
    SMOOTH_TRANSLATION_TOP(0x448),  //1096  平移动画（由底部到上部)
    SMOOTH_TRANSLATION_BTM(0x449),  //1097  平移动画（由上部到底部）
    MIRROR_TILT(0x451), //1105  镜像倾斜
    HEARTBEAT_V2(0x452), //1106 心跳V2
    DOU_YIN_70S_V3(0x453), //1107 抖音70sV3
    DISLOCATION_X(0x454),//1108 错位X
    DISLOCATION_Y(0x455),//1109 错位Y
    MULTIPLE_RIGHT(0x0456), //1110  多屏向右
    MULTIPLE_TOP(0x0457), //1111  多屏向上
    SPLIT_SCREEN_ANIMATION_LEFT(0x0458),   //1112  分屏动画带线条-由右到左
    SPLIT_SCREEN_ANIMATION_RIGHT(0x0459),  //1113  分屏动画带线条-由左到右
    SPLIT_SCREEN_ANIMATION_TOP(0x045A),    //1114  分屏动画带线条-由底部到上部
    SPLIT_SCREEN_ANIMATION_BOTTOM(0x045B), //1115  分屏动画带线条-由上部到底部
    SPLIT_SCREEN_ANIMATION(0x045C),        //1116  分屏动画
    FILM(0x045D), //1117 胶片效果
    PIP_STATIC(0x45E), //1118 静态画中画
    PIP_DYN_EXPANSION(0x45F),  //1119 动态画中画(横边依次展开)
    PIP_DYN_ZOOM(0x460),  //1120 动态画中画（放大为原轮廓）
    PIP_DYN_MULTIPLE(0x461), //1121 动态画中画（多个动态画中画）
    PIP_ERROR(0x462),  //1122 错误画中画效果
    /**
     * The 0x40C to 0x443 range continues here, after the 0x444+ and 0x451+ constants.
     */
    LIGHT_SNOW(0x40C),//1036-光影雪花
    INKWELL(0x40D),//1037-墨水瓶
    SMOOTH_SCALE_ENLARGE_NARROW(0x40E),//1038-前放后缩
    BEAUTY(0x40F),//1039-美颜
    VIGNETTE(0x410),//1040-四周晕影
    MOSAIC(0x411),//1041-马赛克
    ADJUST(0x412),//1042-校正
    BRIGHTNESS(0x413),//1043-亮度
    CONTRAST(0x414),//1044-对比度
    EXPOSURE(0x415),//1045-曝光度
    HUE(0x416),//1046-色调
    SATURATION(0x417),//1047-饱和度
    SHARPEN(0x418),//1048-锐化
    DOUBLE_BLACK_WHITE(0x41A),//1050-双色黑白
    GAME(0x41B),//1051-游戏
    MONITOR(0x41C),//1052-监控
    NOSTALGIA(0x41D),//1053-怀旧
    PIXEL_GAME(0x41E),//1054-像素游戏
    RIPPLE(0x41F),//1055-波纹
    DIZZY(0x420),//1056-眩晕
    DIZZY_V2(0x421),//1057-眩晕v2
    NOTE_COLOR(0x422),//1058-笔记颜色
    SHADOWING_V2(0x423),//1059-残影v2
    SPOOKY(0x424),//1060-毛骨悚然
    WEIRD(0x425),//1061-怪异
    X_RAY(0x426),//1062-X光
    ZOOM(0x427),//1063-缩放
    DROSTE(0x428), //1064-抖音碟形放大
    FLASH(0x429), //1065-闪光灯
    TOP_BOTTOM_BLUR(0x42A), //1066-上下模糊
    TRIPLE_FLASH(0x42B), //1067-三重闪光灯
    DISTORTED_TV2(0x42C), //1068-电视故障v2
    GLITCH_BURR2(0x42D),//1069-毛刺故障2
    GLITCH(0x42E),//1070-故障
    LINEAR_GLITCH2(0x42F),//1071-电流小雪花
    NOISE_LINE(0x430),//1072-干扰线
    PIXEL_SHIFT(0x431), //1073-像素偏移
    SCAN_VIBRATE(0x432), //1074-扫描抖动
    VHS(0x433), //1075-VHS
    VHS_V2(0x434), //1076-VHSv2
    WAVY_TWIST(0x435), //1077-波浪扭曲
    DOU_YIN_FLASH_WHITE(0x436),//1078-抖音闪灯（白）
    DOU_YIN_70S_V2(0x437),//1079-抖音70siv2
    DOU_YIN_SHAKE_V2(0x438), //1080-抖音震动v2
    MICRO_RIPPLE(0x439),//1081-微波纹
    MICRO_NOISE_V1(0x43A),//1082-微噪点v1
    MICRO_NOISE_V2(0x43B),//1083-微噪点v2
    MICRO_NOISE_V3(0x43C),//1084-微噪点v3
    MICRO_DISTORTING_MIRROR(0x43D),//1085-微哈哈镜
    MICRO_SPREAD(0x43E),//1086-微扩散
    WEI_SHI_LINE(0x43F),//1087-微视线
    OBLIQUE_PLUS(0x440),//1088-斜向镜像
    COLOR_R_RGB_BEAT(0x441),//1089-VHS色彩
    FOODIE_FR4_70(0x442),//1090-吃货快门
    FOODIE_FR4_40(0x443),//1091-果粉快门
    BLUR_DIFF(0x44A),  //1098  抽帧差异模糊
    BLUR_MIX(0x44B), //1099  抽帧混合模糊
    BLUR_PASS(0x44C),  //1100  抽帧正常模糊
    SKIN_BEAUTY(0x44D),  //1101  抽帧美颜
    TB_GAUSSIAN_BLUR(0x44E), //1102 上下渐变模糊
    GAUSS_PASS(0x44F),  //1103  抽帧高斯模糊
    MAGIC_RECORD(0x450),//1104  魔幻记录
    /**
     * These reuse 0x451 to 0x45A, the same values as MIRROR_TILT through
     * SPLIT_SCREEN_ANIMATION_TOP. getType returns the earlier declared constant, so these are
     * reached only by direct reference.
     */
    GRADUALLY_ZOOM_OUT(0x451),   //1105 逐步放大
    GRADUALLY_ZOOM_IN(0x452),   //1106 逐步缩小
    SLOWLY_MOVE_LEFT(0x453),   //1107 缓慢向左移动
    SLOWLY_MOVE_RIGHT(0x454),  //1108 缓慢向右移动
    SLOWLY_MOVE_TOP(0x455),    //1109 缓慢向上移动
    SLOWLY_MOVE_BOTTOM(0x456),  //1110 缓慢向下移动
    BECOME_CLEAR(0x457),  //1111 由模糊到正常显示
    LENS_ZOOM(0x458),     //1112  镜片放大
    COMPLEX_EFFECT(0X459),   //1113  获取复合效果
    COMPLEX_ANIM(0X45A); //1114 复合动画

    private int mValue;
    GPUEffectFilterType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Scans in declaration order and stops at the first match. Zero, negative and unknown values
     * give NONE.
     */
    public static GPUEffectFilterType getType(int value) {
        if (value <= 0) {
            return GPUEffectFilterType.NONE;
        }
        GPUEffectFilterType type = GPUEffectFilterType.NONE;
        for (GPUEffectFilterType itemType : GPUEffectFilterType.values()) {
            if (itemType.getValue() == value) {
                type = itemType;
                break;
            }
        }
        return type;
    }

    /**
     * 获取时间多平滑效果类型
     * 起始值1092
     */
    public static GPUEffectFilterType getSmoothStepType() {
        // SMOOTH_SCALE_ENLARGE is 0x444 = 1092, the first of the six smooth-step ids.
        return GPUEffectFilterType.SMOOTH_SCALE_ENLARGE;
    }

}
