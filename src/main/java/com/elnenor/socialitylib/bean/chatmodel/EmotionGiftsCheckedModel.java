package com.elnenor.socialitylib.bean.chatmodel;

import android.graphics.drawable.Drawable;

/**
 * One tab of the sticker/gift panel: its icon (drawable or URL), flag, and whether it is the
 * gift tab and selected. Not sent anywhere, so not Serializable.
 */
public class EmotionGiftsCheckedModel {
    public Drawable icon;
    public String imgUrl;
    public String flag;
    public boolean isGift;
    public boolean isSelected;
}
