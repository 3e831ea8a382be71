/*
 * Shows a four-page swipe-through guide in a ViewPager, picking 16:9 or taller artwork from the
 * screen's aspect ratio. The last page holds a start button that passes control to
 * site.decideToGoWhere. On taller screens that page's image loads as a bitmap so the start button
 * can be moved once the image arrives. Touches on the pager go through a GestureDetector whose
 * boolean callbacks all return false, and page changes only record the selected index.
 */
package com.elnenor.booting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.booting.site.BootGuidePageSite;
import com.elnenor.camera21.R;
import com.elnenor.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BootGuidePage extends IPage implements ViewPager.OnPageChangeListener, GestureDetector.OnGestureListener {

    private ViewPager viewPager;
    private GestureDetector gestureDetector;
    private PagerAdapter pagerAdapter;
    private View page1View;
    private View page2View;
    private View page3View;
    private View page4View;
    private ImageView startButton;
    private List<View> pages;
    /**
     * Index of the page last selected in the pager, set by onPageSelected.
     */
    private int currentPage;

    private BootGuidePageSite site;

    public BootGuidePage(Context context, BaseSite site) {
        super(context, site);
        this.site = (BootGuidePageSite) site;
        pages = new ArrayList<>();
        // Inflated with no parent, then added at the real screen size in pixels.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.boot_guide_page, null);
        addView(rootView, new FrameLayout.LayoutParams(
                ShareData.m_screenRealWidth, ShareData.m_screenRealHeight));
        initGestureDetector();
        initViews();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), this);
    }

    private void loadImage(ImageView iv, int id) {
        if (iv == null) {
            return;
        }
        Glide.with(getContext())
                .load(id)
                .centerCrop()
                .into(iv);
    }

    private void loadBitmapImage(final ImageView iv, int id) {
        if (iv == null) {
            return;
        }
        // A SimpleTarget is used instead of a plain ImageView target so code can run when the
        // bitmap is ready. It sets the image, then moves the start button.
        Glide.with(getContext())
                .asBitmap()
                .load(id)
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        iv.setImageBitmap(resource);
                        if(startButton != null){
                            RelativeLayout.LayoutParams startButtonParams = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
                            // The margin is a fixed share of the usable height. For example,
                            // height 2160 with no navigation bar gives about 289 pixels.
                            startButtonParams.bottomMargin = (int) ((ShareData.m_screenRealHeight- ShareData.getNavigationBarHeight(getContext()))*0.13382594f);
                            startButton.requestLayout();
                        }

                    }
                });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The ratio and 16/9 are both rounded to two decimals through string formatting before
        // being compared. Locale.CHINA writes a dot as the decimal mark, so Float.valueOf can
        // parse the result. For example, 1920/1080 becomes 1.78, which is not above 1.78, so the
        // 16:9 images are used; 2160/1080 becomes 2.00, so the 189 images are used.
        float rate = (float) ShareData.m_screenRealHeight / ShareData.m_screenRealWidth;
        float cur = Float.valueOf(String.format(Locale.CHINA, "%.2f", rate).trim());
        float standard = Float.valueOf(String.format(Locale.CHINA, "%.2f", ((float) 16) / 9).trim());
        boolean isLongMachine = cur <= standard;

        page1View = LayoutInflater.from(getContext()).inflate(R.layout.boot_guide_page_content1, null);
        ImageView page1Image = (ImageView) page1View.findViewById(R.id.iv_main);
        loadImage(page1Image, isLongMachine ? R.drawable.ic_guide_page1_169 : R.drawable.ic_guide_page1_189);

        page2View = LayoutInflater.from(getContext()).inflate(R.layout.boot_guide_page_content2, null);
        ImageView page2Image = (ImageView) page2View.findViewById(R.id.iv_main);
        loadImage(page2Image, isLongMachine ? R.drawable.ic_guide_page2_169 : R.drawable.ic_guide_page2_189);

        page3View = LayoutInflater.from(getContext()).inflate(R.layout.boot_guide_page_content3, null);
        ImageView page3Image = (ImageView) page3View.findViewById(R.id.iv_main);
        loadImage(page3Image, isLongMachine ? R.drawable.ic_guide_page3_169 : R.drawable.ic_guide_page3_189);

        page4View = LayoutInflater.from(getContext()).inflate(R.layout.boot_guide_page_content4, null);

        startButton = new ImageView(getContext());
        startButton.setImageResource(R.drawable.ic_guide_page4_start);
        RelativeLayout.LayoutParams startButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        startButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        startButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Starting margin. On the taller-screen path it is replaced once the page 4 bitmap loads.
        startButtonParams.bottomMargin = ScreenUtils.HeightPxxToPercent(145);

        ((RelativeLayout) page4View).addView(startButton, startButtonParams);

        startButton.setOnTouchListener(new OnAnimationClickListener() {
            @Override
            public void onAnimationClick(View v) {
                if (site != null) {
                    site.decideToGoWhere(getContext());
                }
            }
        });
        ImageView page4Image = (ImageView) page4View.findViewById(R.id.iv_main);

        // Only the taller-screen image uses the bitmap target that also moves the start button.
        if (isLongMachine) {
            loadImage(page4Image, R.drawable.ic_guide_page4_169);
        } else {
            loadBitmapImage(page4Image, R.drawable.ic_guide_page4_189);
        }

        pages.add(page1View);
        pages.add(page2View);
        pages.add(page3View);
        pages.add(page4View);

        // The same four views are reused. instantiateItem adds the stored view and returns it, so
        // isViewFromObject can compare by identity, and destroyItem removes the same view from the
        // pager.
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = pages.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every boolean callback of the detector returns false, so the pager's own swipe
                // handling still runs.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void onPageClose() {
        super.onPageClose();
        // Stops page changes from reaching this page after it closes.
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
