/*
 * Plain holder for one picture entry: image URL, title, jump URL, layout type and sort order, all
 * set only in the constructor and read through getters with no setters.
 */
package com.elnenor.datingwalletlib.wallet.data.home;

import androidx.annotation.NonNull;

public class WalletPictureBean {
    @NonNull
    private String imageUrl;
    @NonNull
    private String title;
    @NonNull
    private String jumpUrl;
    /**
     * WalletPictureBinder compares this with 1 to choose a 40-pixel divider height; any other
     * value gives 20 pixels.
     */
    private int layoutType;
    private int sortOrder;

    public WalletPictureBean(@NonNull String imageUrl,@NonNull String title,@NonNull String jumpUrl,int layoutType,int sortOrder) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.jumpUrl = jumpUrl;
        this.layoutType=layoutType;
        this.sortOrder=sortOrder;
    }

    public int getLayoutType() {
        return layoutType;
    }

    @NonNull
    public String getJumpUrl() {
        return jumpUrl;
    }

    @NonNull
    public String getImageUrl() {
        return imageUrl;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    @NonNull
    public String getTitle() {
        return title;
    }
}
