/*
 * Creates the preview page bound to this site and forwards preview navigation to
 * ActivityProvider.navigate. It also hands a camera result to the social module's publish page
 * through the site of the hosting activity.
 */
package com.elnenor.edit.preview.site;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.edit.preview.PreviewPageV4;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.sociality.activity.SocialGateActivity;

import java.util.HashMap;

public class PreviewSite extends BaseSite
{
    public PreviewSite()
    {
        super(39);
    }

    @Override
    public IPage createPage(Context context)
    {
        return new PreviewPageV4(context, this);
    }

    public void launchPreview(Context context, HashMap<String, Object> params)
    {
        ActivityProvider.navigate(context, params, 8);
    }

    public void publishCameraResult(Context context, @NonNull HashMap<String, Object> params )
    {
        //打开社交模块的发布页面
        Object value = params.get("final_beauty_path");
        // Only a String stored under final_beauty_path is passed on; a missing or non-String value
        // becomes a null path.
        String img = value instanceof String ? (String) value : null;
        // The publish page is opened only when the context is one of these two activity types; any
        // other context does nothing.
        if (context instanceof SocialGoMainActivity){
            ((SocialGoMainActivity) context).getSite().OnCameraResultOpenPublishOpus(context,false,img);
        }else if (context instanceof SocialGateActivity){
            ((SocialGateActivity) context).getSite().OnCameraResultOpenPublishOpus(context,false,img);
        }
    }
}
