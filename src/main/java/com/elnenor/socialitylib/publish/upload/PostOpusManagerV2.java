package com.elnenor.socialitylib.publish.upload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import app.res.CompCallback;
import app.res.VideoCompInterface;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.aliyun.UploadTask;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mqttchat.OpusVideoCompService;
import com.elnenor.socialitylib.publish.data.ImageRect;
import com.elnenor.socialitylib.publish.data.PublishInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared across instances, so every manager and callback sees the same queue of posts. An id
 * should appear at most once: dispatch and startPost remove the old entry before adding.
 */
public class PostOpusManagerV2 {
    private static ArrayList<PostOpusInfo> opusInfoList = new ArrayList<PostOpusInfo>();
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            VideoCompInterface videoCompInterface = VideoCompInterface.Stub.asInterface(service);
            try {
                videoCompInterface.setCallback(compCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Called by the compression service over AIDL. Entries are matched by id, and unknown ids are
     * ignored.
     */
    private CompCallback compCallback = new CompCallback.Stub() {
        @Override
        public void onProgress(long id, int current, int total) throws RemoteException {
            PostOpusInfo info;
            for (int i = 0; i < opusInfoList.size(); i++) {
                if (opusInfoList.get(i).id == id) {
                    info = opusInfoList.get(i);
                    info.mState = 5;
                    info.compTotalSize = total;
                    for (int j = 0; j < info.mListenerList.size(); j++) {
                        // Compression fills the first half of the bar, so total is doubled.
                        // Example: current 40 of total 100 reports 40/200. OssUploadListener then
                        // reports the upload as the second half.
                        info.mListenerList.get(j).onProgress(current, total * 2);
                    }
                    break;
                }
            }
        }

        @Override
        public void onMessage(long id, int compState, String outPath,boolean needServerComp) throws RemoteException {
            PostOpusInfo info;
            Message msg = handler.obtainMessage();
            msg.what = 17;
            for (int i = 0; i < opusInfoList.size(); i++) {
                if (opusInfoList.get(i).id == id) {
                    info = opusInfoList.get(i);
                    // A cancelled post gets no compression result, and nothing is queued for it.
                    if (info.cancelled)
                        continue;
                    info.compState = compState;
                    // When a voice file exists it takes slot 0 of the upload batch, which pushes
                    // the video from slot 1 to slot 2. The compressed output replaces whichever
                    // slot holds the video.
                    if (TextUtils.isEmpty(info.voicePath)) {
                        info.uploadData.files.get(1).fileKey = outPath;
                    } else {
                        info.uploadData.files.get(2).fileKey = outPath;
                    }
                    info.needServerComp = needServerComp;
                    msg.obj = info;
                    handler.sendMessage(msg);
                    break;
                }
            }
        }
    };


    private static PostOpusManagerV2 instance;
    private HandlerThread workThread;
    Context context;
    private Handler handler;

    /**
     * Binds the compression service so its callback can be registered. Uploads are then handled in
     * order on a dedicated HandlerThread rather than the caller's thread.
     */
    public PostOpusManagerV2(Context context) {
        this.context = context;
        Intent service = new Intent(context, OpusVideoCompService.class);
        context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        workThread = new HandlerThread("post_opus_thread");
        workThread.start();
        handler = new PostOpusHandler(this, workThread.getLooper(), context);
    }

      /**
       * Tracks whether SET_SCREEN_ON has been posted, so it is posted once per busy period.
       */
      boolean keepingScreenOn = false;

    /** If no upload tasks are running than release screen-on flag. */
    final void releaseScreenOnIfIdle() {
        boolean idle = true;
        if (opusInfoList != null && opusInfoList.size() > 0) {
            for (PostOpusInfo info : opusInfoList) {
                // In this package, state 5 means compressing or uploading and state 8 means
                // publishing. Any entry in either state keeps the screen on.
                if (info.mState == 5 || info.mState == 8) {
                    idle = false;
                    break;
                }
            }
            if (idle) {
                keepingScreenOn = false;
                EventBus.getDefault().post(new EventMessage(EventId.CLEAR_SCREEN_ON));
            }
        } else {
            keepingScreenOn=false;
            EventBus.getDefault().post(new EventMessage(EventId.CLEAR_SCREEN_ON));
        }

    }


    /**
     * Created on the first call with the given context. Contexts passed on later calls are
     * ignored.
     */
    public static PostOpusManagerV2 getInstance(Context context) {
        if (instance == null)
            instance = new PostOpusManagerV2(context);
        return instance;

    }

    /**
     * Returns null if any put or cast throws. The files list is modified here: when a voice file
     * is present, entry 0 is removed before the images or video are read.
     */
    public static JSONObject buildPublishJson(PublishInfo publishInfo , ArrayList<UploadTask> files, String userId, String token, boolean isNeedGive) {
        JSONObject json = new JSONObject();
        JSONObject element;
        JSONArray mutilArray = new JSONArray();
        JSONArray tag = new JSONArray();
        try {
            int type = publishInfo.type;
            json.put("user_id", userId);
            json.put("access_token", token);
            // A type is sent only when it is positive.
            if (type > 0)
                json.put("type", type);
            json.put("give_status", isNeedGive ? 1 : 0);

            if (!TextUtils.isEmpty(publishInfo.content)) {
                json.put("content", publishInfo.content);
            }
            // 心情传参
            json.put("mood_id",publishInfo.mood_id);
            
            if(null != publishInfo.topics && publishInfo.topics.size()>0){
                for (String topic:publishInfo.topics) {
                    tag.put(topic);
                }
                json.put("textTag",tag);
            }
            if (files != null && files.size() > 0) {

                if (publishInfo.voice_time > 0) { //语音
                    json.put("voice_url", files.get(0).fileName);
                    json.put("voice_time", publishInfo.voice_time);
                    files.remove(0);
                }
                // In image posts the first file is the cover. The rest go to multi_img at index
                // i-1, so the array starts at 0. Each file's tag must be an ImageRect.
                if (type == 1) {
                    for (int i = 0; i < files.size(); i++) {
                        if (i == 0) {
                            json.put("cover_img_url", files.get(i).fileName);
                            json.put("cover_width", ((ImageRect) files.get(i).tag).width);
                            json.put("cover_height", ((ImageRect) files.get(i).tag).height);
                        } else {
                            element = new JSONObject();
                            element.put("url", files.get(i).fileName);
                            element.put("width", ((ImageRect) files.get(i).tag).width);
                            element.put("height", ((ImageRect) files.get(i).tag).height);
                            mutilArray.put(i - 1, element);
                        }
                    }
                } else {
                    for (int i = 0; i < files.size(); i++) {
                        // In non-image posts retryCount is read as a role marker, not a retry
                        // count. 1 means the thumbnail and 2 means the video file. Any other value
                        // is skipped.
                        if(files.get(i).retryCount==1) { //缩略图
                            json.put("cover_img_url", files.get(i).fileName);
                            json.put("cover_width", ((ImageRect) files.get(i).tag).width);
                            json.put("cover_height", ((ImageRect) files.get(i).tag).height);
                        }else if(files.get(i).retryCount==2){ //视频原文件
                            json.put("video_url", files.get(i).fileName);
                            json.put("video_width", ((ImageRect) files.get(i).tag).width);
                            json.put("video_height", ((ImageRect) files.get(i).tag).height);
                        }
                    }
                }
            }

            // Always sent; the array is empty when there are no extra images.
            json.put("multi_img", mutilArray);
            json.put("loca_status", publishInfo.loca_status);
            json.put("latitude", publishInfo.latitude);
            json.put("longitude", publishInfo.longitude);
            json.put("loca_summary", publishInfo.loca_summary);
            json.put("loca_description", publishInfo.loca_description);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void cancelAll() {

        for (int i = opusInfoList.size() - 1; i >= 0; i--) {
            // cancel removes the entry from the shared list through the singleton, so the list is
            // walked from its end.
            opusInfoList.get(i).cancel(context.getApplicationContext());
        }
        releaseScreenOnIfIdle();

    }


    public ArrayList<PostOpusInfo> getInfoList() {
        return opusInfoList;
    }

    public interface UploadListener {
        void onSuccess(PublishInfo publishInfo);

        void onFail();

        void onProgress(long current, long total);
    }

    /**
     * State of one pending post. In this package mState takes 5 (in progress), 8 (publishing), 3
     * (failed), 1 (succeeded) or 7 (cancelled). compState takes -1 (not compressed), 0
     * (compression failed) or 1 (compressed).
     */
    public static class PostOpusInfo implements Serializable {

        public long id;

        public String content;

        public String voicePath;

        public int voiceDucation;

        public int mState = 5;
        public AliyunUploader.UploadBatch uploadData;
        public long m_currentSize;  //当前上传的大小
        public long m_totalSize; //需要上传的总大小;

        public String imgUrl;

        public String imgSourcePath;
        public String imgPath;

        public String videoUrl;
        public String videoPath;

        public int width;
        public int hight;


        public PublishInfo info;


        public boolean isLocation = false;
        public boolean needShowLoc = true;

        public String locName;
        public String locLat;
        public String locLon;
        public String locAddress;

        public String videoThumb;

        public int type = 1;

        public int compState = -1;
        /**
         * Compression progress units. Upload progress is scaled to the same size, so the bar
         * splits evenly into two halves.
         */
        public long compTotalSize = 100;//压缩总的进度数，用于分配视频显示的进度
        public boolean needServerComp = true;
        // 话题名称
        public String theme_name;
        
        public MoodInfo moodInfo;

        public ArrayList<UploadListener> mListenerList = new ArrayList<UploadListener>();

        public void addOnPostListener(UploadListener listener) {
            if (mListenerList != null && listener != null) {
                mListenerList.add(listener);
            }
        }

        public void removeOnPostListener(UploadListener listener) {
            if (mListenerList != null && listener != null && mListenerList.contains(listener)) {
                mListenerList.remove(listener);
            }
        }


        public boolean isImageCompress = true;


        public String[] tags;
        public List<EditImageInfo> imgs;
        public boolean isPublishByApp = false;

        /**
         * Once set, callbacks that arrive later skip every listener.
         */
        boolean cancelled = false;

        public void cancel(Context context) {
            // The flag is set before the batch is stopped, so any callback fired by stopping sees
            // it.
            cancelled = true;
            mState = 7;
            if (uploadData != null)
                uploadData.setCanceled(true);
            PostOpusManagerV2.getInstance(context).removeInfo(id);
        }
    }


    /**
     * A post already in the list resumes from where it stopped. If compressed, it goes straight to
     * upload. If never compressed, or an image post, it is re-dispatched. The checks run in this
     * order.
     */
    public void startPost(Context context, PostOpusInfo info) {
        if (info == null )
            return;
        if (!keepingScreenOn) {
            EventBus.getDefault().post(new EventMessage(EventId.SET_SCREEN_ON));
            keepingScreenOn = true;
        }
        PostOpusInfo postOpusInfo;

        if (opusInfoList.size() > 0) {
            for (int i = 0; i < opusInfoList.size(); i++) {
                if (opusInfoList.get(i).id == info.id && opusInfoList.get(i).compState == 1) {  //压缩成功 ，上传
                    postOpusInfo = opusInfoList.get(i);
                    Message msg = handler.obtainMessage();
                    msg.what = 17;
                    msg.obj = postOpusInfo;
                    handler.sendMessage(msg);
                    return;
                }
                if (opusInfoList.get(i).id == info.id && opusInfoList.get(i).compState == -1) { //重试上传
                    postOpusInfo = opusInfoList.get(i);
                    dispatch(postOpusInfo);
                    return;
                }
                if (opusInfoList.get(i).id == info.id && opusInfoList.get(i).type == 1) { //图文发布
                    postOpusInfo = opusInfoList.get(i);
                    dispatch(postOpusInfo);
                    return;
                }
            }
        }

        // 图文 不参与服务压缩
        if (info.type == 1) {
            dispatch(info);
            return;
        }

        // The old entry with this id is replaced, so the service's callback updates the new
        // object.
        removeInfo(info.id);
        opusInfoList.add(info);
        Intent intent = new Intent(context, OpusVideoCompService.class);
        intent.setAction("video_comp");
        intent.putExtra("id", info.id);
        int returnIndex;
        // Same slot rule as onMessage: the video is at index 2 when a voice file occupies index 0.
        if (TextUtils.isEmpty(info.voicePath)) {
            returnIndex = 1;
        } else {
            returnIndex = 2;
        }
        intent.putExtra("video_path", info.uploadData.files.get(returnIndex).fileKey);
        context.startService(intent);
    }

    /**
     * Enters the upload stage for a post. Message 17 is handled by PostOpusHandler on the work
     * thread.
     */
    public void dispatch(PostOpusInfo info) {
        if (info == null )
            return;
        if (!keepingScreenOn) {
            EventBus.getDefault().post(new EventMessage(EventId.SET_SCREEN_ON));
            keepingScreenOn = true;
        }
        if (opusInfoList != null) {
            removeInfo(info.id);
            opusInfoList.add(info);
        }
        Message msg = handler.obtainMessage();
        msg.what = 17;
        msg.obj = info;
        handler.sendMessage(msg);
    }

    /**
     * Only the first entry with this id is removed. An unknown id changes nothing.
     */
    public void removeInfo(long id) {
        if (opusInfoList != null && opusInfoList.size() > 0) {
            for (int i = 0; i < opusInfoList.size(); i++) {
                if (opusInfoList.get(i).id == id) {
                    opusInfoList.remove(i);
                    break;
                }
            }
        }
    }
}
