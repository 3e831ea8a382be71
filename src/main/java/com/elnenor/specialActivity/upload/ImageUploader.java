/*
 * Uploads a campaign article's pictures and passes each callback from AliYunStore straight on to
 * an ImageUploadListener. Each upload call uses a new AliYunStore, so batches share no state here.
 */
package com.elnenor.specialActivity.upload;

import android.content.Context;

import com.elnenor.specialActivity.utils.AliYunStore;

/**
 * Uploads a campaign article's pictures to OSS through AliYunStore and reports each file and the
 * whole batch to an ImageUploadListener, on AliYunStore's threads.
 */
public class ImageUploader
{
    public interface ImageUploadListener
    {
        /**
         * index is the file's position in the images array given to upload.
         */
        void onFileSuccess(int index, String filePath, String imgUrl);

        void onFileError(int index, String filePath);

        void onFileProgress(int index, String filePath, float percent);

        void onTotalProgress(float percent);

        /**
         * Fed from AliYunStore's onNewGroupProgress, while onTotalProgress is fed from
         * onGroupProgress. Both percents pass through unchanged.
         */
        void onProgress(float percent);

        /** The URLs of the uploaded files, in the order of the paths given. */
        void onFilesReady(String[] imgUrls);

        void onUploadFailed();
    }

    public void upload(Context context, String[] images, final ImageUploadListener listener)
    {
        // The listener is dereferenced in every callback, so a null listener throws when
        // AliYunStore first reports.
        new AliYunStore().uploadFileAsync(context, images, new AliYunStore.OnUploadListener()
        {
            @Override
            public void onProgress(int index, String path, float percent)
            {
                listener.onFileProgress(index, path, percent);
            }

            @Override
            public void onNewGroupProgress(float percent)
            {
                listener.onProgress(percent);
            }

            @Override
            public void onGroupProgress(float percent)
            {
                listener.onTotalProgress(percent);
            }

            @Override
            public void onComplete(int index, String url, String path)
            {
                // AliYunStore gives (index, url, path), and the listener receives (index, path,
                // url).
                listener.onFileSuccess(index, path, url);
            }

            @Override
            public void onFail(int index, String path)
            {
                listener.onFileError(index, path);
            }

            @Override
            public void onGroupComplete(String[] urls)
            {
                listener.onFilesReady(urls);
            }

            @Override
            public void onGroupFail()
            {
                listener.onUploadFailed();
            }
        });
    }
}
