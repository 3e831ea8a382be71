/*
 * Annotation type that only holds int codes for beauty edit modes. NORMAL is -1, and 18 and 20 are
 * not single bits, so the codes do not combine as flags.
 */
package com.elnenor.edit.widget.portrait;

public @interface BeautyMode
{
    /**
     * 正常模式
     */
    int NORMAL = -1;
    /**
     * 去痘
     */
    int QU_DOU = 16;
    /**
     * 手动瘦身
     */
    int SLIM_MANUAL = 18;
    /**
     * 瘦身工具
     */
    int SLIM_TOOL = 20;
    /**
     * 选点
     */
    int SELECT_FACE = 2;
    /**
     * 调点
     */
    int CHANGE_FACE_POINT = 4;
    /**
     *没点
     */
    int NO_FACE = 8;

}
