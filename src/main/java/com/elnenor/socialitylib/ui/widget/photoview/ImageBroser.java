/*
 * A full-screen image browser: a black background view sits under a PhotosViewPager whose pages
 * come from a NetPhotoAdapter, with a position indicator at the bottom center. Callers fill it
 * with setUrls (several URLs) or setBitmap (one image). The adapter's page callbacks record the
 * current page and refresh the indicator. A tap on the empty area or on the current page goes
 * through tryCloseOnBack, which hands the close to the hosting Activity's back handling. The
 * constructor casts nothing, but tryCloseOnBack needs the context to be an Activity.
 */
package com.elnenor.socialitylib.ui.widget.photoview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.DrawableIds;
import app.dialog.ViewUtils;

import cn.garmevio.photoview.AbsPhotoPage;
import cn.garmevio.photoview.PhotosViewPager;
import cn.garmevio.tianutils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageBroser extends RelativeLayout {
    private final NetPhotoAdapter adapter;
    private final PhotosViewPager viewPager;
    private final TextView counterText;
    private final TextView background;
    /**
     * Set on each page selection; this is the page that receives backClickListener.
     */
    private AbsPhotoPage currentPage;
    private final LinearLayout indicator;

    /**
     * Set only by tryCloseOnBack and never cleared within this class, so back handling is
     * forwarded at most once per instance.
     */
    boolean backPressed = false;//防止back重复点击

    /**
     * Number of URLs from the last setUrls call; updateIndicator uses it to choose between no
     * indicator, dots, or a text counter.
     */
    private int count = 0;

    /**
     * When false, tryCloseOnBack does nothing and returns false, so taps on the browser no longer
     * close it.
     */
    private boolean closeAnimEnable = true;//是否关闭动画

    public ImageBroser(@NonNull Context context) {
        super(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        background = new TextView(context);
        background.setBackgroundColor(0xFF000000);// 默认黑色
        addView(background, lp);

        viewPager = new PhotosViewPager(getContext());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Pages are sized to the full screen dimensions reported by DisplayUtils.
        adapter = new NetPhotoAdapter(viewPager, DisplayUtils.screenWidth, DisplayUtils.screenHeight);
        adapter.setPageListener(new NetPhotoAdapter.PageSelectListener() {
            @Override
            public void onPageSelected(AbsPhotoPage page, Object o, int baseIndex) {
                // The listener is attached again on every selection so a tap on the displayed
                // image also closes the browser; NewPhotoView forwards it to its inner image
                // views. A null page, such as one missing from the adapter's page map, is skipped.
                currentPage = page;
                if (currentPage != null) {
                    currentPage.setOnClickListener(backClickListener);
                }
            }

            @Override
            public void onPageChanged(Object o, int baseIndex) {
                // Keeps the dots or the counter text in step with swipes.
                updateIndicator(baseIndex);
            }

            @Override
            public void onPageReleased(Object o, int baseIndex) {

            }
        });
        viewPager.setAdapter(adapter);

        // 指示器
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The counter text and the dot row share the same bottom-center spot; updateIndicator
        // keeps at most one of them visible.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.bottomMargin = ViewUtils.dpToPx(30);
        counterText = new TextView(context);
        counterText.setVisibility(GONE);
        counterText.setText("");
        counterText.setTextColor(Color.WHITE);
        counterText.setTextSize(14f);
        addView(counterText, lp);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.bottomMargin = ViewUtils.dpToPx(30);
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        addView(indicator, lp);


        // Only the background fades in over 200 ms; the pager appears at once.
        fadeIn();
        // Taps that no page consumes reach this layout and close it as well.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryCloseOnBack();
            }
        });
    }

    // fadeIn
    private void fadeIn() {
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(200);
        background.startAnimation(anim);
    }


    // 更新指示器
    private void updateIndicator(int baseIndex) {
        // With 0 or 1 image there is nothing to page through, so both indicators are hidden.
        if (count <= 1) {
            indicator.setVisibility(GONE);
            counterText.setVisibility(GONE);
            return;
        }
        // More than 9 images switches to text instead of dots; for example, count 12 at baseIndex
        // 0 shows "1/12".
        if (count > 9) {
            indicator.setVisibility(GONE);
            counterText.setVisibility(VISIBLE);
            counterText.setText((baseIndex + 1) + "/" + count);
            return;
        }
        indicator.setVisibility(VISIBLE);
        counterText.setVisibility(GONE);
        // Dots are rebuilt only when their number no longer matches count. For example, count 5 at
        // baseIndex 2 gives five dots with the third highlighted. Later swipes take the else
        // branch and only swap images.
        if (indicator.getChildCount() != count) {
            indicator.removeAllViews();
            for (int i = 0; i < count; i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    lp.leftMargin = ViewUtils.dpToPx(10);
                }
                ImageView img = new ImageView(getContext());
                if (i != baseIndex) {
                    img.setImageResource(DrawableIds.img_boser_indicator_bg);
                } else {
                    img.setImageResource(DrawableIds.img_boser_indicator_am_bg);
                }
                indicator.addView(img, lp);
            }
        } else {
            int len = indicator.getChildCount();
            // An index outside the existing dots leaves them unchanged instead of highlighting
            // nothing.
            if (baseIndex < 0 || baseIndex >= len) return;
            for (int i = 0; i < len; i++) {
                ImageView img = (ImageView) indicator.getChildAt(i);
                if (i != baseIndex) {
                    img.setImageResource(DrawableIds.img_boser_indicator_bg);
                } else {
                    img.setImageResource(DrawableIds.img_boser_indicator_am_bg);
                }
            }
        }
    }


    // 点击，关闭
    protected View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tryCloseOnBack();
        }
    };

    /**
     * Returns true only for the first accepted call while closing is enabled. The cast throws
     * ClassCastException if the view was created with a context that is not an Activity.
     */
    public boolean tryCloseOnBack() {
        if (!closeAnimEnable || backPressed) return false;
        backPressed = true;
        ((Activity) getContext()).onBackPressed();
        return true;
    }

    /**
     * 显示图片
     */
    public void setUrls(String[] urls, int baseIndex) {
        // count must be set before updateIndicator runs below, because it decides the indicator
        // mode. The items are then loaded, the start page is selected, and the indicator is drawn
        // for it.
        count = urls.length;
        List<Object> objects = new ArrayList<>();
        for (int i = 0; i < urls.length; i++) {
            objects.add(urls[i]);
        }
        adapter.setItems(objects);
        viewPager.setCurrentItem(baseIndex);
        updateIndicator(baseIndex);
    }

    /**
     * 设置图片背景颜色
     */
    public void setBgColor(int color) {
        background.setBackgroundColor(color);
    }


    /**
     * Shows a single image on page 0. count is not changed here, so the indicator mode still
     * follows the last setUrls call; with count 0 it stays hidden.
     */
    public void setBitmap(Bitmap bitmap) {
        List<Object> objects = new ArrayList<>();
        objects.add(bitmap);
        adapter.setItems(objects);
        viewPager.setCurrentItem(0);
        updateIndicator(0);
    }

    /**
     * 是否可以保存图片
     */
    public void setCanSaveImg(boolean canSave) {
        // The adapter stores the flag for pages created later and applies it to pages that already
        // exist.
        adapter.setCanSaveImage2(canSave);
    }

    /**
     * 设置是否能关闭动画
     */
    public void setCloseAnimEnable(boolean whetherclose) {
        closeAnimEnable = whetherclose;
    }

}
