/*
 * Shows the images passed in the "imgs" extra in a PublishImageBrowser, starting at "index". On
 * back it returns the browser's current list under "result_imgs" only if the browser reports an
 * item removed; otherwise it reports cancellation. Either way it closes with the close animation.
 */
package com.elnenor.socialitylib.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import app.res.AnimRes2;

import cn.garmevio.tianutils.NotchUtils;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.publish.widget.PublishImageBrowser;

import java.util.ArrayList;

/**
 * 发布时编辑图片界面
 */
public class PublishImageBrowseActivity extends BaseActivityV2 {


    PublishImageBrowser imageBrowser;

    @Override
    public void onBackPressed() {
        if (imageBrowser.itemRemoved) {
            Intent intent = new Intent();
            intent.putExtra("result_imgs", imageBrowser.mediaList);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        // The transition override is applied right after finish so the exit uses the close
        // animations.
        overridePendingTransition(AnimRes2.close_enter, AnimRes2.close_exit);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Notch devices keep the default window. Other devices get no title bar and full screen,
        // requested before super.onCreate and setContentView as window features require.
        if (NotchUtils.isNotchDevice(this)) {
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        imageBrowser = new PublishImageBrowser(this);
        setContentView(imageBrowser);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is cast to a raw ArrayList and is null if missing. The index defaults to
            // 0.
            ArrayList imgs = (ArrayList) intent.getSerializableExtra("imgs");
            int index = intent.getIntExtra("index", 0);
            imageBrowser.setImages(imgs, index);
        }

    }
}
