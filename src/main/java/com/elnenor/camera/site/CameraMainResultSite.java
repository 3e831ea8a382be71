/*
 * Camera site for when the main activity starts the camera for a result, so photos and videos are
 * handed back instead of opening the editors. Back finishes with result code 0 and no data. Photo
 * results are reduced to one "img" entry and passed to the MainActivity site's save handler. Video
 * results become an Intent carrying the file Uri. Both result paths do nothing unless the context
 * is a MainActivity.
 */
package com.elnenor.camera.site;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elnenor.camera21.MainActivity;
import com.elnenor.camera21.site.activity.MainActivitySite;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.utils.NetworkUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Description: 用于主界面启动拍照页的跳转
 */
public class CameraMainResultSite extends CameraPageSite {

    @Override
    public void goBack(Context context, HashMap<String, Object> params) {
        ActivityProvider.finishWithResult(context, 0, null);
    }

    @Override
    public void openEditPreview(Context context, HashMap<String, Object> params) {
        if (context instanceof MainActivity) {
            //结果图放到"img"参数
            if (params != null) {
                // A processed path wins over a bitmap. The map is cleared so only "img" reaches
                // the save handler, and if neither key exists the params pass through unchanged.
                if (params.containsKey("final_beauty_path")) {
                    Object pathObj = params.get("final_beauty_path");
                    params.clear();
                    params.put("img", pathObj);
                } else if (params.containsKey("final_beauty_bmp")) {
                    Object pathObj = params.get("final_beauty_bmp");
                    params.clear();
                    params.put("img", pathObj);
                }
            }
            MainActivitySite portalSite = ((MainActivity) context).getActivitySite();
            if (portalSite != null) {
                portalSite.OnSave(context, extras, params);
            }
        }
    }

    @Override
    public void openVlogPreviewEdit(Context context, HashMap<String, Object> params) {
        if (context instanceof MainActivity) {
            // Stays RESULT_CANCELED unless a non-empty path names an existing file. With no path
            // key the result data is null; otherwise it is an Intent that may have no Uri.
            int viewType = Activity.RESULT_CANCELED;
            Intent data = null;
            if (params != null && params.containsKey("video_save_path")) {
                Object pathObj = params.get("video_save_path");
                params.clear();
                String path = (pathObj != null && pathObj instanceof String) ? (String) pathObj : null;
                data = new Intent();
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        // Prefers the Uri from NetworkUtils and falls back to a file Uri. It asks
                        // the media scanner to index the file before returning it.
                        Uri uri = NetworkUtils.getFileUri(context, path);
                        if (uri == null) {
                            uri = Uri.fromFile(file);
                        }
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        data.setData(uri);
                        viewType = Activity.RESULT_OK;
                    }
                }
            }
            ActivityProvider.finishWithResult(context, viewType, data);
        }
    }
}
