/*
 * Shows a full-screen preview of the photo paths passed in the launching intent under "pic", after
 * checking that every path names an existing file. The whole view tree is built in code: a black
 * top bar with back and title, a ViewPager of PreviewViews, and a bottom bar with a read-destroy
 * toggle and a send button. One loader thread per photo fills each page. Order matters in
 * onCreate: readIntentPhotos sets photoPaths and photosMissing, which buildLayout reads, and
 * buildLayout creates the buttons that bindClickListeners wires. Sending posts a
 * SendPictureReadDestroyEvent on the default EventBus with the toggle state and the paths, then
 * finishes. The destroyed flag is shared with the loader threads and the tasks they post.
 */
package com.elnenor.socialitylib.send;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.stat.StatHelper;

import app.res.DrawableIds;
import app.res.StringRes2;
import app.dialog.ViewUtils;

import cn.garmevio.tianutils.NotchUtils;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.chatmodel.SendPictureReadDestroyEvent;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SendPhotoActivity extends BaseActivityV2 implements View.OnClickListener   {
    private FrameLayout rootLayout;
    private ImageView closeButton;
    private LinearLayout likeButton;
    private FrameLayout sendButton;
    private ImageView likeIcon;
    private ViewPager viewPager;
    /**
     * This is read for pages and sending only while photosMissing is false.
     */
    private String[] photoPaths;

    /**
     * It starts false, so a send without touching the toggle is counted as a normal send.
     */
    private boolean readDestroy;
    private PreviewPagerAdapter pagerAdapter;
    /**
     * Set when the intent has no usable paths; it leaves the pager without pages and makes the
     * send button do nothing.
     */
    private boolean photosMissing = false;

    /**
     * Returns false at the first null, empty or non-existent path; an empty array returns true, so
     * the caller checks length separately.
     */
    private boolean allExist(String[] paths) {
        for (String path : paths) {
            if (path == null || path.length() <= 0 || !new File(path).exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * photosMissing stays false only when the intent carries a non-empty "pic" array whose every
     * entry exists. Any other case, including a null intent or a missing extra, sets the flag and
     * shows a short toast.
     */
    private void readIntentPhotos() {
        // This is called here, ahead of buildLayout, which sizes its bars through
        // ViewUtils.scaleToScreenWidth.
        ViewUtils.initScreenMetrics(this);
        Intent i = getIntent();
        if(i !=null){
            photoPaths =  i.getStringArrayExtra("pic");
            if (photoPaths != null && photoPaths.length > 0 && allExist(photoPaths)) return;
        }
        photosMissing = true;
        Toast.makeText(this, getResources().getString(StringRes2.photo_missing_tip), Toast.LENGTH_SHORT).show();
    }

    /**
     * Must run after buildLayout; before that the three views are null, and the checks would skip
     * each one.
     */
    public void bindClickListeners() {
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        if (likeButton != null) {
            likeButton.setOnClickListener(this);
        }
        if (sendButton != null) {
            sendButton.setOnClickListener(this);
        }
    }

    /**
     * Needs rootLayout from onCreate and the flags from readIntentPhotos. It builds a vertical
     * column that fills the root: a top bar of fixed height, the pager, then a bottom bar of fixed
     * height.
     */
    public void buildLayout() {
        LinearLayout contentColumn = new LinearLayout(this);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentLp.gravity = Gravity.START | Gravity.TOP;
        rootLayout.addView(contentColumn, contentLp);

        FrameLayout topBar = new FrameLayout(this);
        topBar.setBackgroundColor(0xff000000);
        LinearLayout.LayoutParams topLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(90));
        topLp.gravity = Gravity.START | Gravity.TOP;
        // With weight 0 the bar keeps its scaled height of 90 and takes no share of the leftover
        // space.
        topLp.weight = 0.0f;
        contentColumn.addView(topBar, topLp);

        closeButton = new ImageView(this);
        closeButton.setImageResource(DrawableIds.back_icon);
        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        closeLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        topBar.addView(closeButton, closeLp);
        TextView closeWord = com.elnenor.view.IconWord.of(closeButton, app.R.string.back); // its word, right of it, labels it (a tap on the word acts on the back)
        closeWord.setTextColor(0xffffffff);
        FrameLayout.LayoutParams closeWordLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        closeWordLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        closeWordLp.leftMargin = ViewUtils.dpToPx(this, 20.0f);
        topBar.addView(closeWord, closeWordLp);

        TextView titleText = new TextView(this);
        titleText.setText(getResources().getString(StringRes2.preview_title));
        titleText.setTextColor(0xffffffff);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.CENTER;
        topBar.addView(titleText, titleLp);

        viewPager = new ViewPager(this);
        LinearLayout.LayoutParams pagerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        pagerLp.gravity = Gravity.START | Gravity.TOP;
        // Weight 1 against the bars' weight 0 gives the pager the height that the two bars leave.
        pagerLp.weight = 1.0f;
        contentColumn.addView(viewPager, pagerLp);

        // With missing photos no adapter is set, so the pager stays empty between the bars.
        if (!photosMissing) {
            ArrayList pages = new ArrayList();
            for (String path : photoPaths) {
                PreviewView preview = new PreviewView(this);
                preview.setShowMode(0);
                // One thread is started per photo, so pages are added before their images are
                // ready. Each thread retries until its file decodes or destroyed is set, then
                // posts setImage back to the main thread.
                new Thread(new PhotoLoadTask(this, path, preview)).start();

                FrameLayout.LayoutParams adapterLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                adapterLp.gravity = Gravity.START | Gravity.TOP;
                preview.setLayoutParams(adapterLp);
                pages.add(preview);
            }
            // Keeps up to two pages on each side of the current one attached, so nearby previews
            // are not removed and re-added while swiping.
            viewPager.setOffscreenPageLimit(2);
            // The page order follows photoPaths, so page 0 is the first path in the intent.
            pagerAdapter = new PreviewPagerAdapter(pages);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new NoOpPageChangeListener());
            pagerAdapter.notifyDataSetChanged();
        }

        FrameLayout bottomBar = new FrameLayout(this);
        bottomBar.setBackgroundColor(0xff000000);
        LinearLayout.LayoutParams bottomLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(110));
        bottomLp.gravity = Gravity.START | Gravity.BOTTOM;
        bottomLp.weight = 0.0f;
        contentColumn.addView(bottomBar, bottomLp);

        // A container for the read-destroy toggle: check icon, sticker and label. Its children
        // have no listeners of their own, so a tap on any of them reaches this view's click
        // listener.
        likeButton = new LinearLayout(this);
        likeButton.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams likeLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        likeLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        likeLp.leftMargin = ViewUtils.scaleToScreenWidth(34);
        bottomBar.addView(likeButton, likeLp);

        likeIcon = new ImageView(this);
        // Starts unchecked to match readDestroy being false.
        likeIcon.setImageResource(DrawableIds.check_off_icon);
        LinearLayout.LayoutParams likeIconLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        likeIconLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        likeButton.addView(likeIcon, likeIconLp);

        ImageView likeSticker = new ImageView(this);
        likeSticker.setImageResource(DrawableIds.read_destroy_icon);
        LinearLayout.LayoutParams stickerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stickerLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        stickerLp.leftMargin = ViewUtils.scaleToScreenWidth(26);
        likeButton.addView(likeSticker, stickerLp);

        TextView readDestroyText = new TextView(this);
        readDestroyText.setText(getResources().getString(StringRes2.read_destroy_label));
        readDestroyText.setTextColor(0xffffffff);
        readDestroyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        LinearLayout.LayoutParams readDestroyLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        readDestroyLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        readDestroyLp.leftMargin = ViewUtils.scaleToScreenWidth(10);
        likeButton.addView(readDestroyText, readDestroyLp);

        sendButton = new FrameLayout(this);
        sendButton.setBackgroundResource(DrawableIds.send_button_bg);
        int padding = ViewUtils.dpToPx(this, 6.0f);
        sendButton.setPadding(padding, padding, padding, padding);
        // The width is fixed at 53dp; the height wraps the label plus 6dp of padding on each side.
        FrameLayout.LayoutParams sendLp = new FrameLayout.LayoutParams(ViewUtils.dpToPx(this, 53.0f), FrameLayout.LayoutParams.WRAP_CONTENT);
        sendLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        sendLp.rightMargin = ViewUtils.scaleToScreenWidth(16);
        bottomBar.addView(sendButton, sendLp);

        TextView sendText = new TextView(this);
        sendText.setText(getResources().getString(StringRes2.send_button_text));
        sendText.setTextColor(0xffffffff);
        sendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        sendText.getPaint().setFakeBoldText(true);
        FrameLayout.LayoutParams sendTextLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        sendTextLp.gravity = Gravity.CENTER;
        sendButton.addView(sendText, sendTextLp);
        sendButton.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
    }

    /**
     * Dispatches by identity against the three views wired in bindClickListeners; any other view
     * is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            finish();
        } else if (view == likeButton) {
            // Each tap flips the flag and swaps the icon to match, off to on and back.
            if (readDestroy) {
                readDestroy = false;
                if (likeIcon != null) {
                    likeIcon.setImageResource(DrawableIds.check_off_icon);
                }
            } else {
                readDestroy = true;
                if (likeIcon != null) {
                    likeIcon.setImageResource(DrawableIds.check_on_icon);
                }
            }
        } else if (view == sendButton) {
            // With missing photos the send button does nothing and the screen stays open, so no
            // event carries invalid paths.
            if (photosMissing) return;
            if (readDestroy) {
                // One of two stat events is recorded by string resource, depending on the toggle.
                StatHelper.onEventRes(this, StringRes2.stat_send_read_destroy);
            } else {
                StatHelper.onEventRes(this, StringRes2.stat_send_normal);
            }
            // Posted before finish so that subscribers receive the toggle state and the photoPaths
            // array that the pages were built from.
            EventBus.getDefault().post(new SendPictureReadDestroyEvent(readDestroy, photoPaths));
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Devices without a notch get a title-less fullscreen window. requestWindowFeature has to
        // come before setContentView, so this runs first, ahead of super.onCreate too.
        if (!NotchUtils.hasNotch(this)) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(0xff000000);
        setContentView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // These three calls depend on each other in this order; see the notes on each method.
        readIntentPhotos();
        buildLayout();
        bindClickListeners();
    }

    /**
     * Written on the main thread in onDestroy and read by PhotoLoadTask threads and
     * PreviewReadyTask. Once it is true, loaders stop retrying and queued preview updates are
     * skipped.
     */
    boolean destroyed;

    @Override
    protected void onDestroy() {
        // Set before teardown so that loader threads stop their loops and any PreviewReadyTask
        // still queued skips its view.
        destroyed = true;
        if (viewPager != null) {
            // Detaching the adapter lets the pager drop its pages before the adapter's list is
            // cleared below.
            viewPager.setAdapter(null);
            viewPager.removeOnPageChangeListener(null);
        }
        if (pagerAdapter != null) {
            // After clear, getCount returns 0 and destroyItem and instantiateItem do nothing.
            pagerAdapter.clear();
            pagerAdapter = null;
        }
        super.onDestroy();
    }

    /**
     * Serves a fixed list of prebuilt PreviewViews. The object for each page is the view itself,
     * which is why isViewFromObject compares identity.
     */
    private class PreviewPagerAdapter extends PagerAdapter {
        private ArrayList<PreviewView> pages;

        public PreviewPagerAdapter(ArrayList<PreviewView> pages) {
            this.pages = pages;
        }

        public void clear() {
            if (pages != null) {
                pages.clear();
                pages = null;
            }
        }

        @Override
        public int getCount() {
            if (pages != null) {
                return pages.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(android.view.View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The size check skips removal for positions the list no longer holds, for example
            // after clear.
            if (pages != null && pages.size() > position) {
                container.removeView((android.view.View) pages.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // This checks only that the list is non-empty; the pager asks for positions below
            // getCount, so position stays in range.
            if (pages != null && pages.size() > 0) {
                container.addView((android.view.View) pages.get(position));
                return pages.get(position);
            }
            return null;
        }
    }

    /**
     * Registered in buildLayout; every callback is empty, so page changes trigger nothing here.
     */
    private class NoOpPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
