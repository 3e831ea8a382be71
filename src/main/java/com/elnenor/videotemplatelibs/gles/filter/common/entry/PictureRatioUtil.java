/*
 * Maps each picture ratio to an integer code from 1 to 6 and each code to its width-to-height
 * value, such as code 2 for 3:4, 0.75.
 */
package com.elnenor.videotemplatelibs.gles.filter.common.entry;

import com.elnenor.videotemplatelibs.template.bean.PictureRatio;

/**
 * 图片比例管理
 */

public class PictureRatioUtil {

    /**
     * Unlisted ratios give 0; a null argument makes the enum switch throw NullPointerException.
     */
    public static int getRatioCode(PictureRatio pictureRatio)
    {
        int ratioCode = 0;
        switch (pictureRatio){
            case RATIO_WH_1_1: ratioCode = 1; break;
            case RATIO_WH_3_4: ratioCode = 2; break;
            case RATIO_WH_4_3: ratioCode = 3; break;
            case RATIO_WH_235_1: ratioCode = 4; break;
            case RATIO_WH_16_9: ratioCode = 5; break;
            case RATIO_WH_9_16: ratioCode = 6; break;
        }

        return ratioCode;
    }


    /**
     * Unknown codes, including 0, give 0.
     */
    public static float getRatioValue(int ratioCode) {
        switch (ratioCode)
        {
            case 1:return 1.0f;
            case 2:return 0.75f;
            case 3:return 1.3333334f;
            case 4:return 2.35f;
            case 5:return 16.0f/9.0f;
            case 6:return 9.0f/16.0f;
        }

        return 0;
    }

}
