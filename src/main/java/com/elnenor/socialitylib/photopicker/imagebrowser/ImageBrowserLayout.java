/*
 * A full-screen pager for browsing local media and picking items into a selection list that is
 * shared with the caller. setData must run before any page change or click, because onPageChanged,
 * findSelection and onClick all read mediaList and selectedMedia, which only setData assigns.
 * NetPhotoAdapter drives paging: each bound page gets itemClickListener, and each selected page
 * goes through onPageChanged, which refreshes the title, the pick badge and a warning banner
 * according to what is already selected. onClick adds or removes the current item in place, and
 * the send and next buttons hand the list and the original flag to the hosting
 * PhotoPickeBrowserActivity. Tapping an image page hides or shows the top and bottom bars, and
 * tapping a video page opens a player.
 */
package com.elnenor.socialitylib.photopicker.imagebrowser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.R;
import app.dialog.DialogUtils;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;
import app.media.util.VideoCompressor;
import app.stat.StatHelper;

import cn.garmevio.albumlibs.model.Media;
import cn.garmevio.photoview.AbsPhotoAdapter;
import cn.garmevio.photoview.AbsPhotoPage;
import cn.garmevio.photoview.PhotosViewPager;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.socialitylib.photopicker.SelectionInfo;
import com.elnenor.socialitylib.photopicker.SelectMode;
import com.elnenor.socialitylib.ui.widget.ContinueView;
import com.elnenor.view.IconWord;
import com.elnenor.socialitylib.ui.widget.videoplay.VideoPlayInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowserLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * The caller's list, changed in place; an item's position in it plus one is the number shown
     * on the pick badge.
     */
    public ArrayList<Media> selectedMedia;
    ArrayList<Media> mediaList;
    private TextView background;

    /**
     * Toggled by originalRow, set by setData and passed to finishWithResult together with the
     * selection.
     */
    public boolean original = false;
    boolean pending = false;
    /**
     * Index of the page on screen, set only by onPageChanged and read by both click handlers.
     */
    int currentIndex = 0;
    /**
     * True while the warning banner is shown, so showWarning does not replay its slide-in on every
     * page change.
     */
    boolean hintShown = false;

    private TextView titleText;
    ImageView backButton;
    ContinueView selectButton;
    TextView nextButton;

    RelativeLayout topBar;
    RelativeLayout bottomBar;
    LinearLayout originalRow;
    ImageView originalIcon;
    TextView originalLabel;
    TextView sendButton;
    TextView selectedHint;
    TextView warningView;

    private PhotosViewPager viewPager;
    private final NetPhotoAdapter adapter;
    private AbsPhotoPage currentPage; // 当前初始化的page
    private int totalCount = 0; // 总数
    private boolean enabled = true;
    /**
     * Flipped at the start of hideBars and showBars, so a second tap during an animation already
     * reverses it.
     */
    private boolean barsHidden = false;

    /**
     * Acts on currentIndex rather than on the tapped page. For a video, the file is probed for
     * width, height and rotation before the player is opened, and nothing happens if the probe
     * returns null. For an image, the tap toggles the bars.
     */
    protected View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaList.get(currentIndex).isVideo()) {
                AVInfo avInfo = VideoCompressor.probeInfo(mediaList.get(currentIndex).path, false);
                if (avInfo != null) {
                    VideoPlayInfo videoInfo = new VideoPlayInfo();
                    videoInfo.mVideoPath = mediaList.get(currentIndex).path;
                    videoInfo.mFirstFramePath = null;
                    videoInfo.mVideoWidth = avInfo.width;
                    videoInfo.mVideoHeight = avInfo.height;
                    videoInfo.mVideoRotation = avInfo.videoRotation;
                    ViewUtils.openVideoPlayer(getContext(), videoInfo);
                }
            } else {
                if (!barsHidden)
                    hideBars();
                else
                    showBars();
            }
        }
    };

    /**
     * Builds the whole view tree in code, and the order of addView calls sets drawing order:
     * background, pager, top bar, bottom bar, then the warning banner on top. The heights 86, 100
     * and 88 are reused as slide distances in hideBars, showBars and showWarning, so they must
     * change together.
     */
    public ImageBrowserLayout(@NonNull Context context) {
        super(context);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        background = new TextView(context);
        background.setBackgroundColor(0xFFFFFFFF);
        addView(background, params);

        viewPager = new PhotosViewPager(getContext());
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewPager, params);
        // Pages are sized to the full screen by default; the adapter is built before its listener
        // and before the pager is given it.
        adapter = new NetPhotoAdapter(viewPager, DisplayUtils.screenWidth, DisplayUtils.screenHeight);
        adapter.setOnPageChangeListener(new NetPhotoAdapter.PageListener() {
            @Override
            public void onPageBound(AbsPhotoPage data, Object res, int index) {
                // The assignment runs even when the bound page is null; only a non-null page gets
                // the click listener.
                if ((currentPage = data) != null) {
                    currentPage.setOnClickListener(itemClickListener);
                }
            }

            @Override
            public void onPageScrolled(Object res, int index) {
            }

            @Override
            public void onPageSelected(Object res, int index) {
                onPageChanged(index);
            }
        });
        viewPager.setAdapter(adapter);
        topBar = new RelativeLayout(context);
        // The id lets warningView be placed BELOW the top bar further down.
        topBar.setId(R.id.imagebrower_top_bar);
        topBar.setBackgroundColor(0xF0FFFFFF);
        topBar.setClickable(true);
        // This height of 86 is also the distance the top bar slides in hideBars and showBars.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(86));
        addView(topBar, params);
        {
            backButton = new ImageView(context);
            backButton.setImageResource(R.drawable.ic_back);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            backButton.setOnClickListener(this);
            backButton.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
            topBar.addView(backButton, params);
            topBar.addView(IconWord.on(backButton, R.string.back));


            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            titleText = new TextView(context);
            titleText.setText("");
            titleText.setTextColor(Color.BLACK);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            topBar.addView(titleText, params);

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = ViewUtils.scaleToScreenWidth(32);
            selectButton = new ContinueView(context);
            selectButton.setBackground(R.drawable.select_bg);
            selectButton.setTextStyle(Color.WHITE, 15);
            selectButton.getTextView().setHint(R.string.pick); // its word on its ring while the photo is not picked
            selectButton.getTextView().setHintTextColor(Color.WHITE);
            selectButton.setOnClickListener(this);
            selectButton.setOnTouchListener(ViewUtils.getPressTouchListener());
            topBar.addView(selectButton, params);

        }

        bottomBar = new RelativeLayout(context);
        bottomBar.setBackgroundColor(0xF0FFFFFF);
        bottomBar.setClickable(true);
        // This height of 100 is also the distance the bottom bar slides.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(100));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(bottomBar, params);
        {
            // originalRow and selectedHint both sit at the left of the bottom bar, and sendButton
            // and nextButton both at the right; setMode shows only one of each pair.
            originalRow = new LinearLayout(context);
            originalRow.setGravity(Gravity.CENTER_VERTICAL);
            originalRow.setOrientation(LinearLayout.HORIZONTAL);
            originalRow.setOnClickListener(this);
            originalRow.setOnTouchListener(ViewUtils.createAlphaPressListener(0.9f));
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            bottomBar.addView(originalRow, params);

            originalIcon = new ImageView(context);
            originalIcon.setImageResource(R.drawable.ic_unchecked);
            originalIcon.setPadding(ViewUtils.scaleToScreenWidth(32), ViewUtils.scaleToScreenWidth(16), ViewUtils.scaleToScreenWidth(16), ViewUtils.scaleToScreenWidth(16));
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            originalRow.addView(originalIcon, linearParams);

            originalLabel = new TextView(context);
            originalLabel.setText("查看一次后销毁");
            originalLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            originalLabel.setTextColor(Color.BLACK);
            linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            originalRow.addView(originalLabel, linearParams);
        }
        {
            sendButton = new TextView(context);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = ViewUtils.scaleToScreenWidth(32);
            sendButton.setBackgroundResource(R.drawable.send_button_bg);
            sendButton.setGravity(Gravity.CENTER);
            sendButton.setText("发送");
            sendButton.setTextColor(Color.WHITE);
            sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            sendButton.getPaint().setFakeBoldText(true);
            sendButton.setOnClickListener(this);
            sendButton.setOnTouchListener(ViewUtils.getPressTouchListener());
            sendButton.setPadding(ViewUtils.scaleToScreenWidth(28), ViewUtils.scaleToScreenWidth(12), ViewUtils.scaleToScreenWidth(28), ViewUtils.scaleToScreenWidth(12));
            bottomBar.addView(sendButton, params);
        }
        {
            selectedHint = new TextView(context);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = ViewUtils.scaleToScreenWidth(32);
            selectedHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            selectedHint.setTextColor(0xFF999999);
            bottomBar.addView(selectedHint, params);
        }
        {
            nextButton = new TextView(context);
            params = new LayoutParams(ViewUtils.scaleToScreenWidth(112), ViewUtils.scaleToScreenWidth(56));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = ViewUtils.scaleToScreenWidth(24);
            nextButton.setBackgroundResource(R.drawable.next_button_bg);
            nextButton.setGravity(Gravity.CENTER);
            nextButton.setText("下一步");
            nextButton.setTextColor(Color.WHITE);
            nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            nextButton.getPaint().setFakeBoldText(true);
            nextButton.setOnClickListener(this);
            nextButton.setOnTouchListener(ViewUtils.getPressTouchListener());
            this.bottomBar.addView(nextButton, params);
        }
        // The banner is as tall as the 88 offset its slide-in starts from in showWarning, so it
        // appears to come out from under the top bar.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(88));
        params.addRule(RelativeLayout.BELOW, R.id.imagebrower_top_bar);
        warningView = new TextView(context);
        warningView.setBackgroundColor(0xF0FFFFFF);
        warningView.setGravity(Gravity.CENTER_VERTICAL);
        warningView.setTextColor(Color.BLACK);
        warningView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        warningView.setPadding(ViewUtils.scaleToScreenWidth(26), 0, 0, 0);
        warningView.setText("选择照片时不能选择视频");
        // Hidden until onPageChanged calls showWarning.
        warningView.setVisibility(INVISIBLE);
        addView(warningView, params);
    }

    /**
     * Returns a one-based index, which onClick turns back into a list position by subtracting one.
     * Matching tries contains and indexOf first, then the file path. For example, with selected
     * [A, B] and an item that is a different object holding B's path, the result is selected with
     * index 2.
     */
    private SelectionInfo findSelection(Media item) {
        SelectionInfo selection = new SelectionInfo();
        if (selectedMedia.contains(item)) {
            selection.selected = true;
            selection.index = selectedMedia.indexOf(item) + 1;
        } else {
            // fall back to matching by file path
            for (int i = 0; i < selectedMedia.size(); i++) {
                if (item.path.equals(selectedMedia.get(i).path)) {
                    selection.selected = true;
                    selection.index = i + 1;
                    break;
                }
            }
        }
        return selection;
    }

    /**
     * More than one selected item always counts as IMAGES, whatever the items are. A single item
     * decides by its own type, and an empty list gives EMPTY; MIXED is never returned here.
     */
    private int selectMode() {
        if (selectedMedia.size() > 1)
            return SelectMode.IMAGES;
        else if (selectedMedia.size() == 1) {
            if (selectedMedia.get(0).isVideo()) {
                return SelectMode.VIDEO;
            } else {
                return SelectMode.IMAGES;
            }
        }
        return SelectMode.EMPTY;
    }

    /**
     * Slides the banner down from 88 above its resting place to 0 over 200 ms. Callers set the
     * text before calling, so when the banner is already up the text still changes but the slide
     * is not repeated.
     */
    private void showWarning() {
        if (hintShown)
            return;
        hintShown = true;
        TranslateAnimation animation = new TranslateAnimation(0, 0, -ViewUtils.scaleToScreenWidth(88), 0);
        animation.setDuration(200);
        animation.setFillAfter(false);
        warningView.setAnimation(animation);
        warningView.setVisibility(VISIBLE);
    }

    private boolean fromPublish = false;

    public boolean isFromPublish() {
        return fromPublish;
    }

    public void setFromPublish(boolean fromPublish) {
        this.fromPublish = fromPublish;
    }

    /**
     * Mode 0 shows the original toggle and the send button; mode 2 shows the selection hint and
     * the next button. Any other value leaves visibility as it was.
     */
    public void setMode(int mode) {
        if (mode == 0) {
            originalRow.setVisibility(VISIBLE);
            sendButton.setVisibility(VISIBLE);
            selectedHint.setVisibility(GONE);
            nextButton.setVisibility(GONE);
        } else if (mode == 2) {
            originalRow.setVisibility(GONE);
            sendButton.setVisibility(GONE);
            nextButton.setVisibility(VISIBLE);
            selectedHint.setVisibility(VISIBLE);
        }
    }

    /**
     * Both bars slide off-screen by their own heights. Because fill-after is off, they would snap
     * back once the animation ends, so the listener on the top bar's animation sets both bars to
     * GONE at that point.
     */
    private void hideBars() {
        TranslateAnimation animation1 = new TranslateAnimation(0, 0, 0, -ViewUtils.scaleToScreenWidth(86));
        animation1.setDuration(200);
        animation1.setFillAfter(false);
        topBar.startAnimation(animation1);
        TranslateAnimation animation2 = new TranslateAnimation(0, 0, 0, ViewUtils.scaleToScreenWidth(100));
        animation2.setDuration(200);
        animation2.setFillAfter(false);
        bottomBar.startAnimation(animation2);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topBar.setVisibility(GONE);
                bottomBar.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        barsHidden = true;
    }

    /**
     * Bars are made VISIBLE at once and animate in from their off-screen offsets to 0.
     */
    private void showBars() {
        TranslateAnimation animation1 = new TranslateAnimation(0, 0, -ViewUtils.scaleToScreenWidth(86), 0);
        animation1.setDuration(200);
        animation1.setFillAfter(false);
        topBar.startAnimation(animation1);
        topBar.setVisibility(VISIBLE);
        TranslateAnimation animation2 = new TranslateAnimation(0, 0, ViewUtils.scaleToScreenWidth(100), 0);
        animation2.setDuration(200);
        animation2.setFillAfter(false);
        bottomBar.startAnimation(animation2);
        bottomBar.setVisibility(VISIBLE);
        barsHidden = false;
    }

    /**
     * Ignores positions past the list. The title is one-based, so position 0 of 12 items shows
     * "1/12".
     */
    private void onPageChanged(int position) {
        if (mediaList.size() <= position) return;
        this.currentIndex = position;
        this.titleText.setText((position + 1) + "/" + totalCount);

        // A selected image shows its selection number on the numbered background, and a selected
        // video shows a check mark. An unselected item clears both, with setImage(0) falling back
        // to the hint ring set up in the constructor.
        SelectionInfo selection = findSelection(mediaList.get(position));
        if (selection.selected) {
            if (mediaList.get(position).isImage()) {
                selectButton.setText("" + selection.index);
                selectButton.setImage(R.drawable.select_number_bg);
            } else {
                selectButton.setText("");
                selectButton.setImage(R.drawable.ic_checked);
            }
        } else {
            selectButton.setText("");
            selectButton.setImage(0);
        }

        // The pick button is hidden, with a warning, when: a video is shown while images are
        // selected; an image is shown while a video is selected; or a second video is shown while
        // another video is selected. Otherwise the banner is cleared and hintShown is reset, so
        // the next warning slides in again.
        int selectmode = selectMode();
        if (selectmode == SelectMode.IMAGES && mediaList.get(position).isVideo()) {
            selectButton.setVisibility(INVISIBLE);
            warningView.setText("选择照片时不能选择视频");
            showWarning();
        } else if (selectmode == SelectMode.VIDEO && mediaList.get(position).isImage()) {
            selectButton.setVisibility(INVISIBLE);
            warningView.setText("选择视频时不能选择图片");
            showWarning();
        } else if (selectmode == SelectMode.VIDEO && !selection.selected) {
            selectButton.setVisibility(INVISIBLE);
            warningView.setText("只能选择一个视频");
            showWarning();
        } else {
            hintShown = false;
            warningView.setVisibility(INVISIBLE);
            selectButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Setting original to true checks the icon, but false does not uncheck it, so the icon keeps
     * whatever state it already has.
     */
    public void setData(ArrayList<Media> mediaList, ArrayList<Media> selectedMedia, int initIndex, boolean original) {
        this.original = original;
        if (original) {
            originalIcon.setImageResource(R.drawable.ic_checked);
        }
        this.totalCount = mediaList.size();
        // The adapter is typed on Object because it also takes a Bitmap (see setBitmap), so the
        // media are copied into an Object list.
        List<Object> resList = new ArrayList<>();
        for (int i = 0; i < mediaList.size(); i++) {
            resList.add(mediaList.get(i));
        }
        // Both lists are stored before the adapter and pager are updated, so any onPageChanged
        // call triggered from there can already read them.
        this.mediaList = mediaList;
        this.selectedMedia = selectedMedia;

        adapter.setDataList(resList);
        viewPager.setCurrentItem(initIndex);
        // Called directly so the title and badge for the first page are set without relying on a
        // selection callback from the pager.
        onPageChanged(initIndex);

        // Counts are only written when something is selected; otherwise the button and hint keep
        // their built-in text.
        if (selectedMedia.size() > 0) {
            if (selectedMedia.size() == 1 && selectedMedia.get(0).isVideo()) {
                sendButton.setText("发送");
                selectedHint.setText("已选1个视频");
            } else {
                sendButton.setText("发送(" + selectedMedia.size() + ")");
                selectedHint.setText("已选" + selectedMedia.size() + "张图片");
            }
        }
    }

    /**
     * The pick branch first checks that the file still exists. Videos must last between 2,000 and
     * 1,800,000, that is 2 s to 30 min in milliseconds going by the messages. It then removes or
     * adds the item, with at most 9 items; other pages' badge numbers are recomputed only when
     * onPageChanged runs for them.
     */
    @Override
    public void onClick(View view) {
        if (view == this.selectButton) {
            Media media = mediaList.get(currentIndex);
            boolean exist = new File(media.path).exists();
            if (!exist) {
                ToastUtils.showToast(getContext(), "该" + (media.isImage() ? "图片" : "视频") + "资源已经被删除", Toast.LENGTH_SHORT);
                return;
            }
            if (media.isVideo()) {
                AVInfo avInfo = new AVInfo();
                AVUtils.avInfo(media.path, avInfo, false);
                if (avInfo.duration < 2 * 1000) {
                    ToastUtils.showToast(getContext(), "不能选择小于2s的视频哦", Toast.LENGTH_SHORT);
                    return;
                }
                if (avInfo.duration > 30 * 60 * 1000) {
                    ToastUtils.showToast(getContext(), "不能选择超过30分钟的视频哦", Toast.LENGTH_SHORT);
                    return;
                }
            }
            SelectionInfo selection = findSelection(media);
            if (selection.selected) {
                this.selectedMedia.remove(selection.index - 1);
                this.selectButton.setText("");
                this.selectButton.setImage(0);
            } else {
                if (this.selectedMedia.size() >= 9) {
                    DialogUtils.showSingleLineTipsDialog(getContext(), view);
                    return;
                }
                this.selectedMedia.add(media);
                if (media.isImage()) {
                    this.selectButton.setText("" + this.selectedMedia.size());
                    this.selectButton.setImage(R.drawable.select_number_bg);
                } else {
                    this.selectButton.setText("");
                    this.selectButton.setImage(R.drawable.ic_checked);
                }
            }
            // A single video gets the plain send label, and every other selection shows its count;
            // three images give "发送(3)".
            if (selectedMedia.size() > 0) {
                if (selectedMedia.size() == 1 && selectedMedia.get(0).isVideo()) {
                    sendButton.setText("发送");
                    selectedHint.setText("已选1个视频");
                } else {
                    sendButton.setText("发送(" + selectedMedia.size() + ")");
                    selectedHint.setText("已选" + selectedMedia.size() + "张图片");
                }
            } else {
                sendButton.setText("发送");
                selectedHint.setText("");
            }
        } else if (view == this.sendButton || view == this.nextButton) {
            // With nothing selected, the current item goes through the same checks and is added,
            // so sending from the browser still returns the item on screen.
            if (this.selectedMedia.size() <= 0) {
                Media media = mediaList.get(currentIndex);
                boolean exist = new File(media.path).exists();
                if (!exist) {
                    ToastUtils.showToast(getContext(), "该" + (media.isImage() ? "图片" : "视频") + "资源已经被删除", Toast.LENGTH_SHORT);
                    return;
                }
                if (media.isVideo()) {
                    AVInfo avInfo = new AVInfo();
                    AVUtils.avInfo(media.path, avInfo, false);
                    if (avInfo.duration < 2 * 1000) {
                        ToastUtils.showToast(getContext(), "不能选择小于2s的视频哦", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (avInfo.duration > 30 * 60 * 1000) {
                        ToastUtils.showToast(getContext(), "不能选择超过30分钟的视频哦", Toast.LENGTH_SHORT);
                        return;
                    }
                }
                this.selectedMedia.add(media);
            }
            // Requires the host Context to be a PhotoPickeBrowserActivity, since it is cast to
            // that type to deliver the result.
            if (fromPublish) {
                StatHelper.onEventRes(getContext(), R.string.stat_publish_send);
            }
            ((PhotoPickeBrowserActivity) getContext()).finishWithResult(this.selectedMedia, this.original);
        } else if (view == this.originalRow) {
            this.original = !this.original;
            if (this.original) {
                originalIcon.setImageResource(R.drawable.ic_checked);
            } else {
                originalIcon.setImageResource(R.drawable.ic_unchecked);
            }
        } else if (view == this.backButton) {
            ((Activity) this.getContext()).onBackPressed();
        }
    }

    /**
     * Recolours the white view that lies behind the pager.
     */
    public void setBgColor(int color) {
        background.setBackgroundColor(color);
    }

    /**
     * Shows a single bitmap page. onPageChanged still reads mediaList, so the title and badge
     * reflect mediaList's first entry, if there is one, and not the bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        List<Object> resList = new ArrayList<>();
        resList.add(bitmap);
        adapter.setDataList(resList);
        viewPager.setCurrentItem(0);
        onPageChanged(0);
    }

    /**
     * Forwarded to the adapter, which also updates pages that already exist.
     */
    public void setCanSaveImg(boolean can) {
        adapter.setCanSaveImage(can);
    }
}
