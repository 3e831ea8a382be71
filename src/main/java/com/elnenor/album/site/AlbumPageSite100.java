package com.elnenor.album.site;

import android.content.Context;

import com.elnenor.edit.site.clip.ClipPageSite100;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

/**
 * Album of the activity entry that CameraPageSite100 and the "100" activity sites open. As in
 * AlbumPageSite3, a chosen photo pops up the clip page, here ClipPageSite100, which saves on into
 * EditPageSite100.
 */
public class AlbumPageSite100 extends AlbumPageSite3 {

    @Override
    public void onAlbum2EditPage(Context context, HashMap<String, Object> outputArgs) {
        if (outputArgs == null) {
            outputArgs = new HashMap<>();
        }
        outputArgs.put("key_jump_type", 1);
        MyFramework.SITE_Popup(context, ClipPageSite100.class, outputArgs, 0);
    }

    @Override
    public void onAlbum2SeeBigPhoto(Context context, HashMap<String, Object> outputArgs) {
        onAlbum2EditPage(context, outputArgs);
    }
}
