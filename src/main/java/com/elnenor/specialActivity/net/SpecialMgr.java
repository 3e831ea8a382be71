/*
 * Coordinates a special-topic feature's network and disk work: fetching topic lists, publishing an
 * article once its images are uploaded, and keeping one JSON file of topic detail for each user,
 * topic and type. Publishing runs in two stages. Images go up on a TaskExecutor thread, then the
 * returned URLs are packed into ActivityImageInfo entries and passed to SpecialReq.createArticle.
 * Callbacks from both stages are re-posted through the caller's Handler, so listeners run on that
 * handler's thread. Cache reads, removals and writes all go through buildCachePath, so a file is
 * found again only with the same user id, topic id and type.
 */
package com.elnenor.specialActivity.net;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.resource.MusicDownloader;
import com.elnenor.specialActivity.bean.ActivityImageInfo;
import com.elnenor.specialActivity.bean.ArticleBaseBean;
import com.elnenor.specialActivity.bean.CompositionLine;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.specialActivity.bean.SpecialListInfo;
import com.elnenor.specialActivity.upload.ImageUploader;
import com.elnenor.utils.FileUtils;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.TaskExecutor;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and nested callback types and keeps no fields of its own; the one
 * shared resource is the cache directory taken from MusicDownloader.
 */
public class SpecialMgr
{
    /**
     * Passes the request straight to SpecialReq with its arguments unchanged; if context, handler
     * or listener is null it returns without calling back, so the caller gets no signal in that
     * case.
     */
    public static void fetchSpecialList(final Context context, final Handler handler, final String myUserId,
                                        final String topicId, final int page, final int pageSize, final ActivityCallback<SpecialListInfo> listener)
    {
        if (context != null && handler != null && listener != null)
        {
            SpecialReq.getSpecialListInfo(context, myUserId, topicId, page, pageSize, handler, listener);
        }
    }

