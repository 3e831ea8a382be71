/*
 * Builds a music player panel entirely in code, with no XML: the constructor calls initViews,
 * which stacks a vertical root of three sections (a 160 dp top row, a wave-cut area and a footer)
 * and fills each one through the other init methods. Every child is kept in a protected field, and
 * most get a fixed id from ViewIds, so subclasses and RelativeLayout rules can reach them. The top
 * row layers a full-size MusicRectProgress under the cover, the title block and three right-hand
 * overlays of the same size. The timer frame, prompt, finish, wave area and footer all start GONE,
 * and callers decide when to show them.
 */
package com.elnenor.beautymusiclibs.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymusiclibs.bean.WaveStyle;
import com.elnenor.beautymusiclibs.ColorIds;
import com.elnenor.beautymusiclibs.DrawableIds;
import com.elnenor.beautymusiclibs.ViewIds;
import com.elnenor.beautymusiclibs.StringIds;
import com.elnenor.utils.DimenUtils;

/**
 * 音频播放布局
 */
public class ContentView extends RelativeLayout {
    /**
     * Added first to the top row with MATCH_PARENT size, so it fills the whole row and draws
     * beneath every child added after it.
     */
    protected MusicRectProgress musicProgress;
    // 音频封面
    protected FrameLayout coverFrame;
    protected ImageView coverBackground;
    protected ImageView coverImage;
    // 音频名称
    protected LinearLayout titleContainer;
    protected TextView songNameView;
    protected LinearLayout tagContainer;
    protected RelativeLayout topContainer;
    protected FrameLayout timerFrame;
    protected RoundRectProgress roundProgress;
    protected TextView timerView;
    protected TextView promptView;
    protected TextView finishView;
    // 音频剪切部分
    protected RelativeLayout waveContainer;
    protected MusicCutScrollView cutScrollView;
    protected LinearLayout waveContent;
    protected View leftSpacer;
    protected MusicWaveView waveView;
    protected View rightSpacer;
    protected ImageView playIcon;
    protected TextView startTimeView;
    protected TextView endTimeView;
    // 版权底部信息
    protected LinearLayout footerContainer;
    protected TextView copyrightView;
    protected TextView urlView;

