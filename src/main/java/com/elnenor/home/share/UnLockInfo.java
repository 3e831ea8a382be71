/*
 * Plain holder for one theme-unlock rule, filled through setters by the share-config parser; any
 * field whose key is missing stays null, and toString prints all three.
 */
package com.elnenor.home.share;

import androidx.annotation.NonNull;

public class UnLockInfo {
    private String themeId;
    private String shareType;
    private String required;

    public void setRequired(String required) {
        this.required = required;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    @NonNull
    @Override
    public String toString() {
        return "UnLock{" +
                "theme_id='" + themeId + '\'' +
                ", share_type='" + shareType + '\'' +
                ", required='" + required + '\'' +
                '}';
    }
}
