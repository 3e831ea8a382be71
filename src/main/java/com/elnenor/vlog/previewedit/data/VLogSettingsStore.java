/*
 * Reads and writes watermark settings. The item list comes from a ViewWatermarkList built in the
 * constructor, while the selected index and stored key live in SettingStorage. Each setter writes
 * its value and then calls SettingStorage.initStorage with the application.
 */
package com.elnenor.vlog.previewedit.data;

import androidx.annotation.NonNull;

import com.elnenor.account.util.AccountHelper;
import com.elnenor.framework.MyApplication;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.ViewWatermarkList;
import com.elnenor.setting.WatermarkItem;

import java.util.ArrayList;

/**
 * 统一的“设置读写中枢”
 */
public class VLogSettingsStore
{
    //设置内容
    private ViewWatermarkList settings;

    public VLogSettingsStore()
    {
        settings = new ViewWatermarkList();
    }

    /**
     * 查询对应id的item
     */
    public WatermarkItem getItem(int id)
    {
        return settings.findItemById(id);
    }
    /**
     * 获取当前选中的索引
     */
    public int getSelectedIndex()
    {
        return SettingStorage.getVideoWatermarkFlag();
    }
    /**
     * 设置选中索引
     */
    public void setSelectedIndex(int index)
    {
        SettingStorage.setVideoWatermarkFlag(index);
        SettingStorage.initStorage(MyApplication.getApp());
    }
    /**
     * 从本地存储获取保存的key,可能为空
     */
    public String getStoredKey()
    {
        return SettingStorage.getVideoWatermarkTag();
    }
    /**
     * 获取当前用户key，可能为空
     * 如果本地key为空且已登录，则使用当前用户更新
     */
    public String getAccountKey()
    {
        // The user id is saved first only when no key is stored and the user is logged in;
        // otherwise the stored key, possibly empty, is returned unchanged.
        if (SettingStorage.isVideoWatermarkTagEmpty() && AccountHelper.isLoggedIn(MyApplication.getApp())) {
            //用当前用户id更新
            String userId = SettingStorage.getSettings().getUserId();
            setStoredKey(userId);
        }
        return getStoredKey();
    }
    /**
     * 设置存储key
     */
    public void setStoredKey(String key)
    {
        SettingStorage.setVideoWatermarkTag(key);
        SettingStorage.initStorage(MyApplication.getApp());
    }

    /**
     * 获取配置
     */
    public ViewWatermarkList getSettings()
    {
        return settings;
    }
    /**
     * 获取水印
     */
    @NonNull
    public ArrayList<WatermarkItem> getItemList()
    {
        return settings.buildItems();
    }
}
