package com.elnenor.video.util;

import android.content.Context;

import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.save.SaveParams;
import com.elnenor.video.save.VideoSaveTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves the previewed clips as one video in the background.
 */
public class VideoSaveHelper {

    /** params: how the player shows the clips; the clips are joined as they were recorded. */
    public static void save(Context context, List<VideoBean> clips, String savePath, SaveParams params, VideoSaveTask.Callback callback) {
        List<String> paths = new ArrayList<>();
        for (VideoBean clip : clips) {
            paths.add(clip.path);
        }
        new Thread(new VideoSaveTask(paths, savePath, callback), "VideoSave").start();
    }
}
