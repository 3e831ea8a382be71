package com.elnenor.resource;

/**
 * Kinds of downloadable resource. GetValue() is the number the download managers count by
 * (BaseRes.m_resType).
 */
public enum ResType {
    THEME(16),
    FILTER(17),
    FILTER_GROUP(18),
    LIGHT_EFFECT(19),
    LIGHT_EFFECT_GROUP(20),
    MUSIC(21),
    MUSIC_GROUP(22),
    TEACH_LINE(23),
    TEACH_LINE_GROUP(24),
    TEXT(25),
    BUSINESS(26),
    HOME_SCREEN_IMAGES(27),
    SOCIAL_CARTOON_AVATAR(28),
    UPDATE_SWITCH(29);

    private final int mValue;

    ResType(int value) {
        mValue = value;
    }

    public int GetValue() {
        return mValue;
    }
}
