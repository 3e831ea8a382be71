/*
 * Full-screen host for ImageBrowserLayout that reads its arguments from the shared ValueHolder map
 * rather than from intent extras, and finishes at once if none are set. Results return the
 * selected media as "check_imgs" and the original flag as "destory_after_read". A back press
 * returns them with RESULT_OK, and finishWithResult returns them with code 546.
 */
package com.elnenor.socialitylib.photopicker.imagebrowser;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import app.res.StringRes2;
import app.dialog.ValueHolder;
import app.stat.StatHelper;

import cn.garmevio.albumlibs.model.Media;
import cn.garmevio.tianutils.NotchUtils;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoPickeBrowserActivity extends BaseActivityV2
{
    ImageBrowserLayout browserLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Devices with a notch keep their title and status bar; all others go full screen.
        if(!NotchUtils.hasNotch(this)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE); //这儿需要放在setContentView 之前
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        browserLayout = new ImageBrowserLayout(this);
        setContentView(browserLayout);
        //获取传进来
        HashMap<String, Object> hashMap = (HashMap<String, Object>) ValueHolder.getInstance().getValue();
        if (hashMap != null)
        {

            ArrayList<Media> list = (ArrayList<Media>) hashMap.get("imgs");//所有图片地址
            ArrayList<Media> checkList = (ArrayList<Media>) hashMap.get("check_imgs");//选择的图片地址或发布页带过来的选中图片地址
            int pos = (int) hashMap.get("index");//初始选择哪张
            int mode = (int) hashMap.get("mode");
            boolean destroyAfterRead = (boolean) hashMap.get("destory_after_read");
            boolean isFromPublish = false;
            // The publish flag is optional and stays false when the key is absent.
            if(hashMap.containsKey("KEY_IS_FROM_PUBLISH"))
            {
                isFromPublish = (boolean) hashMap.get("KEY_IS_FROM_PUBLISH");
            }
            browserLayout.setMode(mode);
            browserLayout.setFromPublish(isFromPublish);
            browserLayout.setData(list, checkList, pos, destroyAfterRead);
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The stat event is sent only when the browser was opened from the publish flow.
        if(browserLayout != null && browserLayout.isFromPublish())
        {
            StatHelper.onEventRes(this, StringRes2.stat_publish_browser_back);
        }
        // The back press returns the layout's current selection and original flag with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("check_imgs", browserLayout.selectedMedia);
        intent.putExtra("destory_after_read", browserLayout.original);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * @param medias           选中media列表
     * @param destroyAfterRead 原图
     */
    public void finishWithResult(ArrayList<Media> medias, boolean destroyAfterRead)
    {
        Intent intent = new Intent();
        intent.putExtra("check_imgs", medias);
        intent.putExtra("destory_after_read", destroyAfterRead);
        // 546 is a custom code, distinct from the RESULT_OK sent by onBackPressed, so the caller
        // can tell the two exits apart.
        setResult(546, intent);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Glide's memory cache is cleared when the browser is destroyed, and the shared arguments
        // when it is finishing: one recreated by a configuration change reads them again.
        if (isFinishing()) ValueHolder.getInstance().clearValue();
        Glide.get(this).clearMemory();
        super.onDestroy();
    }
}
