/*
 * Hosts LocalMusicFragment in the picker container and returns the chosen audio to the caller.
 * finishWithMusic, which SearchMusicFragment calls on a tap, puts the path and duration into a
 * RESULT_OK intent and finishes. The back key is offered to the fragments through
 * BackHandlerHelper first, and the activity finishes only when none of them consumes it.
 */
package com.elnenor.socialitylib.publishVoicePicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.StatusBarUtil;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.publishVoicePicker.e.AudioItem;
import com.elnenor.socialitylib.publishVoicePicker.helper.BackHandlerHelper;

public class VoicePickerActivity extends BaseActivity {
    LocalMusicFragment musicFragment;
    /**
     * A fixed tag lets a recreated activity find the fragment that the fragment manager restored.
     */
    String fragmentTag="music_frag_tag";

    public void finishWithMusic(AudioItem item){

        // A null item finishes without calling setResult, so the caller receives the default
        // cancelled result.
        if(item!=null) {
            Intent intent = new Intent();
            intent.putExtra("path",item.getPath());
            intent.putExtra("duration",item.getDuration());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // BackHandlerHelper returns true when a fragment consumed the back press.
        if (!BackHandlerHelper.handleBackPressed(this)){
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_voice_picker);

        //启动时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // savedInstanceState is null only on a fresh start. After recreation the fragment manager
        // has already re-added the fragment, so it is only looked up by tag rather than replaced
        // again.
        if(savedInstanceState==null) {
            musicFragment = new LocalMusicFragment();
            Bundle bundle = new Bundle();
            // Passes the container id to the fragment under this argument key.
            bundle.putInt("fragmentation_arg_container", IdRes2.picker_music_content);
            musicFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(IdRes2.picker_music_content,musicFragment,fragmentTag);
            transaction.commit();
        }else{
            musicFragment= (LocalMusicFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        }
        StatusBarUtil.fitStatusBarLight(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
