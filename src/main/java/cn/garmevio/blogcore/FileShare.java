package cn.garmevio.blogcore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a plain image file to another app through the system share chooser. Failure codes:
 * 20483 no such file, 16386 no app takes it.
 */
public class FileShare extends BaseShare {

    public FileShare(Context context) {
        super(context);
    }

    /** Opens the chooser for the image; false (and errorCode) when it can't be shared. */
    public boolean canShare(String filePath) {
        if (filePath == null || !new File(filePath).isFile()) {
            errorCode = 20483;
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(BlogConstants.DEFAULT_CONTENT_TYPE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The same provider the WeChat share hands its files through.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".wechatShare", new File(filePath));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            Intent chooser = Intent.createChooser(intent, null);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (RuntimeException e) {
            errorCode = 16386;
            return false;
        }
        return true;
    }

    /** Codes not listed here show nothing. */
    public void showError(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        switch (errorCode) {
            case 20483:
                Toast.makeText(context.getApplicationContext(), "图片不存在，请检查图片路径。", Toast.LENGTH_LONG).show();
                break;
            case 16386:
                Toast.makeText(context.getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
