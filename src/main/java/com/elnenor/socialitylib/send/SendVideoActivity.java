/*
 * Shows a full-screen preview of a local video before it is sent, with a read-destroy toggle and a
 * send button. onCreate reads the intent, builds every view in code and starts a VideoInfoLoader
 * thread. That thread prepares a first-frame thumbnail through prepareVideoForSend and hands its
 * results back over the shared mainHandler, where VideoReadyPoster fills readDestroyEvent and
 * PreviewReadyRunnable reveals the preview. The send button does nothing until that event exists;
 * after that it posts the event on the default EventBus and closes the screen. The package-private
 * fields are read and written by those helper classes.
 */
package com.elnenor.socialitylib.send;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.res.DrawableIds;
import app.res.StringRes2;
import app.media.util.BitmapLoader;
import app.dialog.ViewUtils;

import cn.garmevio.display.SimplePreviewV2;
import cn.garmevio.imagecore.ImageUtils;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.chatmodel.SendVideoReadDestroyEvent;
import com.elnenor.socialitylib.chat.custom.ThumbnailCache;
import com.elnenor.socialitylib.configure.PathConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class SendVideoActivity extends BaseActivityV2 implements View.OnClickListener {
    /**
     * Path from the "video" intent extra; the loader thread, the poster and the click listener all
     * read it, so it must be set before setupListeners starts the thread.
     */
    String videoPath;
    /**
     * Intent flag that defaults to true when the extra is absent; when false, PreviewReadyRunnable
     * posts the event and closes the screen as soon as loading ends.
     */
    boolean isFromSystem;
    /**
     * Read-destroy value from the intent, used only on that automatic path; the send button uses
     * readDestroyChecked instead.
     */
    boolean isDestroy;
    /**
     * Set by readIntentExtras when the path is missing, empty or not an existing file; it
     * withholds the play image, the preview image and the send action.
     */
    boolean loadFailed = false;
    /**
     * Toggled by taps on readDestroyIcon; it starts false to match the off image set in
     * buildLayout.
     */
    private boolean readDestroyChecked;

    PreviewView previewView;
    ImageView playIcon;
    private ImageView readDestroyIcon;

    private FrameLayout rootLayout;
    LinearLayout contentLayout;
    ProgressBar progressBar;
    private ImageView closeButton;
    private FrameLayout sendButton;

    /**
     * Null until VideoReadyPoster runs on the handler; onClick ignores the send button while it is
     * null.
     */
    SendVideoReadDestroyEvent readDestroyEvent;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * first initialises this class; being static, it is shared by every instance, which matters in
     * onDestroy.
     */
    static Handler mainHandler = new Handler();

    /**
     * Decodes the image scaled to the given bound and re-encodes it as a JPEG at quality 90 into
     * the image cache folder, creating the folder first. The name joins the source's base name, a
     * 14-digit timestamp and an unpadded random number from 0 to 9999 before the .img extension,
     * so clip.jpg becomes clip, then the timestamp, then a number such as 417. A WriteJpg result
     * of 0 counts as success.
     */
    private String compressImage(String sourcePath, int maxDimension) {
        Bitmap src = BitmapLoader.decodeScaled(this, sourcePath, maxDimension, maxDimension);
        if (src != null) {
            String cacheDir = ViewUtils.getStorageRoot() + PathConfig.imageCachePath;
            File dirFile = new File(cacheDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            String fileName = getFileNameWithoutExtension(sourcePath)
                    + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
                    + String.format(Locale.CHINA, "%d", (int) (Math.random() * 10000));
            String destPath = ViewUtils.getStorageRoot() + PathConfig.imageCachePath + File.separatorChar + fileName + ".img";
            if (ImageUtils.WriteJpg(src, 90, destPath) == 0) {
                return destPath;
            }
        }
        // Reached when decoding returned null or writing failed, so callers may get the source file
        // rather than a copy.
        return sourcePath;
    }

    /**
     * Returns null without touching the file when the path is null or the bound is below 1;
     * prepareVideoForSend always passes 2048.
     */
    private String compressImageIfValid(String sourcePath, int maxDimension) {
        if (sourcePath != null && maxDimension >= 1) {
            return compressImage(sourcePath, maxDimension);
        }
        return null;
    }

    /**
     * Strips the folder and the extension only when a slash comes before the last dot:
     * /sdcard/v/clip.mp4 gives clip, while clip.mp4 (no slash) and /dir.v/clip (dot before the
     * slash) come back unchanged.
     */
    private String getFileNameWithoutExtension(String path) {
        int start = path.lastIndexOf('/');
        int end = path.lastIndexOf('.');
        if (start != -1 && end > start) {
            path = path.substring(start + 1, end);
        }
        return path;
    }

    /**
     * Takes the saved first-frame image and returns four strings: the compressed image path, the
     * thumbnail path, and the thumbnail's width and height as decimal text. The three storage
     * folders are created first so that the later writes and the rename have a target.
     */
    final String[] prepareVideoForSend(String imagePath) {
        String cacheDir = ViewUtils.getStorageRoot() + PathConfig.imageCachePath;
        File dirFile = new File(cacheDir);
        if (!dirFile.exists())
            dirFile.mkdirs();

        String recordDir = ViewUtils.getStorageRoot() + PathConfig.chatRecPath;
        File recordDirFile = new File(recordDir);
        if (!recordDirFile.exists())
            recordDirFile.mkdirs();

        String thumbDir = ViewUtils.getStorageRoot() + "/Sociality/Thumbs";
        File thumbDirFile = new File(thumbDir);
        if (!thumbDirFile.exists()) {
            thumbDirFile.mkdirs();
        }

        String compressedPath = imagePath;
        // The lower-cased suffix test matches any path ending in gif, such as .GIF, and those
        // files pass through unchanged; every other image is re-encoded with a 2048 bound.
        if (!imagePath.toLowerCase().endsWith("gif")) {
            compressedPath = compressImageIfValid(imagePath, 2048);
        }

        ThumbnailCache.ThumbnailRequest thumbnailRequest = new ThumbnailCache.ThumbnailRequest();
        thumbnailRequest.filePath = compressedPath;
        File videoFile = new File(thumbnailRequest.filePath);
        // The cache key is the byte length of the compressed image; File.length gives 0 when the
        // file does not exist.
        thumbnailRequest.cacheKey = videoFile.length();

        // The bitmap serves only for logging and for the returned width and height; the file at
        // buildDiskPath is what gets moved.
        Bitmap thumbBmp = ThumbnailCache.loadThumbnail(this, thumbnailRequest);
        String cachePath = ThumbnailCache.buildDiskPath(thumbnailRequest);
        if (thumbBmp != null) {
            Log.v("thumb", "thumbBmp.getWidth()--->" + thumbBmp.getWidth());
            Log.v("thumb", "thumbBmp.getHeight--->" + thumbBmp.getHeight());
            Log.v("thumb", "thumb path--->" + cachePath);
        }

        String thumbPath = cachePath;

        // The timestamp prefix on the target name uses the default locale, unlike the CHINA locale
        // in compressImage.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        File thumbFile = new File(cachePath);
        String recordThumbPath = recordDir + File.separator + format.format(new Date()) + thumbFile.getName();

        boolean reThumbCacheResult = false;
        int reThumbCacheCount = 0;

        // Move the thumbnail into the record folder, retrying the rename a few times
        while (true) {
            // Trace: each pass without a success calls renameTo and bumps the count. Passes 1 to 3
            // loop again, so a success there is seen on the next pass, which skips this block and
            // switches thumbPath to the record copy. A success on pass 4 falls straight through to
            // that assignment. A fourth failure breaks out with thumbPath still at the cache path,
            // so at most four attempts are made.
            if (!reThumbCacheResult) {
                reThumbCacheResult = thumbFile.renameTo(new File(recordThumbPath));
                reThumbCacheCount ++;

                if (reThumbCacheCount <= 3) {
                    continue;
                }
                if (!reThumbCacheResult) {
                    break;
                }
            }
            thumbPath = recordThumbPath;
            break;
        }

        String[] result = new String[4];
        result[0] = compressedPath;
        result[1] = thumbPath;

        // Without a bitmap the size is reported as 0 by 0.
        if (thumbBmp != null) {
            result[2] = "" + thumbBmp.getWidth();
            result[3] = "" + thumbBmp.getHeight();
        } else {
            result[2] = "0";
            result[3] = "0";
        }

        return result;
    }

    /**
     * Runs before buildLayout, which checks loadFailed to decide whether playIcon gets its image.
     * A missing intent, or a path that is null, empty or not an existing file, sets loadFailed and
     * shows a short toast. The loader thread is still started afterwards.
     */
    private void readIntentExtras() {
        ViewUtils.initScreenMetrics(this);

        if (getIntent() != null) {
            videoPath = getIntent().getStringExtra("video");
            isFromSystem = getIntent().getBooleanExtra("isFromSystem", true);
            isDestroy = getIntent().getBooleanExtra("isDestroy", false);
            if (videoPath == null || videoPath.length() <= 0 || !new File(videoPath).exists()) {
                loadFailed = true;
                Toast.makeText(this, getResources().getString(StringRes2.videoUnavailable), Toast.LENGTH_SHORT).show();
            }
        } else {
            loadFailed = true;
            Toast.makeText(this, getResources().getString(StringRes2.videoUnavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must follow buildLayout, where the buttons are created. Starting the loader thread here
     * keeps the file work off the UI thread; results come back through mainHandler.
     */
    public void setupListeners() {
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        if (readDestroyIcon != null) {
            readDestroyIcon.setOnClickListener(this);
        }

        if (sendButton != null) {
            sendButton.setOnClickListener(this);
        }

        Thread prepareThread = new Thread(new VideoInfoLoader(this));
        prepareThread.start();
    }

    /**
     * Needs rootLayout from onCreate. Builds a vertical column of top bar, preview area and bottom
     * bar inside rootLayout. The progress bar is added after that column so it draws on top. Sizes
     * go through scaleToScreenWidth or dpToPx.
     */
    public void buildLayout() {
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentParams.gravity = Gravity.TOP | Gravity.START;
        rootLayout.addView(contentLayout, contentParams);
        contentLayout.setVisibility(View.VISIBLE);

        progressBar = new ProgressBar(this);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewUtils.scaleToScreenWidth(150), ViewUtils.scaleToScreenWidth(150));
        progressParams.gravity = Gravity.CENTER;
        rootLayout.addView(progressBar, progressParams);
        // The progress bar starts hidden; PreviewReadyRunnable sets it to GONE again when loading
        // ends.
        progressBar.setVisibility(View.GONE);

        // 顶部标题栏
        FrameLayout topBar = new FrameLayout(this);
        topBar.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(90));
        topBarParams.gravity = Gravity.TOP | Gravity.START;
        topBarParams.weight = 0;
        contentLayout.addView(topBar, topBarParams);

        // 关闭按钮
        closeButton = new ImageView(this);
        closeButton.setImageResource(DrawableIds.closeIcon);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        topBar.addView(closeButton, closeParams);

        // 标题文字
        TextView titleText = new TextView(this);
        titleText.setText(getResources().getString(StringRes2.previewTitle));
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        topBar.addView(titleText, titleParams);

        // 视频预览区域
        RelativeLayout previewArea = new RelativeLayout(this);
        LinearLayout.LayoutParams previewAreaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        previewAreaParams.gravity = Gravity.TOP | Gravity.START;
        // The two bars have weight 0 and fixed heights of 90 and 110 scaled units, so weight 1
        // shrinks the preview area from full height to the space left between them.
        previewAreaParams.weight = 1;
        contentLayout.addView(previewArea, previewAreaParams);

        // 预览视图
        previewView = new PreviewView(this);
        previewView.setShowMode(0);
        LinearLayout.LayoutParams previewViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        previewArea.addView(previewView, previewParams);

        // 播放图标
        playIcon = new ImageView(this);
        // Without a valid video the icon gets no image; either way it stays hidden until
        // PreviewReadyRunnable shows it.
        if (!loadFailed) {
            playIcon.setImageResource(DrawableIds.playIcon);
        }
        RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(ViewUtils.scaleToScreenWidth(150), ViewUtils.scaleToScreenWidth(150));
        playParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewArea.addView(playIcon, playParams);
        playIcon.setVisibility(View.GONE);

        // 底部操作栏
        FrameLayout bottomBar = new FrameLayout(this);
        bottomBar.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams bottomBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(110));
        bottomBarParams.gravity = Gravity.BOTTOM | Gravity.START;
        bottomBarParams.weight = 0;
        contentLayout.addView(bottomBar, bottomBarParams);

        // 阅后即焚区域
        LinearLayout destroyArea = new LinearLayout(this);
        destroyArea.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams destroyAreaParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        destroyAreaParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        destroyAreaParams.leftMargin = ViewUtils.scaleToScreenWidth(34);
        bottomBar.addView(destroyArea, destroyAreaParams);

        // 阅后即焚图标
        readDestroyIcon = new ImageView(this);
        // Starts with the off image, matching readDestroyChecked being false.
        readDestroyIcon.setImageResource(DrawableIds.readDestroyOff);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        destroyArea.addView(readDestroyIcon, iconParams);

        // 阅后即焚提示图标
        ImageView tipIcon = new ImageView(this);
        tipIcon.setImageResource(DrawableIds.readDestroyTipIcon);
        LinearLayout.LayoutParams tipIconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipIconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        tipIconParams.leftMargin = ViewUtils.scaleToScreenWidth(26);
        destroyArea.addView(tipIcon, tipIconParams);

        // 阅后即焚文字
        TextView destroyText = new TextView(this);
        destroyText.setText(getResources().getString(StringRes2.readDestroyLabel));
        destroyText.setTextColor(Color.WHITE);
        destroyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        LinearLayout.LayoutParams destroyTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        destroyTextParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        destroyTextParams.leftMargin = ViewUtils.scaleToScreenWidth(10);
        destroyArea.addView(destroyText, destroyTextParams);

        // 发送按钮
        sendButton = new FrameLayout(this);
        sendButton.setBackgroundResource(DrawableIds.sendButtonBackground);
        int padding = ViewUtils.dpToPx(this, 6);
        sendButton.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams sendButtonParams = new FrameLayout.LayoutParams(ViewUtils.dpToPx(this, 53), ViewGroup.LayoutParams.WRAP_CONTENT);
        sendButtonParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        sendButtonParams.rightMargin = ViewUtils.scaleToScreenWidth(16);
        bottomBar.addView(sendButton, sendButtonParams);

        // 发送文字
        TextView sendText = new TextView(this);
        sendText.setText(getResources().getString(StringRes2.sendText));
        sendText.setTextColor(Color.WHITE);
        sendText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        sendText.getPaint().setFakeBoldText(true);
        FrameLayout.LayoutParams sendTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sendTextParams.gravity = Gravity.CENTER;
        sendButton.addView(sendText, sendTextParams);
        sendButton.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
    }

    /**
     * Views are matched by identity. A read-destroy tap flips the flag and swaps the icon image.
     * Send works only once the video has loaded and VideoReadyPoster has filled readDestroyEvent;
     * it then stamps the user's choice on the event, posts it on the default EventBus and
     * finishes. An earlier tap is silently ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            finish();
        } else if (v == readDestroyIcon) {
            if (readDestroyChecked) {
                readDestroyChecked = false;
                if (readDestroyIcon != null) {
                    readDestroyIcon.setImageResource(DrawableIds.readDestroyOff);
                }
            } else {
                readDestroyChecked = true;
                if (readDestroyIcon != null) {
                    readDestroyIcon.setImageResource(DrawableIds.readDestroyOn);
                }
            }
        } else if (v == sendButton && !loadFailed && readDestroyEvent != null) {
            readDestroyEvent.setReadDestroy(readDestroyChecked);
            EventBus.getDefault().post(readDestroyEvent);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so these calls come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);
        setContentView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Order matters: the extras set videoPath and loadFailed, the layout creates the views,
        // and only then are listeners attached and the loader thread started, since that thread
        // ends by updating those views.
        readIntentExtras();
        buildLayout();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        PreviewView preview = previewView;
        if (preview != null) {
            preview.release();
        }
        super.onDestroy();
        // Because the handler is static, this drops every pending runnable on it, including a
        // VideoReadyPoster or PreviewReadyRunnable queued but not yet run, so neither updates this
        // finished screen.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
