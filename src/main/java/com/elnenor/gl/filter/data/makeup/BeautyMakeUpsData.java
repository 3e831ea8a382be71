package com.elnenor.gl.filter.data.makeup;

import java.io.Serializable;

/**
 * 美妆数据(可直接赋值的字段)：默认影、鼻影、脸影、眉、腮红、唇
 */
public class BeautyMakeUpsData implements IBeautyMakeUpsData, Serializable {
    public IMakeUpShadow defaultShadow;
    public IMakeUpShadow noseShadow;
    public IMakeUpShadow faceShadow;
    public IMakeUpEyeBrow eyeBrow;
    public IMakeUpBlusher blusher;
    public IMakeUpLip lip;

    @Override
    public IMakeUpShadow getDefaultShowData() {
        return defaultShadow;
    }

    @Override
    public IMakeUpShadow getNoseShowData() {
        return noseShadow;
    }

    @Override
    public IMakeUpShadow getFaceShowData() {
        return faceShadow;
    }

    @Override
    public IMakeUpEyeBrow getEyeBrowData() {
        return eyeBrow;
    }

    @Override
    public IMakeUpBlusher getBlusherData() {
        return blusher;
    }

    @Override
    public IMakeUpLip getLipData() {
        return lip;
    }
}
