/*
 * Groups IntDef sets naming edit modes and the positions in the edit, beauty and adjust tool
 * groups. With SOURCE retention they only let lint check int arguments; at run time they are plain
 * ints. Each set runs consecutively from 0. Adding an entry means adding both the constant and its
 * name in the IntDef list, or lint rejects the new value.
 */
package com.elnenor.edit;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EditTypes {

    @IntDef({
            Type.edit,
            Type.adjust,
            Type.edit_portrait_beauty,
    })

    @Retention(RetentionPolicy.SOURCE)//注解只存活在源码只
    public @interface Type {
        int edit = 0;
        int adjust = 1;
        int edit_portrait_beauty = 2;

    }

    /**
     * Eight values, 0 to 7, each listed once, so lint flags any other int passed where an
     * EditPosition is required.
     */
    @IntDef({
            EditPosition.position_clip,
            EditPosition.position_portrait,
            EditPosition.position_filter,
            EditPosition.position_edit,
            EditPosition.position_rise,
            EditPosition.position_light_shadow,
            EditPosition.position_attitude,
            EditPosition.position_graffiti
    })
    @Retention(RetentionPolicy.SOURCE)//注解只存活在源码只
    public @interface EditPosition {
        int position_clip = 0;// 剪裁
        int position_portrait = 1;//美肤
        int position_filter = 2;//滤镜
        int position_edit = 3;
        int position_rise = 4;
        int position_light_shadow = 5;
        int position_attitude = 6;
        int position_graffiti = 7;

    }

    /**
     * Five consecutive values, 0 to 4.
     */
    @IntDef({
            EditBeautyPosition.position_mei_fu,
            EditBeautyPosition.position_fu_se,
            EditBeautyPosition.position_qu_dou,
            EditBeautyPosition.position_slim,
            EditBeautyPosition.position_big_eye
    })
    @Retention(RetentionPolicy.SOURCE)//注解只存活在源码只
    public @interface EditBeautyPosition {
        int position_mei_fu = 0;
        int position_fu_se = 1;
        int position_qu_dou = 2;
        int position_slim = 3;
        int position_big_eye = 4;
    }

    /**
     * Fourteen values, 0 to 13. Inserting one in the middle shifts every later value and any
     * position stored or compared elsewhere.
     */
    @IntDef({
            AdjustPosition.position_brightness,//明度
            AdjustPosition.position_contrast,  //对比度
            AdjustPosition.position_clarity,//清晰度
            AdjustPosition.position_warm_tones,//色调（冷暖）
            AdjustPosition.position_saturation,//饱和度
            AdjustPosition.position_highlight_color,//高光色
            AdjustPosition.position_shadow_color,//阴影色
            AdjustPosition.position_fade,//褪色
            AdjustPosition.position_highlight,//高光
            AdjustPosition.position_shadow,//阴影
            AdjustPosition.position_vignette,//渐晕
            AdjustPosition.position_blur,//模糊
            AdjustPosition.position_sharpness,//锐度
            AdjustPosition.position_particles,//颗粒

    })
    @Retention(RetentionPolicy.SOURCE)//注解只存活在源码只
    public @interface AdjustPosition {
        int position_brightness = 0;//明度
        int position_contrast = 1;//对比度
        int position_clarity = 2;//清晰度
        int position_warm_tones = 3;//色调
        int position_saturation = 4;//饱和度
        int position_highlight_color = 5;//高光色
        int position_shadow_color = 6;//阴影色
        int position_fade = 7;//褪色
        int position_highlight = 8;//高光
        int position_shadow = 9;//阴影
        int position_vignette = 10;//渐晕
        int position_blur = 11;//模糊
        int position_sharpness = 12;//锐度
        int position_particles = 13;//颗粒
    }
}
