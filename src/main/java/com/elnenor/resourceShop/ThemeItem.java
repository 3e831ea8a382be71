/*
 * Holds the display state of one theme entry in the shop list. setTheme derives the unlock kind
 * and unlocked flag from the theme resource, and resets the download state and resource list.
 */
package com.elnenor.resourceShop;

import android.text.TextUtils;

import cn.garmevio.resource.BaseRes;

import com.elnenor.resource.BaseThemeRes;
import com.elnenor.resource.ResType;

import java.util.ArrayList;

public class ThemeItem {
    public boolean unlocked = false;
    public String unlockType = "free";
    public ResType resType;
    public int status = 201;

    public ArrayList<BaseRes> resources;
    public BaseThemeRes themeRes;

    public int index = 0;
    public int[] downloadState;
    public int bgColor = 0xFFFFFFF0;
    public int resId = -1;

    /**
     * With a null theme, only status is reset. For the two known unlock types, unlocked is true
     * only when m_is_unlock is 0. Any other non-empty type falls back to "free" with unlocked
     * false. An empty type leaves unlocked unchanged.
     */
    public void setTheme(BaseThemeRes theme, ResType type){
        themeRes = theme;
        if(themeRes != null) {
            String unlockType = themeRes.m_unlock_type;
            if (!TextUtils.isEmpty(unlockType)) {
                if (unlockType.equals("share_weixin")) {
                    this.unlockType = "share_weixin";
                    unlocked = themeRes.m_is_unlock == 0;
                }else if(unlockType.equals("5star")){
                    this.unlockType = "5star";
                    unlocked = themeRes.m_is_unlock == 0;
                }else{
                    this.unlockType = "free";
                    unlocked = false;
                }
            }else{
                this.unlockType = "free";
            }
        }else{
            status = 201;
        }
        downloadState = new int[1];
        resources = new ArrayList<>();
        resType = type;
        themeRes = theme;
    }
}
