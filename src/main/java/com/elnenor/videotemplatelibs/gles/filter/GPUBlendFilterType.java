/*
 * Names blend modes by integer code and maps a code back to its mode. Codes 0 to 12 are distinct,
 * while the five filter-image modes from RED to ALPHA all share -1.
 */
package com.elnenor.videotemplatelibs.gles.filter;

public enum GPUBlendFilterType {
    BLACK_WHITE_TRANSPARENCY(0),//透明-图和图的混合方式：黑白透明原图
    SCREEN(1),//滤色-图和图的混合方式：黑白透明图
    OVERLAY(2),//叠加-图和图的混合方式：黑白透明图
    LINEAR_DODGE(3),//加亮-图和图的混合方式：黑白透明图
    MULTIPLY(4),//正片叠底-图和图的混合方式：黑白透明图
    NORMAL(5),//正常
    DARKEN(6),//变暗
    DIFFERENCE(7),//排除
    COLOR_BURN(8),//颜色加深
    COLOR_DODGE(9),//颜色减淡
    BASE_REFERENCE(10),//实底标准图
    COLOUR(11),//色彩
    MASK_R(12),//遮罩
    RED(-1),//红色滤镜图
    GREEN(-1),//绿色滤镜图
    BLUE(-1),//蓝色滤镜图
    RGBA(-1),//rgba滤镜图
    ALPHA(-1);//alpha滤镜

   private int mValue;
    GPUBlendFilterType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Zero, negative and unmatched codes all give BLACK_WHITE_TRANSPARENCY, so the modes coded -1
     * are never returned. For example, 13 gives BLACK_WHITE_TRANSPARENCY.
     */
    public static GPUBlendFilterType getType(int value){
        if(value <= 0){
            return GPUBlendFilterType.BLACK_WHITE_TRANSPARENCY;
        }
        GPUBlendFilterType type = GPUBlendFilterType.BLACK_WHITE_TRANSPARENCY;
        for(GPUBlendFilterType itemType:GPUBlendFilterType.values()){
            if(itemType.getValue()==value){
                type = itemType;
                break;
            }
        }
        return type;
    }
}
