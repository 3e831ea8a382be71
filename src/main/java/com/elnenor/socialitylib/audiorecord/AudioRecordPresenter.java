/*
 * Runs the voice-introduction page's network and file work and reports the results back to
 * AudioRecordView. The usual order is uploadVoice with the recorded file, whose key comes back in
 * onUploadSuccess, and then submitVoiceUrl with that key. API calls carry the user id and token
 * from userParams, run on the IO scheduler and answer on the main thread. The uploader's and
 * downloader's callbacks are moved to the main thread through MAIN. Every view callback first
 * checks that a view is still attached, and the static helpers need no presenter.
 */
package com.elnenor.socialitylib.audiorecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.ApiConfig;
import app.dialog.UserPrefs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.aliyun.UploadTask;
import com.elnenor.socialitylib.base.BasePresenter;
import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.VoiceInfo;
import com.elnenor.socialitylib.chat.download.FileDownloader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The voice-introduction page's work: the ambient sounds to record over (user/ambient-sound),
 * uploading the take to storage and saving it as the user's voice introduction
 * (user/user/add-voice-introduce); plus the cover and sound-file helpers of the sound list.
 */
public class AudioRecordPresenter extends BasePresenter<AudioRecordView> {
    public interface BitmapLoadCallback {
        void onLoaded(int id, Bitmap bitmap);

        void onFailed();
    }

    /**
     * Shared by all instances; the uploader's and downloader's results are posted through it to
     * the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public AudioRecordPresenter(Context context) {
        super(context);
    }

    /**
     * The user id and token that every request carries. A put that fails is printed, and the
     * object is returned without that field.
     */
    private JSONObject userParams() {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", UserPrefs.getUserId(context));
            json.put("access_token", UserPrefs.getToken(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void loadAmbientSounds() {
        // Sent with signed parameters. The list arrives on the main thread and goes to the view as
        // given, null included.
        getDataManager().getAmbientSounds(ApiConfig.sign(userParams()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<ArrayList<AmbientSoundList>>() {
                    @Override
                    protected void onSuccess(BaseModel<ArrayList<AmbientSoundList>> model) {
                        if (getView() != null) getView().onAmbientSoundsLoaded(model.getData());
                    }

                    @Override
                    protected void onFailure(ArrayList<AmbientSoundList> data, int code, String msg) {
                        if (getView() != null) getView().onAmbientSoundsFailed(code, msg);
                    }
                });
    }

    /**
     * Uploads the recorded (or mixed) file; the view gets the stored file's key.
     */
    public void uploadVoice(String path) {
        // A blank path or a missing file fails at once, on the caller's thread, without starting
        // an upload.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            if (getView() != null) getView().onUploadFailed();
            return;
        }
        final AliyunUploader.UploadBatch batch = new AliyunUploader.UploadBatch();
        batch.files = new ArrayList<>();
        UploadTask task = new UploadTask();
        // The local path serves as the upload task's file key.
        task.fileKey = path;
        task.fileSize = new File(path).length();
        batch.files.add(task);
        // The total is never 0: an empty file counts as 1 byte.
        batch.totalBytes = Math.max(1, task.fileSize);
        AliyunUploader.uploadFiles(context, batch, new AliyunUploader.UploadCallback() {
            @Override
            public void onProgress(long uploadedBytes, long totalBytes, int doneCount, int totalCount) {
            }

            @Override
            public void onSuccess() {
                // The stored name is read from the task after the upload; an empty or null name is
                // reported as a failed upload.
                final String url = batch.files.get(0).fileName;
                // The result comes on the upload's callback thread and is posted to the main
                // thread before the view is touched.
                MAIN.post(() -> {
                    if (getView() == null) return;
                    if (TextUtils.isEmpty(url)) getView().onUploadFailed();
                    else getView().onUploadSuccess(url);
                });
            }

            @Override
            public void onFail() {
                MAIN.post(() -> {
                    if (getView() != null) getView().onUploadFailed();
                });
            }
        });
    }

    /**
     * Saves the uploaded file as the user's voice introduction.
     */
    public void submitVoiceUrl(final String voiceUrl) {
        // voice_url is added to the user params, which are sent as a multipart body rather than
        // signed.
        JSONObject json = userParams();
        try {
            json.put("voice_url", voiceUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getDataManager().addVoiceIntroduce(ApiConfig.buildMultipartBody(json))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<VoiceInfo>() {
                    @Override
                    protected void onSuccess(BaseModel<VoiceInfo> model) {
                        VoiceInfo info = model.getData();
                        if (getView() != null) {
                            // The server's voice_url wins when it is given, otherwise the
                            // submitted one is kept. The id is 0 when the answer has no data.
                            getView().onVoiceSubmitted(info != null && !TextUtils.isEmpty(info.voice_url) ? info.voice_url : voiceUrl,
                                    info != null ? info.voice_id : 0);
                        }
                    }

                    @Override
                    protected void onFailure(VoiceInfo data, int code, String msg) {
                        if (getView() != null) getView().onSubmitFailed(code, msg);
                    }
                });
    }

    public static String md5(String text) {
        // Null is hashed as an empty string instead of failing.
        return ApiConfig.md5(text == null ? "" : text);
    }

    /**
     * Loads a sound's cover; the callback comes on the main thread with the sound's id.
     */
    public static void loadCoverImage(Context context, String url, final int id, final BitmapLoadCallback callback) {
        // An empty URL fails at once, on the caller's thread, with no id.
        if (TextUtils.isEmpty(url)) {
            callback.onFailed();
            return;
        }
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Glide delivers this on the main thread, and the id passed in comes back with the
                // bitmap so it can be matched to a sound.
                callback.onLoaded(id, resource);
            }

            @Override
            public void onLoadFailed(@Nullable android.graphics.drawable.Drawable errorDrawable) {
                callback.onFailed();
            }

            @Override
            public void onLoadCleared(@Nullable android.graphics.drawable.Drawable placeholder) {
            }
        });
    }

    /**
     * The sound file is at targetPath, or downloaded there; the callback (main thread) says
     * whether it is there now.
     */
    public static void checkFileAsync(String url, String targetPath, final AudioRecordActivity.ResultCallback callback) {
        final File target = new File(targetPath);
        // A non-empty file already in place counts as present, and the callback then runs at once
        // on the caller's thread.
        if (target.exists() && target.length() > 0) {
            callback.onResult(true);
            return;
        }
        File dir = target.getParentFile();
        // Creates the parent directories first. With no parent, the downloader gets an empty
        // directory string.
        if (dir != null) dir.mkdirs();
        FileDownloader.getInstance().download(url, dir == null ? "" : dir.getAbsolutePath(), target.getName(),
                new FileDownloader.DownloadCallback() {
                    @Override
                    public void onSuccess(String filePath) {
                        // The file is checked again instead of trusting filePath, so a missing or
                        // empty result reads as false.
                        MAIN.post(() -> callback.onResult(target.exists() && target.length() > 0));
                    }

                    @Override
                    public void onError(Exception e) {
                        // A partial file is deleted, so a later check does not take it for a
                        // finished download.
                        target.delete();
                        MAIN.post(() -> callback.onResult(false));
                    }
                });
    }
}
