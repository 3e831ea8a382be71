/*
 * Downloads a URL over a shared OkHttpClient into a file and reports the absolute path or an
 * exception through DownloadCallback. download fetches whenever the url is non-empty and calls
 * back on OkHttp's background thread. downloadCached names the file from
 * ViewUtils.buildCacheKey(url) plus a suffix, returns at once when that file already exists, and
 * otherwise posts the network results to the main thread. Both enqueue the request asynchronously,
 * stream the body in 2 KB chunks and treat a non-2xx status as an error.
 */
package com.elnenor.socialitylib.chat.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.dialog.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    private final OkHttpClient httpClient;
    /**
     * Created lazily by getInstance; reusing one client lets all downloads share its connection
     * pool and threads.
     */
    private static FileDownloader instance = null;

    private FileDownloader() {
        this.httpClient = new OkHttpClient();
    }

    public static FileDownloader getInstance() {
        if (instance == null){
            instance = new FileDownloader();
        }
        return instance;
    }

    public interface DownloadCallback {
        void onSuccess(String filePath);
        void onError(Exception e);
    }

    /**
     * Creates dirPath with any missing parents and returns its absolute path; mkdirs also returns
     * false when the directory already exists, and createNewFile on that existing directory
     * creates nothing.
     */
    private String ensureDirectory(String path) throws IOException {
        File dir = new File(path);
        if (!dir.mkdirs()) {
            dir.createNewFile();
        }
        return dir.getAbsolutePath();
    }

    public void download(String url, final String dirPath, final String fileName,
                         final DownloadCallback callback) {
        // Reported synchronously on the caller's thread, before any request is built.
        if (TextUtils.isEmpty(url)) {
            callback.onError(new Exception("url错误,为空"));
            return;
        }
        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = httpClient.newCall(request);
        // OkHttp runs both callbacks on its dispatcher thread, so onSuccess and onError here are
        // off the main thread and any UI work in them must be posted.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] buffer = new byte[2048];
                String storePath = ensureDirectory(dirPath);
                InputStream is = null;
                FileOutputStream fos = null;

                try {
                    // A non-2xx status closes the response and becomes an IOException such as
                    // "HTTP 404", which the catch below passes to onError.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    File file = new File(storePath, fileName);
                    // FileOutputStream truncates an existing file of the same name, so a repeat
                    // download overwrites it.
                    fos = new FileOutputStream(file);

                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    callback.onSuccess(file.getAbsolutePath());
                } catch (Exception e) {
                    callback.onError(e);
                } finally {
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                        // 忽略关闭异常
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        // 忽略关闭异常
                    }
                }
            }
        });
    }

    public void downloadCached(final String url, final String dirPath, final String suffix,
                               final DownloadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onError(new Exception("url错误,为空"));
            return;
        }
        File storeFile = new File(dirPath);
        if (!storeFile.exists()) {
            storeFile.mkdirs();
        }
        // 由 url 生成缓存文件名，已存在则直接返回
        final String fileName = ViewUtils.buildCacheKey(url) + "." + suffix;
        // The same url and suffix always give the same name, so a finished file is reused with no
        // network call; this hit is reported synchronously on the caller's thread.
        storeFile = new File(dirPath, fileName);
        if (storeFile.exists()) {
            callback.onSuccess(storeFile.getAbsolutePath());
            return;
        }

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Posting through the main Looper moves the callback from OkHttp's thread to the
                // UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] buffer = new byte[2048];
                String storePath = ensureDirectory(dirPath);
                InputStream is = null;
                FileOutputStream fos = null;

                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    final File file = new File(storePath, fileName);
                    fos = new FileOutputStream(file);

                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();

                    // Success is posted only after the whole body has been written and flushed.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    // Deletes a partly written file; otherwise the existence check above would
                    // later return a truncated download as a cache hit.
                    new File(storePath, fileName).delete();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                } finally {
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                        // 忽略关闭异常
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        // 忽略关闭异常
                    }
                }
            }
        });
    }
}
