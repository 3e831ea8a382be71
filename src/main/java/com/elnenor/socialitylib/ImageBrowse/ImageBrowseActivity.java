/*
 * Full-screen browser for a set of image URLs. It builds an ImageBroser as the whole content view
 * and hands it the "imgs" array with the "index" extra (0 when absent) to start from. Back
 * finishes with the shared transition animations.
 */
package com.elnenor.socialitylib.ImageBrowse;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.res.AnimRes2;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.ui.widget.photoview.ImageBroser;

public class ImageBrowseActivity extends BaseActivityV2 {
    ImageBroser imageBrowser;
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(AnimRes2.enterAnim, AnimRes2.exitAnim);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageBrowser = new ImageBroser(this);
        setContentView(imageBrowser);
        Intent intent = getIntent();
        if(intent!=null){
           String[] imgs = intent.getStringArrayExtra("imgs");
           int index = intent.getIntExtra("index",0);
           imageBrowser.setUrls(imgs,index);
        }
    }
}
