/*
 * Both public send methods go through one private send, which checks in order that the app is
 * installed and that the file exists, then starts an ACTION_SEND intent aimed at that package;
 * LAST_ERROR records the first check that fails and is reset to 0 on success.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * Sends a picture or a video to the Instagram app. LAST_ERROR after a failure: 20496 Instagram
 * is not installed, 20483 no file, 16386 Instagram could not be opened.
 */
public class InstagramBlog {

    /**
     * The package that the intent targets and that the install check looks for.
     */
    public static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";

    public int LAST_ERROR;
    private final Context context;

    public InstagramBlog(Context context) {
        this.context = context;
    }

    public boolean sendToInstagram(String filePath) {
        return send(filePath, "image/*");
    }

    public boolean sendVideoToInstagram(String videoPath) {
        return send(videoPath, "video/*");
    }

    private boolean send(String path, String type) {
        if (!ShareUtils.isPackageInstalled(context, INSTAGRAM_PACKAGE_NAME)) {
            LAST_ERROR = 20496;
            return false;
        }
        // The install check comes before the file check, so when both the app and the file are
        // missing the code is 20496.
        if (path == null || !new File(path).exists()) {
            LAST_ERROR = 20483;
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(INSTAGRAM_PACKAGE_NAME);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            LAST_ERROR = 16386;
            return false;
        }
        LAST_ERROR = 0;
        return true;
    }

    /** Tells the user why the last send failed. */
    public void showErrorMessageToast(Context context, int code) {
        // Uses the context passed in here, not the one given to the constructor.
        if (context == null) {
            return;
        }
        String msg;
        switch (code) {
            case 20496:
                msg = context.getString(com.elnenor.camera21.R.string.installInstagramTips);
                break;
            case 20483:
                msg = context.getString(com.elnenor.camera21.R.string.share_error_file_is_null);
                break;
            // 16386 and any other code, 0 included, show the generic share failure text.
            default:
                msg = context.getString(com.elnenor.camera21.R.string.shareFail);
                break;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
