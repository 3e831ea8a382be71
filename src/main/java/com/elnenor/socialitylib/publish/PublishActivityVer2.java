/*
 * Hosts PublishFragmentV2 in the publish container and hands both activity results and the back
 * key to it. On first creation a new fragment is added under fragTag. After recreation, the
 * instance restored by the fragment manager is looked up by the same tag, so the fragment field
 * points at the attached instance. A KeyboardVisibilityHelper is attached to the content view in
 * onCreate and detached in onDestroy.
 */
package com.elnenor.socialitylib.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.StatusBarUtil;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.commentviewpage.KeyboardVisibilityHelper;

public class PublishActivityVer2 extends BaseActivity {

    /**
     * The same tag is used both when adding the fragment and when finding it again, so the two
     * must match.
     */
    final String fragTag = "publish_frag_tag";
    PublishFragmentV2 fragment;
    private KeyboardVisibilityHelper commentPage;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result delivered to the activity is passed on to the fragment as well.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // showExitDialog returning true means the fragment consumed the back press.
        if (!fragment.showExitDialog()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_publish_ver2);
        // 设置键盘模式
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Replacing on recreation would add a second fragment over the restored one, so that case
        // only looks it up.
        if (savedInstanceState == null) {
            fragment = new PublishFragmentV2();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.replace(IdRes2.publish_container, fragment, fragTag);
            fragmentTransaction.commit();
        } else {
            fragment = (PublishFragmentV2) getSupportFragmentManager().findFragmentByTag(fragTag);
        }
        StatusBarUtil.fitStatusBarLight(this);
        commentPage = new KeyboardVisibilityHelper();
        // The helper is attached to the root content view and must be detached in onDestroy.
        commentPage.attach(findViewById(android.R.id.content));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        commentPage.detach();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

}
