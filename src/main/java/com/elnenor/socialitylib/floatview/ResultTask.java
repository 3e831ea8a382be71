/*
 * Handles a recommendation response on the main thread. A non-empty batch hides the loading state,
 * is appended to the shared playlist and, when the player exists and is idle, the queue head is
 * prepared. An empty batch with an empty queue only shows a toast.
 */
package com.elnenor.socialitylib.floatview;

import android.widget.Toast;
import app.dialog.ToastUtils;

import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.recommandvoice.RecommandVoiceInfo;
import com.elnenor.socialitylib.bean.recommandvoice.RecommandVoiceListInfo;

import java.io.FileNotFoundException;
import java.util.ArrayList;

class ResultTask implements Runnable {
    final FetchTask fetchTask;
    final BaseModel result;

    ResultTask(FetchTask fetchTask, BaseModel result) {
        this.fetchTask = fetchTask;
        this.result = result;
    }

    @Override
    public void run() {
        // With a null result or null data nothing happens, and a loading indicator already shown
        // stays up.
        if (result == null || result.getData() == null) {
            return;
        }
        ArrayList<RecommandVoiceInfo> newList = ((RecommandVoiceListInfo) result.getData()).list;
        if (newList != null && newList.size() > 0) {
            AudioFloatManager.stateInfo.isLoading = false;
            if (AudioFloatManager.container != null) {
                AudioFloatManager.container.hideLoading();
            }
            AudioFloatManager.playlist.addAll(newList);
            // An idle player prepares the head, which may be an earlier voice rather than the
            // first new one; a playing voice is not interrupted.
            if (AudioFloatManager.player != null && !AudioFloatManager.player.isPlaying()) {
                try {
                    fetchTask.manager.playCurrent(fetchTask.context);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ToastUtils.show(fetchTask.context, "语音文件不存在，无法播放", Toast.LENGTH_SHORT);
                }
            }
        } else if (AudioFloatManager.playlist.size() <= 0) {
            ToastUtils.show(fetchTask.context, "当前无可播放语音", Toast.LENGTH_SHORT);
        }
    }
}
