package com.elnenor.video.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnenor.share.ShareManager;
import com.elnenor.utils.NetworkUtils;

import java.io.File;

/**
 * Shares a saved video. The preview page's platform flags (its WeChat friend, WeChat, Weibo,
 * QQ zone, QQ, Instagram and Twitter buttons give 1 to 7) have no video share in the share SDKs,
 * so the video goes out through the system's share sheet; SDK results still pass the share
 * manager.
 */
public class VideoShareManager {
    private final Context context;
    private ShareManager shareManager;

    public VideoShareManager(Context context) {
        this.context = context;
        this.shareManager = new ShareManager(context);
    }

    public void share(int platformFlag, String videoPath) {
        Uri uri = NetworkUtils.getFileUri(context, videoPath);
        if (uri == null) {
            uri = Uri.fromFile(new File(videoPath));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareManager != null) {
            shareManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void release() {
        if (shareManager != null) {
            shareManager.release();
            shareManager = null;
        }
    }
}