    /**
     * The upload runs on a TaskExecutor thread, not the caller's, and this method does no thread
     * switching itself, so listener methods run wherever ImageUploader calls them;
     * uploadCompositionLine wraps them in handler.post for that reason.
     */
    public static void uploadImages(final Context context, final String[] images, final ImageUploader.ImageUploadListener listener)
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // A new uploader is made for each call, so no instance is shared between
                // concurrent uploads.
                ImageUploader uploader = new ImageUploader();
                uploader.upload(context, images, listener);
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * 上传图片，发布文章
     *
     * @param myUserId    我的id
     * @param topicId     专题id
     * @param compositionLine      作品
     * @param contentTitle  文章标题
     * @param contentText    文章文本内容
     * @param remark      文章备注
     * @param handler     Handler
     * @param listener    进度监听回调
     */
    public static void uploadCompositionLine(final Context context, final String myUserId, final String topicId,
                                             final CompositionLine compositionLine, String contentTitle, String contentText,
                                             String remark, final Handler handler, final UploadListener listener)
    {
        // A null context, handler, listener or compositionLine ends the call here with no callback
        // of any kind.
        if (context != null && handler != null && listener != null)
        {
            if(compositionLine == null) {
                return;
            }
            // 未登录状态，提示登录
            if (!NetworkUtils.LoginStatus.isLoggedIn(context))
            {
                // The login check comes before any upload starts, so a logged-out user uploads
                // nothing and receives only onLoginRequired.
                listener.onLoginRequired();
                return;
            }
            // The order of this list fixes the result positions read in onFilesReady: with a big
            // image it is material at 0, face at 1, compose at 2; without one, the face image
            // alone sits at 0.
            ArrayList<String> imageList = new ArrayList<>();
            // 有大片
            if(compositionLine.isHasCompositionLine()) {
                imageList.add(compositionLine.getMaterial_img());
                imageList.add(compositionLine.getFace_img());
                imageList.add(compositionLine.getCompose_img());
            }
            // 无大片
            else {
                imageList.add(compositionLine.getFace_img());
            }
            // 先上传所需要上传的图片
            uploadImages(context, imageList.toArray(new String[imageList.size()]),  new ImageUploader.ImageUploadListener()
            {
                @Override
                public void onFileSuccess(final int index, final String filePath, final String imgUrl)
                {
                    // Each uploader event is forwarded with handler.post, so listener methods run
                    // on the handler's looper thread in the order they were posted.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onFileSuccess(index, filePath, imgUrl);
                        }
                    });
                }

                @Override
                public void onFileError(final int index, final String filePath)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onFileError(index, filePath);
                        }
                    });
                }

                @Override
                public void onFileProgress(final int index, final String filePath, final float percent)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onFileProgress(index, filePath, percent);
                        }
                    });
                }

                @Override
                public void onTotalProgress(final float percent)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onTotalProgress(percent);
                        }
                    });
                }

                @Override
                public void onProgress(final float percent)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onProgress(percent);
                        }
                    });
                }

                @Override
                public void onFilesReady(final String[] imageResultList)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onFilesReady(imageResultList);
                        }
                    });
                    // The listener message above is only queued, while the code below runs at once
                    // on the thread that called onFilesReady, so the listener may see
                    // compositionLine before or after its fields change. With three or more
                    // results the original values are replaced by the uploaded URLs in input
                    // order; a one-image upload leaves compositionLine as it was, and this same
                    // object is later passed to createArticle.
                    if(imageResultList != null) {
                        int len = imageResultList.length;
                        if(compositionLine != null && len > 2) {
                            // 大片
                            compositionLine.setMaterial_img(imageResultList[0]);
                            // 头像
                            compositionLine.setFace_img(imageResultList[1]);
                            // 最终效果
                            compositionLine.setCompose_img(imageResultList[2]);
                        }
                    }

                    // 拼装数据，准备发布
                    ArrayList<ActivityImageInfo> imgList = null;
                    // compositionLine is a final capture that was checked for null at the top, so
                    // this branch is taken and imgList ends empty only when the results are null
                    // or too short.
                    if (compositionLine != null)
                    {
                        imgList = new ArrayList<>();
                        // 有大片
                        if(compositionLine.isHasCompositionLine()) {
                            // 头像
                            if (imageResultList != null && imageResultList.length > 2)
                            {
                                ActivityImageInfo imageInfo = new ActivityImageInfo();
                                // Index 1 is the face image in the three-image order; width and
                                // height come from compositionLine, not from the upload result.
                                imageInfo.setImageUrl(imageResultList[1]);
                                imageInfo.setImageW(compositionLine.getWidth());
                                imageInfo.setImageH(compositionLine.getHeight());
                                imgList.add(imageInfo);
                            }
                        }
                        // 无大片
                        else {
                            // 头像
                            if (imageResultList != null && imageResultList.length > 0)
                            {
                                ActivityImageInfo imageInfo = new ActivityImageInfo();
                                // Only the face image was sent in this case, so its URL is at
                                // index 0.
                                imageInfo.setImageUrl(imageResultList[0]);
                                imageInfo.setImageW(compositionLine.getWidth());
                                imageInfo.setImageH(compositionLine.getHeight());
                                imgList.add(imageInfo);
                            }
                        }
                    }

                    // 发布
                    if (imgList != null && imgList.size() > 0)
                    {
                        // The first entry is passed both as the separate image argument and inside
                        // the list, which holds that single entry; with null or short results
                        // imgList is empty and no article request is made.
                        SpecialReq.createArticle(context, myUserId, topicId, imgList.get(0), imgList, contentTitle, contentText,
                                compositionLine, remark, handler, new ActivityCallback<ArticleBaseBean>()
                                {
                                    @Override
                                    public void onLoginRequired()
                                    {
                                        // Each SpecialReq outcome is relayed with handler.post, so
                                        // listener methods run on the handler's thread whichever
                                        // thread delivers them here.
                                        handler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                listener.onLoginRequired();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure()
                                    {
                                        handler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                listener.onFailure();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(final ArticleBaseBean data)
                                    {
                                        handler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // The ArticleBaseBean reaches
                                                // UploadListener.onSuccess through its Object
                                                // parameter.
                                                listener.onSuccess(data);
                                            }
                                        });

                                    }

                                    @Override
                                    public void onError(final int result, final String message)
                                    {
                                        handler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                listener.onError(result, message);
                                            }
                                        });

                                    }

                                    @Override
                                    public void onComplete()
                                    {
                                        handler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                listener.onComplete();
                                            }
                                        });

                                    }
                                });
                    }
                }

                @Override
                public void onUploadFailed()
                {
                    // This path only relays the failure; it issues no article request.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onUploadFailed();
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns null when topicId is empty or type is null, whatever myUserId is, and callers test
     * the result with TextUtils.isEmpty. An empty myUserId gives a name with no user part: topicId
     * "12" with ACTIVITY_TYPE_HOT gives specialCacheDir + "/topic_id12type2.xxxx", while myUserId
     * "u7" gives specialCacheDir + "/user_idu7topic_id12type2.xxxx".
     */
    public static String buildCachePath(String myUserId, String topicId, ActivityType type)
    {
        String path = null;
        if(TextUtils.isEmpty(myUserId)) {
            if(!TextUtils.isEmpty(topicId) && type != null) {
                path = MusicDownloader.getInstance().specialCacheDir + "/" + "topic_id" + topicId + "type" + type.GetValue() + ".xxxx";
            }
        } else {
            if(!TextUtils.isEmpty(topicId) && type != null) {
                path = MusicDownloader.getInstance().specialCacheDir + "/" + "user_id"
                        + myUserId + "topic_id" + topicId + "type" + type.GetValue() + ".xxxx";
            }
        }
        return path;
    }

    /**
     * Replaces the file at path with data. Any failure while opening, writing or flushing,
     * including a null path, is printed and swallowed, so callers cannot tell whether the write
     * happened.
     */
    public static void writeBytesToFile(String path, byte[] data)
    {
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(path);
            out.write(data);
            out.flush();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        finally
        {
            // Closing happens in finally so the stream is released whether or not the write
            // succeeded; a failure to close is also only printed.
            try{
                if(out != null)
                    out.close();
            }catch(Throwable t){
                t.printStackTrace();
            }
        }
    }

    public static void cacheSpecialDetail(SpecialDetailBean detailBean, String myUserId, String topicId, ActivityType type)
    {
        // Nothing is written for a null bean, an empty topicId or a null type; otherwise the whole
        // bean is serialised and the previous file at that path is overwritten.
        if(detailBean != null && !TextUtils.isEmpty(topicId) && type != null) {
            String cacheFilePath = buildCachePath(myUserId, topicId, type);
            Gson gson = new Gson();
            String json = gson.toJson(detailBean);
            if(!TextUtils.isEmpty(cacheFilePath) && !TextUtils.isEmpty(json)) {//将json缓存
                // getBytes uses the platform default charset, the same one new String(data) uses
                // when the file is read back in this class.
                writeBytesToFile(cacheFilePath, json.getBytes());
            }
        }
    }

    // 从缓存中移除文章
    public static void removeArticle(@NonNull final String artId, @Nullable final String myUserId,
                                     @NonNull final String topicId, @NonNull final ActivityType type,
                                     @Nullable final Handler handler, @Nullable final CacheCallback callback) {
        // The parameter annotations are not enforced at run time, so the values are checked here;
        // a rejected call posts no callback at all.
        if(TextUtils.isEmpty(topicId) || TextUtils.isEmpty(artId) || type == null) {
            return;
        }
        // Reading, editing and rewriting the cache file happen on a TaskExecutor thread, off the
        // caller's thread.
        Runnable task = () -> removeArticleFromCache(myUserId, topicId, type, artId, handler, callback);
        TaskExecutor.getInstance().execute(task);
    }

    private static void removeArticleFromCache(String myUserId, String topicId, ActivityType type, String artId,
                                               Handler handler, CacheCallback callback) {
        final String cacheFilePath = buildCachePath(myUserId, topicId, type);
        if(!TextUtils.isEmpty(cacheFilePath)) {
            // A null result from ReadFile is treated as nothing cached, which still leads to the
            // success post below.
            byte[] data = CommonUtils.ReadFile(cacheFilePath);
            if(data != null) {
                String cache = new String(data);
                if(!TextUtils.isEmpty(cache)) {
                    Gson gson = new Gson();
                    SpecialDetailBean detailBean = null;
                    // A parse failure is printed and leaves detailBean null, which skips the
                    // removal but still reports success below.
                    try {
                        detailBean = gson.fromJson(cache, SpecialDetailBean.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }

                    if(detailBean != null && detailBean.getData() != null && detailBean.getData().getResult() != null &&
                            detailBean.getData().getResult().getArticleList() != null) {

                        List<SpecialDetailBean.DataBean.ResultBean.ArticleListBean> articleList = detailBean.getData().getResult().getArticleList();
                        SpecialDetailBean.DataBean.ResultBean.ArticleListBean removeArticle = null;
                        // Only the first article whose id equals artId is removed, so later
                        // duplicates stay in the list; entries that are null or have an empty id
                        // are skipped.
                        for(SpecialDetailBean.DataBean.ResultBean.ArticleListBean itemArticle : articleList) {
                            if(itemArticle != null
                                    && !TextUtils.isEmpty(itemArticle.getArtId())
                                    && itemArticle.getArtId().equals(artId)) {

                                removeArticle = itemArticle;
                                break;
                            }
                        }
                        if(removeArticle != null) {
                            // The edited bean is written back through cacheSpecialDetail with the
                            // same user, topic and type, so the same file is overwritten; when
                            // nothing matched, the file is left untouched.
                            articleList.remove(removeArticle);
                            cacheSpecialDetail(detailBean, myUserId, topicId, type);
                        }
                    }
                }

            }
            // Success is posted whether or not an article matched; with no cache file there is
            // nothing to remove.
            if(handler != null) {
                handler.post(() -> notifySuccess(callback));
            }
        } else {
            if(handler != null) {
                // Reached only when buildCachePath returns null, that is, for an empty topicId or
                // a null type.
                handler.post(() -> notifyFailure(callback));
            }
        }
    }

    /**
     * Removal has no result to hand back, so onSuccess receives null; a null callback is skipped
     * here rather than failing inside the posted Runnable.
     */
    private static void notifySuccess(CacheCallback callback) {
        if(callback != null) {
            callback.onSuccess(null);
        }
    }

    private static void notifyFailure(CacheCallback callback) {
        if(callback != null) {
            callback.onFailure();
        }
    }

    // 从缓存中获取详情
    public static void loadDetailFromCache(final String myUserId, final String topicId, final ActivityType type,
                                           final Handler handler, final CacheCallback callback) {
        // Unlike removeArticle, a handler and a callback are both required here, and a call that
        // fails these checks reports nothing.
        if(handler == null || callback == null || TextUtils.isEmpty(topicId) || type == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Each failure case (no file, empty contents or malformed JSON) posts onFailure,
                // and a successful parse posts the bean; nothing is posted when the path cannot be
                // built.
                final String cacheFilePath = buildCachePath(myUserId, topicId, type);
                if(!TextUtils.isEmpty(cacheFilePath)) {
                    byte[] data = CommonUtils.ReadFile(cacheFilePath);
                    if(data != null) {
                        String cache = new String(data);
                        if(!TextUtils.isEmpty(cache)) {
                            Gson gson = new Gson();
                            // Declared final so the posted Runnable can capture it; the catch
                            // block returns, so the success post is reached only after an
                            // assignment.
                            final SpecialDetailBean detailBean;
                            try {
                                detailBean = gson.fromJson(cache, SpecialDetailBean.class);
                            } catch (JsonParseException e) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure();
                                    }
                                });
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(detailBean);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure();
                                }
                            });
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }
                }
            }
        };
        TaskExecutor.getInstance().execute(task);
    }

    public static void clearCache() {
        // Deletes through FileUtils on the directory that buildCachePath writes into, so cached
        // details for every user, topic and type are removed together.
        FileUtils.delete(MusicDownloader.getInstance().specialCacheDir, false);
    }

    /**
     * Joins the per-file upload events with the article request's outcomes, so one listener can
     * follow the whole publish flow from uploadCompositionLine. It extends ActivityCallback
     * without a type argument, so onSuccess is declared with an Object parameter.
     */
    public interface UploadListener extends ActivityCallback
    {
        @Override
        void onLoginRequired();

        /**
         * 文件上传成功
         *
         * @param index    索引
         * @param filePath 文件路径
         * @param imgUrl   图片Url
         */
        void onFileSuccess(int index, String filePath, String imgUrl);

        /**
         * Receives the index and path of a failed file exactly as the uploader reports them.
         */
        void onFileError(int index, String filePath);

        void onFileProgress(int index, String filePath, float progress);

        /**
         * 文件都上传完成后，回调已上传文件的URL
         *
         * @param imgUrls 已上传完成的文件URL集合
         */
        void onFilesReady(String[] imgUrls);

        /**
         * onProgress and onTotalProgress are both relayed unchanged from ImageUploader; this class
         * does not compute either percentage.
         */
        void onProgress(float percent);
        void onTotalProgress(float percent);
        /**
         * Relayed when ImageUploader reports that the upload as a whole failed.
         */
        void onUploadFailed();
        @Override
        void onFailure();
        @Override
        void onError(int result, String message);
        @Override
        void onSuccess(Object data);
        @Override
        void onComplete();
    }

    /**
     * Shared by loadDetailFromCache, which passes the parsed SpecialDetailBean, and by
     * removeArticle, which passes null.
     */
    public interface CacheCallback {
        void onSuccess(Object obj);
        void onFailure();
    }

    /**
     * The numeric value, not the enum name, goes into cache file names, so changing 1 or 2 would
     * leave files already on disk unreachable under their old names.
     */
    public enum ActivityType
    {
        ACTIVITY_TYPE_NEW(1),
        ACTIVITY_TYPE_HOT(2);
        private final int m_value;

        public int GetValue()
        {
            return this.m_value;
        }

        ActivityType(int val)
        {
            this.m_value = val;
        }
    }
}
