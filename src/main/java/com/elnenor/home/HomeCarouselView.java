/*
 * Full-screen carousel that shows one image at a time from items supplied by a DataListener and
 * moves on automatically every 4000 ms. advance and retreat move the index with wrap-around,
 * cancel and repost the auto-scroll runnable, and call showCurrent. showCurrent sends show
 * tracking, decodes the image at the screen ratio and hands it to the single FakeImageView.
 * cacheBitmap then makes one blurred copy per index, saves it in the cache directory, reports it
 * through onBitmapReady and records its path in AccountUtils.blurBgPath. The transitioning flag is
 * shared by pause, resume and release to block moves, and clicks on the image run the current
 * item's ad command.
 */
package com.elnenor.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.graphics.ColorUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.MakeBmpV2;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.account.util.AccountUtils;
import com.elnenor.account.util.CmdProtocolUtil;
import com.elnenor.admasterlibs.data.AbsAdRes;
import com.elnenor.admasterlibs.data.AbsClickAdRes;
import com.elnenor.admasterlibs.data.AbsFullscreenAdRes;
import com.elnenor.home.customview.FakeImageView;
import com.elnenor.rslibs.RSBlurUtils;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.PathUtils;

import java.io.File;

public class HomeCarouselView extends FrameLayout implements View.OnClickListener {


    /**
     * Checked by showNext, advance and retreat; pause and release set it to stop moves, and
     * advance and retreat hold it only while they run.
     */
    private boolean transitioning;
    private FakeImageView imageView;

    /**
     * Starts at -1 so that the first advance shows item 0.
     */
    private int currentIndex = -1;
    private boolean paused;
    /**
     * Maps an index to the path of its saved blurred image, so each index is blurred and written
     * to disk only once.
     */
    private SparseArray<String> cachePaths;

    @Override
    public void onClick(View v) {
        if (v == imageView) {
            if (dataListener == null) return;
            // Acts on the item shown now: click ads run mClick and full-screen ads run mPageClick,
            // both under the cmd_home_page tag, and click tracking is sent only when URLs exist.
            Item i = dataListener.getItem(currentIndex);
            if (i == null || i.adRes == null) return;
            if (i.adRes instanceof AbsClickAdRes) {
                AbsClickAdRes o = (AbsClickAdRes) i.adRes;
                CmdProtocolUtil.ExecuteCommand(getContext(), "cmd_home_page", o.mClick);
                if (o.mClickTjs != null && o.mClickTjs.length > 0) {
                    NetworkUtils.sendTrackUrls(getContext(), o.mClickTjs);
                }
            } else if (i.adRes instanceof AbsFullscreenAdRes) {
                AbsFullscreenAdRes o = (AbsFullscreenAdRes) i.adRes;
                CmdProtocolUtil.ExecuteCommand(getContext(), "cmd_home_page", o.mPageClick);
                if (o.mClickTjs != null && o.mClickTjs.length > 0) {
                    NetworkUtils.sendTrackUrls(getContext(), o.mClickTjs);
                }
            }
        }
    }

    public static class Item {
        public Object data;
        public Object adRes;
    }

    private Runnable autoScrollTask;

    public HomeCarouselView(@NonNull Context context) {
        super(context);
        initState();
        initView(context);
    }

    private void initState() {
        cachePaths = new SparseArray<>();
        autoScrollTask = () -> onAutoScroll();
    }

    private void onAutoScroll() {
        showNext();
    }

    private DataListener dataListener;

    public void setDataListener(DataListener l) {
        this.dataListener = l;
    }

    private void initView(Context context) {
        imageView = new FakeImageView(context);
        imageView.setOnClickListener(this);
        LayoutParams lp = new LayoutParams(ShareData.m_screenRealWidth, ShareData.m_screenRealHeight);
        addView(imageView, lp);
    }

    private void showCurrent() {
        if (dataListener == null || imageView == null) return;
        int count = dataListener.getCount();
        // Nothing is shown while the index is out of range, for example before the first advance
        // or when the listener has no items.
        if (currentIndex < 0 || currentIndex >= count) return;
        Item item = dataListener.getItem(currentIndex);
        if (item == null) return;
        Object o = item.data;
        if (o == null) return;
        if (item.adRes != null && item.adRes instanceof AbsAdRes) {
            // Show tracking is sent every time the item is displayed, before decoding, even if
            // decoding later fails.
            String[] tjs = ((AbsAdRes) item.adRes).mShowTjs;
            if (tjs != null && tjs.length > 0) {
                NetworkUtils.sendTrackUrls(getContext(), tjs);
            }
        }
        if (o instanceof Integer) {
            // Resource data is decoded at the screen aspect ratio, then passed to CreateBitmapV2
            // with the real screen size in ARGB_8888.
            float targetRatio = ShareData.m_screenRealWidth * 1f / ShareData.m_screenRealHeight;
            Bitmap bmp = Utils.DecodeImage(getContext(), o, 0, targetRatio, -1, -1);
            if (bmp != null) {
                bmp = MakeBmpV2.CreateBitmapV2(bmp, 0, 0, targetRatio, 256,
                        ShareData.m_screenRealWidth, ShareData.m_screenRealHeight,
                        Bitmap.Config.ARGB_8888);
                cacheBitmap(bmp, o, currentIndex);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBmp(bmp);
            }
        } else if (o instanceof String) {
            String path = ((String) o);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Reads only the header to learn the MIME type; a null type means the file could not
            // be decoded, and GIFs are skipped as well, so either case leaves the previous image
            // on screen.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            opts.inJustDecodeBounds = false;
            if (opts.outMimeType == null || opts.outMimeType.equals("image/gif")) {
                return;
            }
            float targetRatio = ShareData.m_screenRealWidth * 1f / ShareData.m_screenRealHeight;
            Bitmap bmp = Utils.DecodeImage(getContext(), o, 0, targetRatio, -1, -1);
            if (bmp != null) {
                bmp = MakeBmpV2.CreateBitmapV2(bmp, 0, 0, targetRatio, 256,
                        ShareData.m_screenRealWidth, ShareData.m_screenRealHeight,
                        Bitmap.Config.ARGB_8888);
                cacheBitmap(bmp, o, currentIndex);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBmp(bmp);
            }
        }
    }

