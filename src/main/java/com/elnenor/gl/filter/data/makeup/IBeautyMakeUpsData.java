package com.elnenor.gl.filter.data.makeup;

/**
 * 美妆数据：影、眉、腮红、唇
 */
public interface IBeautyMakeUpsData {
    IMakeUpShadow getDefaultShowData();

    IMakeUpShadow getNoseShowData();

    IMakeUpShadow getFaceShowData();

    IMakeUpEyeBrow getEyeBrowData();

    IMakeUpBlusher getBlusherData();

    IMakeUpLip getLipData();
}