    /**
     * Shared press feedback: shrinks a view to 85% on ACTION_DOWN and restores full size on
     * ACTION_UP or ACTION_CANCEL. It always returns false, so the event still reaches the view's
     * own click handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener touchScaleListener = (v, event) -> {
        if (v == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only clickable views shrink. A plain TextView such as timerView becomes
                // clickable once a click listener is set on it, so it gets no feedback before
                // then.
                if (v.isClickable()) {
                    v.setScaleX(0.85f);
                    v.setScaleY(0.85f);
                }
                break;
            // Restoring does not check clickability, so a view that stopped being clickable during
            // a press still returns to scale 1.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setScaleX(1);
                v.setScaleY(1);
                break;
        }
        return false;
    };

    public ContentView(Context context) {
        this(context, null);
    }

    /**
     * initViews runs inside the constructor, so a subclass override of any init method runs before
     * that subclass's own field initializers and constructor body.
     */
    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Fills the right-hand slot of topContainer with three overlays that share the same 118 x 66
     * dp size, right alignment, vertical centring and 30 dp right margin, so they occupy one spot.
     * All start hidden. If several are shown at once, the later-added prompt and finish views draw
     * over the timer frame. Requires topContainer to exist already, which initViews ensures.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initOverlayViews() {
        timerFrame = new FrameLayout(getContext());
        timerFrame.setId(ViewIds.timerFrame);
        timerFrame.setVisibility(GONE);
        LayoutParams timerFrameParams = new LayoutParams(DimenUtils.dp(118), DimenUtils.dp(66));
        timerFrameParams.addRule(ALIGN_PARENT_RIGHT);
        timerFrameParams.addRule(CENTER_VERTICAL);
        timerFrameParams.rightMargin = DimenUtils.dp(30);
        topContainer.addView(timerFrame, timerFrameParams);

        // Fills the timer frame and is added before timerView, so the timer text draws over it. It
        // stays GONE even when the frame is shown, until a caller reveals it.
        roundProgress = new RoundRectProgress(getContext());
        roundProgress.setId(ViewIds.roundProgress);
        roundProgress.setVisibility(GONE);
        FrameLayout.LayoutParams roundProgressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        timerFrame.addView(roundProgress, roundProgressParams);

        timerView = new TextView(getContext());
        timerView.setOnTouchListener(touchScaleListener);
        timerView.setGravity(Gravity.CENTER);
        timerView.setId(ViewIds.timerView);
        timerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        timerView.setTextColor(getResources().getColor(ColorIds.highlight));
        FrameLayout.LayoutParams timerViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        timerViewParams.gravity = Gravity.CENTER;
        timerFrame.addView(timerView, timerViewParams);

        promptView = new TextView(getContext());
        promptView.setOnTouchListener(touchScaleListener);
        promptView.setBackgroundResource(DrawableIds.buttonBackground);
        promptView.setVisibility(GONE);
        promptView.setGravity(Gravity.CENTER);
        promptView.setText(StringIds.prompt);
        promptView.setId(ViewIds.promptView);
        promptView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        promptView.setTextColor(Color.WHITE);
        LayoutParams promptViewParams = new LayoutParams(DimenUtils.dp(118), DimenUtils.dp(66));
        promptViewParams.addRule(ALIGN_PARENT_RIGHT);
        promptViewParams.addRule(CENTER_VERTICAL);
        promptViewParams.rightMargin = DimenUtils.dp(30);
        topContainer.addView(promptView, promptViewParams);

        finishView = new TextView(getContext());
        finishView.setOnTouchListener(touchScaleListener);
        finishView.setBackgroundResource(DrawableIds.buttonBackground);
        finishView.setGravity(Gravity.CENTER);
        finishView.setVisibility(GONE);
        finishView.setText(StringIds.finish);
        finishView.setId(ViewIds.finishView);
        finishView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        finishView.setTextColor(Color.WHITE);
        LayoutParams finishViewParams = new LayoutParams(DimenUtils.dp(118), DimenUtils.dp(66));
        finishViewParams.addRule(CENTER_VERTICAL);
        finishViewParams.addRule(ALIGN_PARENT_RIGHT);
        finishViewParams.rightMargin = DimenUtils.dp(30);
        topContainer.addView(finishView, finishViewParams);
    }

