/*
 * Hosts MineFragment from the activity_mine layout behind a transparent status bar and forwards
 * activity results to it.
 */
package com.elnenor.socialitylib.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnenor.socialitylib.R;
import com.elnenor.socialitylib.base.BaseActivityV2;
import app.dialog.StatusBarUtil;

public class MineActivity extends BaseActivityV2 {

    MineFragment mineFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        StatusBarUtil.makeStatusBarTransparent(this);
        // Must follow setContentView, because the fragment is looked up by its id in the inflated
        // layout.
        bindFragment();
    }

    public void bindFragment() {
        mineFragment = (MineFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mineFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the fragment without checking requestCode.
        mineFragment.onActivityResult(requestCode, resultCode, data);
    }
}