    public boolean resume() {
        // Returns true only when it actually leaves the paused state; it does not repost the
        // auto-scroll.
        if (paused) {
            paused = false;
            transitioning = false;
            return true;
        }
        return false;
    }

    public void pause() {
        paused = true;
        transitioning = true;
        removeCallbacks(autoScrollTask);
    }

    /**
     * Unlike resume, this always schedules the next auto-scroll in 4000 ms, whether or not the
     * view was paused.
     */
    public boolean resumeDelayed() {
        if (paused) {
            paused = false;
            transitioning = false;
        }
        postDelayed(autoScrollTask, 4000);
        return true;
    }

    public boolean showNext() {
        // Called by the auto-scroll runnable; advance(true) keeps the cycle going by posting the
        // next step.
        return !transitioning && advance(true);
    }

    public boolean advance(boolean schedule) {
        if (dataListener == null || transitioning) return false;
        transitioning = true;
        // Cancels any pending step so that a manual move restarts the 4000 ms wait instead of
        // adding a second runnable.
        removeCallbacks(autoScrollTask);
        int count = dataListener.getCount();
        currentIndex++;
        // Wraps to 0 at the end: with 3 items, index 2 moves to 0.
        if (currentIndex >= count) currentIndex = 0;

        showCurrent();
        if (schedule && autoScrollTask != null) postDelayed(autoScrollTask, 4000);
        transitioning = false;
        return true;
    }

    public boolean retreat(boolean schedule) {
        if (dataListener == null || transitioning) return false;
        transitioning = true;
        removeCallbacks(autoScrollTask);
        int count = dataListener.getCount();
        currentIndex--;
        // Wraps to the last item; from the initial -1, the first retreat shows count - 1.
        if (currentIndex < 0) currentIndex = count - 1;
        showCurrent();
        if (schedule && autoScrollTask != null) postDelayed(autoScrollTask, 4000);
        transitioning = false;
        return true;
    }

    private void cacheBitmap(Bitmap bmp, Object o, int index) {
        if (cachePaths == null) return;
        String pathCache = cachePaths.get(index);
        if (pathCache == null) {
            //create new cache
            if (bmp == null || bmp.isRecycled()) return;
            int cacheW = 180;
            // Keeps the aspect ratio at 180 px wide: a 1080x1920 bitmap gives a height of 320.
            int cacheH = (int) (cacheW * bmp.getHeight() * 1f / bmp.getWidth());
            //blur
            Bitmap tBmp = RSBlurUtils.process(getContext(), bmp, 25.0f, ColorUtils.setAlphaComponent(0xffffffff, 204), cacheH);
            if (dataListener != null) dataListener.onBitmapReady(tBmp, currentIndex);
            //save
            String cachePath = "";
            // The file name is the resource id for Integer data, or the last path segment for
            // String data.
            if (o instanceof Integer) {
                cachePath = PathUtils.getCacheDir() + File.separator + o;
            } else if (o instanceof String) {
                String path = (String) o;
                String name = path.substring(path.lastIndexOf("/") + 1);
                cachePath = PathUtils.getCacheDir() + File.separator + name;
            }
            NetworkUtils.saveBitmap(getContext(), tBmp, cachePath, 100, false);
            //add
            cachePaths.put(index, cachePath);
            AccountUtils.blurBgPath = cachePath;
        } else {
            tryFix(pathCache);
        }
    }

    // reuses the blurred bitmap already saved for this index
    private void tryFix(String path) {
        Bitmap bmp1 = Utils.DecodeImage(getContext(), path, 0, -1f, -1, -1);
        if (dataListener != null) dataListener.onBitmapReady(bmp1, currentIndex);
        AccountUtils.blurBgPath = path;
    }

    public void release() {
        // Leaves transitioning set so no later move runs, and drops the listener so that
        // showCurrent and onClick return early.
        transitioning = true;
        removeCallbacks(autoScrollTask);
        dataListener = null;
    }

    public interface DataListener {
        int getCount();

        Item getItem(int index);

        /**
         * Receives the blurred background for an index, either newly made or read back from the
         * saved file.
         */
        void onBitmapReady(Bitmap bitmap, int index);
    }
}