    /**
     * Places a 112 dp square cover 28 dp from the left edge of the top row, vertically centred.
     * Background, image and a centred label sit in one FrameLayout, so all three share the same
     * bounds. The frame's id ViewIds.coverFrame is the anchor for the title block's RIGHT_OF rule.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initCoverViews() {
        coverFrame = new FrameLayout(getContext());
        coverFrame.setId(ViewIds.coverFrame);
        LayoutParams coverFrameParams = new LayoutParams(DimenUtils.dp(112), DimenUtils.dp(112));
        coverFrameParams.leftMargin = DimenUtils.dp(28);
        coverFrameParams.addRule(CENTER_VERTICAL);
        topContainer.addView(coverFrame, coverFrameParams);

        coverBackground = new ImageView(getContext());
        coverBackground.setId(ViewIds.coverBackground);
        coverBackground.setBackgroundResource(DrawableIds.coverBackground);
        FrameLayout.LayoutParams coverBackgroundParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        coverFrame.addView(coverBackground, coverBackgroundParams);

        // Added after the background so it draws on top. Only the image, not the background,
        // scales on press, once the image is clickable.
        coverImage = new ImageView(getContext());
        coverImage.setId(ViewIds.coverImage);
        coverImage.setOnTouchListener(touchScaleListener);
        coverImage.setImageResource(DrawableIds.coverImage);
        FrameLayout.LayoutParams coverImageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        coverFrame.addView(coverImage, coverImageParams);
        com.elnenor.view.IconWord coverWord = com.elnenor.view.IconWord.of(coverImage, com.elnenor.camera21.R.string.play); // 播放 on the cover: a tap goes on to the row, as one on the cover does
        coverWord.setTextColor(0xff333333);
        coverWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        coverWord.setGravity(Gravity.CENTER);
        coverWord.setClickable(false);
        coverFrame.addView(coverWord, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @SuppressLint("SetTextI18n")
    public void initFooterViews() {
        copyrightView = new TextView(getContext());
        copyrightView.setText(StringIds.copyright);
        copyrightView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        copyrightView.setTextColor(getResources().getColor(ColorIds.footerText));
        LinearLayout.LayoutParams copyrightViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        copyrightViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        footerContainer.addView(copyrightView, copyrightViewParams);

        urlView = new TextView(getContext());
        urlView.setText("http://www.musicstore.example/music/");
        urlView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        urlView.setTextColor(getResources().getColor(ColorIds.footerText));
        LinearLayout.LayoutParams urlViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        urlViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        footerContainer.addView(urlView, urlViewParams);
    }

    /**
     * Builds a 392 dp wide vertical block to the right of the cover with a 16 dp gap. With the
     * cover's 28 dp margin and 112 dp width, the block starts 156 dp from the left edge of the top
     * row. It holds the song name above an empty horizontal tagContainer that callers fill.
     */
    @SuppressLint("SetTextI18n")
    public void initTitleViews() {
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutParams titleContainerParams = new LayoutParams(DimenUtils.dp(392), LayoutParams.WRAP_CONTENT);
        titleContainerParams.addRule(RelativeLayout.RIGHT_OF, ViewIds.coverFrame);
        titleContainerParams.leftMargin = DimenUtils.dp(16);
        titleContainerParams.addRule(CENTER_VERTICAL);
        topContainer.addView(titleContainer, titleContainerParams);

        songNameView = new TextView(getContext());
        // Marquee scrolling needs a single-line view that is selected. A repeat limit of -1 makes
        // it scroll without end, and setSelected(true) below starts it without the view needing
        // focus.
        songNameView.setSingleLine();
        songNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        songNameView.setSingleLine(true);
        songNameView.setMarqueeRepeatLimit(-1);
        songNameView.setText("歌名");
        songNameView.setSelected(true);
        songNameView.setId(ViewIds.songName);
        songNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        songNameView.setTextColor(getResources().getColor(ColorIds.songNameText));
        LinearLayout.LayoutParams songNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleContainer.addView(songNameView, songNameParams);

        tagContainer = new LinearLayout(getContext());
        tagContainer.setId(ViewIds.tagContainer);
        // Tags sit in one row under the song name.
        tagContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tagParams.topMargin = DimenUtils.dp(8);
        titleContainer.addView(tagContainer, tagParams);
    }

    /**
     * Fills waveContainer with a horizontally scrolling row (spacer, MusicWaveView, spacer), a
     * tinted play icon with its text label, and start and end time labels pinned to the bottom.
     * The heights and widths of the scroller and the icon come from the default WaveStyle, so
     * changing that style changes this layout. Must run after waveContainer exists.
     */
    @SuppressLint("SetTextI18n")
    public void initWaveViews() {
        WaveStyle style = WaveStyle.WaveStyleFactory.createDefault();
        cutScrollView = new MusicCutScrollView(getContext());
        cutScrollView.setId(ViewIds.cutScrollView);
        cutScrollView.setFillViewport(true);
        cutScrollView.setHorizontalScrollBarEnabled(false);
        // The scroller's height is the style's getPaddingTop() value, and it sits 8 dp below the
        // top of the container.
        LayoutParams cutScrollViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, style.getPaddingTop());
        cutScrollViewParams.topMargin = DimenUtils.dp(8);
        waveContainer.addView(cutScrollView, cutScrollViewParams);

        waveContent = new LinearLayout(getContext());
        waveContent.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams waveContentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        cutScrollView.addView(waveContent, waveContentParams);

        // Two 156 dp blank views flank the waveform inside the scrolling row, making the row 312
        // dp wider than MusicWaveView's own width.
        leftSpacer = new View(getContext());
        LinearLayout.LayoutParams leftSpacerParams = new LinearLayout.LayoutParams(DimenUtils.dp(156), LinearLayout.LayoutParams.MATCH_PARENT);
        waveContent.addView(leftSpacer, leftSpacerParams);

        waveView = new MusicWaveView(getContext());
        waveView.setId(ViewIds.waveView);
        LinearLayout.LayoutParams waveViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        waveContent.addView(waveView, waveViewParams);

        rightSpacer = new View(getContext());
        LinearLayout.LayoutParams rightSpacerParams = new LinearLayout.LayoutParams(DimenUtils.dp(156), LinearLayout.LayoutParams.MATCH_PARENT);
        waveContent.addView(rightSpacer, rightSpacerParams);

