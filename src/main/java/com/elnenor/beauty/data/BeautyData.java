/*
 * Holds beauty strengths as public floats that filters read through the IBeautyData getters. Four
 * values have setters, while the eye and shadow values are written only by direct field
 * assignment. clone gives a field-for-field copy, or null if copying fails.
 */
package com.elnenor.beauty.data;

import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;

import com.elnenor.gl.filter.data.beauty.IBeautyData;

/**
 * 美颜数据
 */
public class BeautyData implements IData, IBeautyData {

    /**
     * 磨皮混合透明度 0~100
     */
    public float smoothSkin;
    /**
     * 美白混合透明度 0~100
     */
    public float skinWhitening;
    /**
     * (美牙)亮度 0~100
     */
    public float teethWhitening;
    /**
     * 清晰混合度
     */
    public float clarityAlpha;
    /**
     * 亮眼、去眼袋、立体 0~100 (the old camera page's statistics read them)
     */
    public float eyeBright, eyeBags, faceShadow;

    /**
     * FloatRange is a lint hint; values outside 0–100 are stored unchanged.
     */
    public void setSmoothSkin(@FloatRange(from = 0, to = 100) float smoothSkin) {
        this.smoothSkin = smoothSkin;
    }

    public void setTeethWhitening(@FloatRange(from = 0, to = 100) float teethWhitening) {
        this.teethWhitening = teethWhitening;
    }

    public void setSkinWhitening(@FloatRange(from = 0, to = 100) float skinWhitening) {
        this.skinWhitening = skinWhitening;
    }


    /**
     * Unlike the other setters, this one declares no range.
     */
    public void setClarityAlpha(float clarityAlpha) {
        this.clarityAlpha = clarityAlpha;
    }


    @Override
    public float getSmoothSkin() {
        return smoothSkin;
    }

    @Override
    public float getSkinWhitening() {
        return skinWhitening;
    }

    @Override
    public float getTeethWhitening() {
        return teethWhitening;
    }

    @Override
    public float getClarityAlpha() {
        return clarityAlpha;
    }

    public float getEyeBright() {
        return eyeBright;
    }

    public float getEyeBags() {
        return eyeBags;
    }

    public float getFaceShadow() {
        return faceShadow;
    }

    @Nullable
    @Override
    public BeautyData clone(){
        BeautyData data;
        try {
            // Works because IData extends Cloneable; since all fields are primitive floats, the
            // copy is independent of the original.
            data = (BeautyData) super.clone();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            data = null;
        }
        return data;
    }
}
