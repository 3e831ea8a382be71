/*
 * A site that, on start, goes back through the main activity's own site when launched from it, and
 * otherwise through ActivityProvider.onBack. startWithParams opens the album filter page with a
 * fixed set of album options.
 */
package com.elnenor.resourceShop.site;

import android.content.Context;

import com.elnenor.album.sites.FilterSite;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class SocialGoAlbumSite extends ThemePageSite
{
    @Override
    public void start(Context context, HashMap<String, Object> params)
    {
        // SiteBack is used only when the context is the main activity. Any other context falls
        // back to onBack with 1.
        if(context instanceof SocialGoMainActivity){
            ((SocialGoMainActivity)context).getSite().SiteBack(context);
        }else{
            ActivityProvider.onBack(context, params, 1);
        }
    }

    @Override
    public void startWithParams(Context context, HashMap<String, Object> params)
    {
        // A null map is replaced so the puts below can run. A caller's map is changed in place,
        // and any of these keys it already held are overwritten.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("album_type", 6);
        params.put("album_restore_status", false);
        params.put("is_show_top_camera_click_btn", false);
        params.put("is_show_my_album_select_btn", false);
        params.put("album_can_slide_back", false);
        params.put("exit_save_and_cover_static_info", true);
        params.put("system_media_type", 1);
        params.put("can_open_camera_when_system_album_empty", false);
        params.put("can_open_camera_when_my_album_empty",false);
        params.put("load_data_in_main_thread", false);
        ActivityProvider.openPage(context, FilterSite.class, params, 0);
    }
}