        playIcon = new ImageView(getContext());
        playIcon.setId(ViewIds.playIcon);
        playIcon.setImageResource(DrawableIds.playIcon);
        // SRC_IN keeps the drawable's shape but paints every visible pixel in the highlight
        // colour.
        playIcon.setColorFilter(getResources().getColor(ColorIds.highlight), PorterDuff.Mode.SRC_IN);
        // The icon is as wide as the style's view width and 84 dp tall, centred horizontally at
        // the top of the container.
        LayoutParams playIconParams = new LayoutParams(style.getViewWidth(), DimenUtils.dp(84));
        playIconParams.addRule(CENTER_HORIZONTAL);
        waveContainer.addView(playIcon, playIconParams);
        // The returned label is added straight to waveContainer without explicit layout params.
        TextView playWord = com.elnenor.view.IconWord.on(playIcon, com.elnenor.camera21.R.string.play);
        playWord.setTextColor(0xff333333);
        waveContainer.addView(playWord);

        startTimeView = new TextView(getContext());
        startTimeView.setText("0:00开始");
        startTimeView.setId(ViewIds.startTime);
        startTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        startTimeView.setTextColor(getResources().getColor(ColorIds.timeText));
        LayoutParams startTimeViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        startTimeViewParams.addRule(ALIGN_PARENT_BOTTOM);
        // 167 dp is 11 dp more than the 156 dp spacer width. The end label below mirrors this
        // margin from the right edge.
        startTimeViewParams.leftMargin = DimenUtils.dp(167);
        waveContainer.addView(startTimeView, startTimeViewParams);

        endTimeView = new TextView(getContext());
        endTimeView.setText("0:09结束");
        endTimeView.setId(ViewIds.endTime);
        endTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        endTimeView.setTextColor(getResources().getColor(ColorIds.timeText));
        LayoutParams endTimeViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        endTimeViewParams.addRule(ALIGN_PARENT_BOTTOM);
        endTimeViewParams.addRule(ALIGN_PARENT_RIGHT);
        endTimeViewParams.rightMargin = DimenUtils.dp(167);
        waveContainer.addView(endTimeView, endTimeViewParams);
    }

    /**
     * Must run before the other top-row init methods, so that this full-size view is the
     * bottom-most child of the row.
     */
    public void initProgressView() {
        musicProgress = new MusicRectProgress(getContext());
        musicProgress.setId(ViewIds.musicProgress);
        topContainer.addView(musicProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the three containers in the root's vertical order and calls each init method only
     * after the container it fills exists. Order inside the top row matters because children draw
     * in the order they were added.
     */
    @SuppressLint("SetTextI18n")
    public void initViews() {
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootLayout, rootLayoutParams);

        topContainer = new RelativeLayout(getContext());
        topContainer.setId(ViewIds.topContainer);
        // The top row has a fixed 160 dp height, and the cover, the title block and the overlays
        // centre themselves vertically within it.
        LinearLayout.LayoutParams topContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dp(160));
        rootLayout.addView(topContainer, topContainerParams);

        initProgressView();
        initCoverViews();
        initTitleViews();
        initOverlayViews();

        waveContainer = new RelativeLayout(getContext());
        // 122 dp tall with 31 dp beneath it, and starting GONE, so by default the root shows only
        // the top row.
        waveContainer.setVisibility(GONE);
        waveContainer.setId(ViewIds.waveContainer);
        LinearLayout.LayoutParams waveContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dp(122));
        waveContainerParams.bottomMargin = DimenUtils.dp(31);
        rootLayout.addView(waveContainer, waveContainerParams);

        initWaveViews();

        footerContainer = new LinearLayout(getContext());
        // Also hidden by default. Its 10 dp top and 40 dp bottom margins take space only once it
        // is shown, since GONE views take no room.
        footerContainer.setVisibility(GONE);
        footerContainer.setId(ViewIds.footerContainer);
        footerContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footerParams.bottomMargin = DimenUtils.dp(40);
        footerParams.topMargin = DimenUtils.dp(10);
        footerParams.gravity = Gravity.CENTER_HORIZONTAL;
        rootLayout.addView(footerContainer, footerParams);

        initFooterViews();
    }
}
