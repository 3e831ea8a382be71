package com.elnenor.account.been;

/**
 * The "data" of an avatar upload reply (LoginConstant.UPLOAD_PIC_LIMIT_ONE).
 */
public class UploadPicBeen {
    private String picUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

}
