/*
 * Builds a full-screen viewer for a list of media items by stacking four layers in order: a black
 * backdrop, a swipeable photo pager fed by a network photo adapter, a bottom shade image and a row
 * of dot indicators. setData hands the items to the adapter, jumps to the starting page and draws
 * the dots; later page selections redraw the dots through the adapter's page listener. Tapping a
 * bound page closes the host Activity with a closing animation, so the context is expected to be
 * an Activity. After setCanSaveImg, a save request from the adapter opens a bottom dialog that
 * downloads the image on a background thread into a folder under the storage root.
 */
package com.elnenor.socialitylib.opusbrowser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.res.AnimRes2;
import app.res.DrawableIds;
import app.dialog.ViewUtils;

import cn.garmevio.photoview.AbsPhotoAdapter;
import cn.garmevio.photoview.AbsPhotoPage;
import cn.garmevio.photoview.PhotosViewPager;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.photopicker.imagebrowser.NetPhotoAdapter;
import com.elnenor.socialitylib.photopicker.imagebrowser.SaveImageListener;
import com.elnenor.socialitylib.ui.widget.BottomDialog;
import com.elnenor.socialitylib.ui.widget.photoview.PhotoLoadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpusBrowserLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * A plain TextView used only as a black full-screen fill; it is added first, so every other
     * child draws above it.
     */
    private TextView backgroundView;
    private PhotosViewPager viewPager;
    private final NetPhotoAdapter photoAdapter;
    private LinearLayout indicatorLayout;
    /**
     * The page the adapter most recently reported as bound; it is overwritten on each onPageBound
     * call.
     */
    private AbsPhotoPage currentPage;
    /**
     * Set by setData. updateIndicator reads its size, so setData is expected to run before any
     * page selection reaches it.
     */
    private ArrayList<MediaData> mediaList;

    public OpusBrowserLayout(@NonNull Context context) {
        super(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundView = new TextView(context);
        backgroundView.setBackgroundColor(Color.BLACK);
        addView(backgroundView, params);
        viewPager = new PhotosViewPager(getContext());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The adapter is sized to the full screen dimensions and drives the pager it is given.
        photoAdapter = new NetPhotoAdapter(viewPager, DisplayUtils.screenWidth,
                DisplayUtils.screenHeight);
        photoAdapter.setPageListener(new NetPhotoAdapter.PageListener() {
            @Override
            public void onPageBound(AbsPhotoPage page, Object data, int index) {
                // Each bound page gets backClickListener, so a tap on any page closes the viewer.
                currentPage = page;
                if (currentPage != null) {
                    currentPage.setOnClickListener(backClickListener);
                }
            }

            @Override
            public void onPageSelected(Object data, int index) {
                // Redraws every dot so that only the newly selected index is highlighted.
                updateIndicator(index);
            }

            @Override
            public void onPageScrolled(Object data, int index) {

            }
        });
        viewPager.setAdapter(photoAdapter);

        ImageView imageView = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The shade spans the full width and is pinned to the bottom; it is added after the pager,
        // so it draws over the photos.
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        imageView.setImageResource(DrawableIds.bottomShade);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView,layoutParams);

        LayoutParams indicatorLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorLayoutParams.addRule(CENTER_HORIZONTAL);
        // The dots sit centered, 24dp above the bottom edge, and are added last so they appear
        // above the shade.
        indicatorLayoutParams.bottomMargin = ViewUtils.dpToPx(24);
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(indicatorLayout,indicatorLayoutParams);
    }

    /**
     * The context is cast to Activity; any other context type would throw a ClassCastException.
     * finish runs first, then overridePendingTransition applies the close animations to that exit.
     */
    protected OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ((Activity) getContext()).finish();
            ((Activity)getContext()).overridePendingTransition(AnimRes2.closeEnter, AnimRes2.closeExit);
        }
    };

    @Override
    public void onClick(View view) {

    }

    /**
     * Creates the save folder if it is missing, then picks a file name. A String URL becomes its
     * cache key plus ".gif" or ".jpg", so the same URL always maps to the same file. Any other
     * data gets a timestamp name plus ".jpg".
     */
    private String buildSavePath(Object data) {
        String path = ViewUtils.getStorageRoot() + PathConfig.networkImagePath;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (data instanceof String) {
            String url = (String) data;
            if (ViewUtils.isGifPath(url)) {
                path += "/" + ViewUtils.buildCacheKey(url) + ".gif";
            } else {
                path += "/" + ViewUtils.buildCacheKey(url) + ".jpg";
            }
        } else {
            path += "/" + ViewUtils.createTimestampString() + ".jpg";
        }
        return path;
    }

    /**
     * The dialog appears only when data is non-null, saving is allowed and the item is not an ad;
     * otherwise the method does nothing.
     */
    private void showSaveDialog(String data, boolean canSaveImage, boolean isAdListItem) {
        if (data != null && canSaveImage && !isAdListItem) {
            BottomDialog dialog = new BottomDialog(getContext());
            dialog.addItem("保存到手机", false, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    String s = buildSavePath(data);
                    // buildSavePath always ends in ".gif" or ".jpg", so for its paths this test
                    // reduces to whether the file exists. An existing file produces a toast with
                    // its path instead of a second download.
                    if (new File(s).exists() && (s.toLowerCase().lastIndexOf(".jpg") != -1 || s.toLowerCase().lastIndexOf(".jpeg") != -1 || s.toLowerCase().lastIndexOf(".png") != -1 || s.toLowerCase().lastIndexOf(".gif") != -1)) {
                        Toast.makeText(getContext(), "图片已存在" + s, Toast.LENGTH_SHORT).show();
                    } else {
                        // The task receives the source data and the target path, and runs on a new
                        // thread started below. The UI thread is therefore not blocked during the
                        // download.
                        PhotoLoadTask task = new PhotoLoadTask(getContext(), data, s, new PhotoLoadTask.PhotoLoadCallback() {
                            @Override
                            public void onSuccess() {
                                // The callback runs off the UI thread, so the toast is posted back
                                // to this view's UI thread.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), "已保存到" + s, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                        new Thread(task).start();
                    }
                }
            });
            dialog.show(this);
        }
    }

    /**
     * Holds the last index passed to updateIndicator.
     */
    private int currentIndex = 0;

    // The dot indicator is only shown for 2 to 9 items.
    private void updateIndicator(int index) {
        // The dots are rebuilt from scratch on each call: all are removed, then one ImageView is
        // added per item. Every dot after the first gets an 18dp left margin. For example, 3 items
        // with index 1 give normal, selected, normal.
        currentIndex = index;
        if (this.mediaList.size() > 1) {
            if (this.mediaList.size() <= 9) {
                indicatorLayout.setVisibility(VISIBLE);
                indicatorLayout.removeAllViews();
                LinearLayout.LayoutParams aimLayoutParams = null;
                for (int i = 0; i < mediaList.size(); i++) {
                    aimLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (i != 0) {
                        aimLayoutParams.leftMargin = ViewUtils.dpToPx(18);
                    }
                    ImageView aimView = new ImageView(getContext());
                    if (i != index) {
                        aimView.setImageResource(DrawableIds.indicatorNormal);
                    } else {
                        aimView.setImageResource(DrawableIds.indicatorSelected);
                    }
                    indicatorLayout.addView(aimView, aimLayoutParams);
                }
            } else {
                // With more than nine items, the dots are hidden.
                indicatorLayout.setVisibility(GONE);
            }
        } else {
            // With zero or one item, the dots are hidden.
            indicatorLayout.setVisibility(GONE);
        }
    }

    /**
     * Passes the release on to the adapter so it can free its resources.
     */
    public void release() {
        AbsPhotoAdapter adapter = photoAdapter;
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * The items are copied into a List<Object> because the adapter takes untyped data. The
     * original list is kept for the indicator count.
     */
    public void setData(ArrayList<MediaData> mediaData, int currentIndex) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < mediaData.size(); i++) {
            list.add((Object) mediaData.get(i));
        }
        this.mediaList = mediaData;
        photoAdapter.setData(list);
        viewPager.setCurrentItem(currentIndex);
        // The starting dots are drawn here directly, right after the pager is moved to
        // currentIndex.
        updateIndicator(currentIndex);
    }

    public void setCanSaveImg(boolean canSaveImg) {
        // Every save request the adapter raises is routed to showSaveDialog. That method then
        // rechecks the flag and the ad status before it shows the dialog.
        photoAdapter.setOnSaveImageListener(new SaveImageListener() {
            @Override
            public void onSaveImage(String url, boolean canSaveImage, boolean isAdListItem) {
                showSaveDialog(url, canSaveImage, isAdListItem);
            }
        });
        photoAdapter.setCanSaveImage(canSaveImg);
    }
}
