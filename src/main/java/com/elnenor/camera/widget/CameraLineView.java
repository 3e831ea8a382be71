/*
 * Builds a full-screen overlay where the user pages through line resources from LineInfoMgr2 in a
 * ViewPager, picks a theme in a horizontal RecyclerView, and sees one dot per line of the current
 * theme. Both pickers write the shared indices currentLinePos (index over all lines) and
 * currentThemePos, and onPageChanged keeps theme selection and dots in step as pages are swiped. A
 * tap on the pager flips it with a two-half 3D rotation that switches the current item's mode,
 * while a bottom bar offers a screen-record checkbox and a use button. Actions leave through the
 * CameraUICallback or as numbered messages posted to the Handler given at construction. A
 * first-run bubble swallows the first touch, and a tip animation runs until the first tap on the
 * pager.
 */
package com.elnenor.camera.widget;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.camera.CameraUICallback;
import com.elnenor.camera.adapter.CameraLineRecyclerViewAdapter;
import com.elnenor.camera.adapter.base.ItemClickListener;
import com.elnenor.camera.adapter.MyPagerAdapter;
import com.elnenor.camera.bean.LineInfoMgr2;
import com.elnenor.camera21.R;
import com.elnenor.edit.widget.portrait.FacesTipsView;
import com.elnenor.resource.TeachLineRes2;
import com.elnenor.resource.ResDbManager;
import com.elnenor.resource.ThemeRes2;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.PhotoUtils;
import com.elnenor.utils.ScreenUtils;
import com.elnenor.utils.ColorUtils2;
import com.elnenor.utils.Rotate3dAnimation;
import com.elnenor.utils.AnimaUtils;
import com.elnenor.config.IntroduceManager;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.record.ScreenRecordManager;
import com.elnenor.album.sites.AlbumSite;
import com.baidu.mobstat.StatService;

import java.util.HashMap;

public class CameraLineView extends RelativeLayout {
    /**
     * Shared by every tappable child; it must exist before initViews runs, because each child
     * registers it as its touch listener.
     */
    private OnAnimationClickListener clickListener;
    /**录屏强引导页面*/
    private RelativeLayout recordTriviaLayout;
    private LinearLayout useLineLayout;
    /**
     * Created by countDownToCamera; it calls toUseLine when 1500 ms have elapsed.
     */
    public CountDownTimer mCountDownTimer;
    /**录屏弱引导页面*/
    private boolean showRecordTriviaTips;
    private LinearLayout recordTriviaTipsLayout;
    /**
     * Mirrors the checkbox state through its change listener; the use button reads it to choose
     * between recording and using the line directly.
     */
    private boolean isRecordTriviaChecked;
    /**
     * Pivot of the flip animation, set to the pager's centre each time toggleOpen runs.
     */
    int animCenterX, animCenterY;
    /**
     * Flipped as soon as a flip starts rather than when it ends; onPageSelected resets it when the
     * user swipes to another page.
     */
    public boolean isOpen;
    private Rotate3dAnimation openAnim;
    private Rotate3dAnimation closeAnim;
    private int animDuration = 150;
    /**
     * Depth passed to each Rotate3dAnimation, scaled from a 400 px design height.
     */
    int animRadius = ScreenUtils.HeightPxxToPercent(400);
    private RelativeLayout rootLayout;
    private CheckBox recordTriviaCheckBox;
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    private ImageView backView, customTeachLineView;

    private RecyclerView themeRecycler;
    private CameraLineRecyclerViewAdapter themeAdapter;
    private LinearLayout pointContainer;
    private FacesTipsView facesTipsView;
    private boolean isTouchMoved;
    private float touchDownX, touchDownY, touchSlop;
    /**
     * Left-hand strip beside the pager; a gesture that starts here is consumed by this view and
     * never reaches the children.
     */
    private RectF touchArea;
    /**
     * Forced false below API level 21 by setIsCanRecordScreen, whatever the caller passes.
     */
    private boolean canRecordScreen;

    /**
     * currentLinePos indexes the flat list of all lines shown by the pager; currentThemePos
     * indexes the theme list and chooses which lines get dots.
     */
    private int currentThemePos = 0, currentLinePos = 0;



    private boolean isClickLocked = false;
    private CameraUICallback cameraUiCallback;

    private Handler handler;
    /**
     * The handler receives messages 20, 21 and 22 from startRecordScreen, notifyRecordScreenBack
     * and showRecordIntro; with a null handler, 20 and 21 are never sent and showRecordIntro opens
     * its own popup.
     */
    public CameraLineView(Context context, Handler handler) {
        super(context);
        MyBeautyStat.onPageStartByRes(R.string.拍照_构图线_主页面);
        this.handler = handler;
        initLayout();
        ShareData.InitData(getContext());
        // An empty click listener still makes the view clickable, so taps on blank areas are
        // consumed here and do not reach views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setCameraUICallback(CameraUICallback cameraUICallback){
        this.cameraUiCallback = cameraUICallback;
    }

    /**
     * Reloads the line data, rebuilds the pager pages, restarts the tip animation if it is still
     * wanted, and re-highlights the remembered theme; currentLinePos and the dots are left as they
     * were.
     */
    public void refreshData()
    {
               LineInfoMgr2.RefreshData(getContext());
               pagerAdapter.notifyDataSetChanged();
               starTipANM();
               if(themeAdapter != null){
                   themeAdapter.setSelectedPosition(currentThemePos);
               }
    }



    private void initLayout() {
        clickListener = new OnAnimationClickListener() {
            @Override
            public void onAnimationClick(View v) {
                // isClickLocked is checked first, so while it is true every button in the overlay
                // ignores taps.
                if (isClickLocked) return;
                switch (v.getId()) {
                    case R.id.iv_back:
                        StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.构线图_返回)), getResources().getResourceEntryName(R.integer.构线图_返回));
                        MyBeautyStat.onClickByRes(R.string.构图线_主页面_退出构图线页面);
                        v.clearAnimation();
                        if (cameraUiCallback != null) {
                            cameraUiCallback.closeTeachLine();
                        }
                        break;
                    case R.id.ll_use_line:
                        // Recording starts only if the box is ticked and recording is allowed;
                        // otherwise the same button simply applies the current line.
                        if(isRecordTriviaChecked && canRecordScreen){
                            MyBeautyStat.onClickByRes(R.string.构图线_主页面_选中录屏并拍摄);
                            startRecordScreen();
                        }else{
                            toUseLine();
                        }
                        break;
                    // Tapping anywhere on the record row toggles the checkbox;
                    // isRecordTriviaChecked is then updated by the checkbox's own listener, not
                    // here.
                    case R.id.rl_record_trivia:
                        if(!isRecordTriviaChecked){
                            recordTriviaCheckBox.setChecked(true);
                        }else{
                            recordTriviaCheckBox.setChecked(false);
                        }
                        break;

                    case R.id.iv_record_introduce:
                        showRecordIntro();
                        break;



                }
            }
        };

        initViews();
    }
    /**
     * Moves both pickers to the line with this id; an unknown id leaves everything unchanged.
     */
    public void changeSel(int lineID) {
        TeachLineRes2 lineRes = LineInfoMgr2.getLineRes(lineID);
        if (lineRes == null) {
            return;
        }
        // currentLinePos is set before setCurrentItem so that the resulting onPageChanged compares
        // the new index with itself instead of stepping currentThemePos by one.
        currentLinePos = LineInfoMgr2.mLineResPos;
        viewPager.setCurrentItem(currentLinePos,false);
        int pos = LineInfoMgr2.getThemePos(lineRes);
        currentThemePos = pos;
        themeAdapter.setSelectedPosition(currentThemePos);
        themeRecycler.scrollToPosition(pos);
        // Dots are rebuilt for the new theme with the line's position inside that theme
        // highlighted.
        updatePoints(LineInfoMgr2.getPosInTheme(pos,lineRes.m_id));
    }

    private void initViews() {
        // Inflated without attaching, then added below with explicit MATCH_PARENT params so the
        // layout fills this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_cameraline, this, false);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout = view.findViewById(R.id.rl_view_cameraline);
        // On notched screens the content is pushed down by the status-bar height so nothing sits
        // under the cutout.
        if (ShareData.m_HasNotch) {
            rootLayout.setPadding(0, ShareData.GetStatusBarHeight2((Activity) getContext()), 0, 0);
        }
        // Consumes taps on empty parts of the inflated layout, as the constructor does for the
        // view itself.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        addView(view, params);

        //初始化ViewPager
        initViewPager();

        backView = rootLayout.findViewById(R.id.iv_back);
        backView.setOnTouchListener(clickListener);

        customTeachLineView = (ImageView) rootLayout.findViewById(R.id.iv_customTeachLine);
        customTeachLineView.setOnTouchListener(clickListener);

        //初始化底部RecyclerView
        initThemeRecycler();

        //初始化底部小点
        initPoints();

        // tipAnmState and showRecordTriviaTips must be read before starTipANM, since both can stop
        // it from starting.
        tipAnmState = TagMgr.GetTagIntValue(getContext(), "camera_line_tip_anm", 0);
        showRecordTriviaTips = TagMgr.CheckTag(getContext(),"record_trivia_tips_first");
        starTipANM();

        // Built last, after initPoints and starTipANM, so the bottom bar and its bubble are added
        // above the inflated layout in drawing order.
        initRecordTrivia();

    }

    /**
     * Builds the bottom bar in code: a container pinned to the bottom, the record row on the left,
     * the use button filling the rest, and the first-run bubble above the record row.
     */
    private void initRecordTrivia(){
        LayoutParams fatherParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        fatherParams.addRule(ALIGN_PARENT_BOTTOM);
        RelativeLayout father = new RelativeLayout(getContext());
        addView(father,fatherParams);

        // All sizes go through ScreenUtils, so values such as 416 and 150 are design pixels scaled
        // to the screen.
        LayoutParams recordTriviaParams = new LayoutParams(ScreenUtils.WidthPxxToPercent(416),ScreenUtils.HeightPxxToPercent(150));
        recordTriviaParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        recordTriviaParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        recordTriviaParams.setMargins(0,0,ScreenUtils.WidthPxxToPercent(3),0);
        recordTriviaLayout = new RelativeLayout(getContext());
        // The ids set here are what the shared click listener switches on, and what RIGHT_OF and
        // ABOVE refer to.
        recordTriviaLayout.setId(R.id.rl_record_trivia);
        recordTriviaLayout.setBackgroundResource(R.color.bg_record_trivia);
        recordTriviaLayout.setOnTouchListener(clickListener);
        father.addView(recordTriviaLayout,recordTriviaParams);

        LayoutParams checkBoxParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        checkBoxParams.addRule(RelativeLayout.CENTER_VERTICAL);
        checkBoxParams.leftMargin = ScreenUtils.WidthPxxToPercent(60);
        checkBoxParams.rightMargin = ScreenUtils.WidthPxxToPercent(24);
        recordTriviaCheckBox = new CheckBox(getContext());
        recordTriviaCheckBox.setId(R.id.cb_record_trivia);
        recordTriviaCheckBox.setButtonDrawable(R.drawable.line_checkbox_selecter);
        recordTriviaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isRecordTriviaChecked = isChecked;
            }
        });
        recordTriviaLayout.addView(recordTriviaCheckBox,checkBoxParams);

        LayoutParams recordTriviaTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        recordTriviaTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        recordTriviaTextParams.addRule(RelativeLayout.RIGHT_OF,R.id.cb_record_trivia);
        TextView recordTriviaTextView = new TextView(getContext());
        recordTriviaTextView.setText(getContext().getString(R.string.recordingTrivia));
        recordTriviaTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        recordTriviaTextView.setTextColor(ColorUtils2.getColor(getContext(),R.color.white_100));
        recordTriviaTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        recordTriviaLayout.addView(recordTriviaTextView,recordTriviaTextParams);

        LayoutParams recordTriviaInfoParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        recordTriviaInfoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        recordTriviaInfoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        recordTriviaInfoParams.rightMargin = ScreenUtils.WidthPxxToPercent(30);
        recordTriviaInfoParams.topMargin = ScreenUtils.HeightPxxToPercent(2);
        ImageView recordTriviaInfoImageView = new ImageView(getContext());
        recordTriviaInfoImageView.setId(R.id.iv_record_introduce);
        recordTriviaInfoImageView.setImageResource(R.drawable.ic_line_wenhao);
        recordTriviaInfoImageView.setOnTouchListener(clickListener);
        recordTriviaLayout.addView(recordTriviaInfoImageView,recordTriviaInfoParams);

        LayoutParams useLineParams = new LayoutParams(LayoutParams.MATCH_PARENT,ScreenUtils.HeightPxxToPercent(150));
        useLineParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        useLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // RIGHT_OF the record row plus MATCH_PARENT width makes the button take all space left of
        // it; when the row is GONE the button spans the whole width.
        useLineParams.addRule(RelativeLayout.RIGHT_OF,R.id.rl_record_trivia);
        useLineLayout = new LinearLayout(getContext());
        useLineLayout.setId(R.id.ll_use_line);
        useLineLayout.setGravity(Gravity.CENTER);
        useLineLayout.setOrientation(LinearLayout.VERTICAL);
        useLineLayout.setBackgroundResource(R.drawable.dialog_confirm_btn_gradient);
        useLineLayout.setOnTouchListener(clickListener);
        father.addView(useLineLayout,useLineParams);

        LinearLayout.LayoutParams useLineTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        TextView useLineText = new TextView(getContext());
        useLineText.setText(getContext().getString(R.string.usetutorial));
        useLineText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        useLineText.setTextColor(ColorUtils2.getColor(getContext(),R.color.white_100));
        useLineText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        useLineLayout.addView(useLineText,useLineTextParams);


        LayoutParams tipsParams = new LayoutParams(ScreenUtils.WidthPxxToPercent(495),ScreenUtils.HeightPxxToPercent(300));
        tipsParams.addRule(RelativeLayout.ABOVE,R.id.rl_record_trivia);
        // Negative left and bottom margins let the bubble overlap the record row, so its tail
        // points at it.
        tipsParams.setMargins(-ScreenUtils.WidthPxxToPercent(4),0,0,-ScreenUtils.HeightPxxToPercent(41));
        recordTriviaTipsLayout = new LinearLayout(getContext());
        recordTriviaTipsLayout.setOrientation(LinearLayout.VERTICAL);
        recordTriviaTipsLayout.setBackgroundResource(R.drawable.ic_record_tips_bubble);
        recordTriviaTipsLayout.setPadding(0,ScreenUtils.HeightPxxToPercent(7),0,0);
        father.addView(recordTriviaTipsLayout,tipsParams);

        LinearLayout.LayoutParams firstRecordTriviaTipsParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,ScreenUtils.HeightPxxToPercent(128));
        TextView firstRecordTriviaTipsTextView = new TextView(getContext());
        firstRecordTriviaTipsTextView.setGravity(Gravity.CENTER);
        firstRecordTriviaTipsTextView.setText(getContext().getString(R.string.firstRecordTriviaTips));
        firstRecordTriviaTipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        firstRecordTriviaTipsTextView.setTextColor(ColorUtils2.getColor(getContext(),R.color.white_100));
        recordTriviaTipsLayout.addView(firstRecordTriviaTipsTextView,firstRecordTriviaTipsParams);

        // The bubble gets no listener; it is dismissed by the next touch anywhere, through
        // dispatchTouchEvent and checkRecordTriviaTips.
        if(showRecordTriviaTips){
            recordTriviaTipsLayout.setVisibility(VISIBLE);
        }else{
            recordTriviaTipsLayout.setVisibility(GONE);
        }
    }

    /**
     * Returns true only on the one touch that hides the bubble, so that touch is swallowed;
     * afterwards it returns false and touches pass on as usual.
     */
    private boolean checkRecordTriviaTips(){
        boolean isIntercepter = false;
        if(showRecordTriviaTips && recordTriviaTipsLayout.getVisibility() == VISIBLE){
            // The flag is cleared before starTipANM, because starTipANM returns early while it is
            // still true.
            showRecordTriviaTips = false;
            starTipANM();
            recordTriviaTipsLayout.setVisibility(GONE);
            // The tag is stored so the bubble stays hidden on later visits.
            TagMgr.SetTag(getContext(), "record_trivia_tips_first");
            isIntercepter = true;
        }
        return isIntercepter;
    }

    /**
     * Hides the record row, its bubble and the custom button when recording is not possible; when
     * allowed but ScreenRecordManager reports it disabled, only the row and bubble are hidden and
     * the custom button stays.
     */
    public void setIsCanRecordScreen(boolean canRecordScreen){
        if(Build.VERSION.SDK_INT < 21){
            this.canRecordScreen = false;
            recordTriviaLayout.setVisibility(GONE);
            recordTriviaTipsLayout.setVisibility(GONE);
            customTeachLineView.setVisibility(GONE);
            return;
        }

        this.canRecordScreen = canRecordScreen;
        if(!this.canRecordScreen){
            recordTriviaLayout.setVisibility(GONE);
            recordTriviaTipsLayout.setVisibility(GONE);
            customTeachLineView.setVisibility(GONE);
        }else{
            if(!ScreenRecordManager.isScreenRecordEnable()){
                recordTriviaLayout.setVisibility(GONE);
                recordTriviaTipsLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * 0 until the user first taps the pager, then 1, saved under "camera_line_tip_anm" so the tip
     * never comes back.
     */
    private int tipAnmState = 0;

    /**
     * The tips view is created lazily on the first call and added to the ll_fecesTips container;
     * later calls only show it and restart its animation.
     */
    public void starTipANM() {
        if (tipAnmState == 1) {
            return;
        }
        if (showRecordTriviaTips) {
            return;
        }
        if (facesTipsView == null) {
            LinearLayout llFeaceTips = (LinearLayout) rootLayout.findViewById(R.id.ll_fecesTips);
            facesTipsView = new FacesTipsView(getContext(), ScreenUtils.WidthPxxToPercent(60), ScreenUtils.WidthPxxToPercent(30));
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llFeaceTips.addView(facesTipsView, params);
        }
        facesTipsView.setVisibility(View.VISIBLE);
        facesTipsView.startAnimation();
    }

    public void closeTipANM() {
        if (facesTipsView != null) {
            facesTipsView.stopAnimation();
            facesTipsView.setVisibility(View.GONE);
        }
    }

    private void initViewPager(){
        viewPager = rootLayout.findViewById(R.id.m_viewPage);
        // The pager height is a fixed scaled 1334 px; touchArea below assumes its width is three
        // quarters of that height.
        viewPager.getLayoutParams().height = ScreenUtils.HeightPxxToPercent(1334);
        pagerAdapter = new MyPagerAdapter(getContext());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // touchSlop is the platform's minimum drag distance, used in dispatchTouchEvent to tell a
        // swipe from a tap.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The strip runs from x 0 to half the screen width left over beside the pager, between a
        // 132 px top offset and a 150 px bottom bar; for example, if the scaled height is 1600 on
        // a 1440 px wide screen, the pager is 1200 wide and the strip (1440-1200)/2 = 120 px wide.
        touchArea = new RectF(0f,ScreenUtils.HeightPxxToPercent(132),(ShareData.getScreenW() - (int)(ScreenUtils.HeightPxxToPercent(1334)*3/4f))*0.5f,ShareData.getScreenH() - ScreenUtils.HeightPxxToPercent(150));

    }
    /**
     * Set when a swipe leaves a flipped page, so the adapter is refreshed once scrolling has
     * settled rather than mid-swipe.
     */
    private boolean pendingPageChange = false;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // isOpen is reset here because the flipped page has been swiped away.
            if (isOpen){
                isOpen = false;
                pendingPageChange = true;
            }
            onPageChanged(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // notifyDataSetChanged waits for SCROLL_STATE_IDLE, so the pages are rebuilt only
            // after the swipe has stopped.
            if (state == ViewPager.SCROLL_STATE_IDLE && pendingPageChange) {
                pendingPageChange = false;
                pagerAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Watches every gesture before the children do: it dismisses the first-run bubble, turns a
     * drag from the side strip into message 21, and turns a short tap on the pager into a flip.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch that closes the bubble is consumed whole and does nothing else.
        if(checkRecordTriviaTips()){
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                isTouchMoved = false;
                // Starting inside touchArea marks the gesture as consumed, so the final return
                // keeps the whole gesture from reaching the children.
                if (touchArea.contains(touchDownX, touchDownY)) {
                    isTouchMoved = true;
                }

                // A down outside the pager zeroes the coordinates; a touchDownY of 0 later marks
                // the gesture as not a tap.
                if (!PhotoUtils.inRangeOfView2(viewPager, touchDownX, touchDownY)) {
                    touchDownX = 0;
                    touchDownY = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                float upX = ev.getX();
                float upY = ev.getY();
                float moveX = upX - touchDownX;
                float moveY = upY - touchDownY;
                // Both axes must pass the slop, so a purely horizontal or vertical drag from the
                // strip does not count.
                if (isTouchMoved && Math.abs(moveX) > touchSlop && Math.abs(moveY) > touchSlop) {
                    touchDownX = 0;
                    touchDownY = 0;
                    isTouchMoved = false;
                    notifyRecordScreenBack();
                    return true;
                }

                // A tap is a release within 20 px on both axes of a down that landed on the pager.
                if (Math.abs(touchDownX - ev.getX()) < 20 && Math.abs(touchDownY - ev.getY()) < 20 && touchDownY != 0) {
                    // The first such tap persists tipAnmState 1 and stops the tip animation for
                    // good.
                    if (tipAnmState != 1) {
                        tipAnmState = 1;
                        TagMgr.SetTagValue(getContext(), "camera_line_tip_anm", Integer.toString(tipAnmState));
                        TagMgr.getInstance().Save(getContext());
                        closeTipANM();
                    }
                    toggleOpen();
                }
                break;
        }
        // While isTouchMoved is true the event is reported as handled and the children never see
        // it.
        return isTouchMoved || super.dispatchTouchEvent(ev);
    }

    /**
     * RecyclerView
     */
    private void initThemeRecycler() {
        themeRecycler = rootLayout.findViewById(R.id.rcv_theme);
        themeRecycler.setOverScrollMode(OVER_SCROLL_NEVER);
        themeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        themeRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets a 60 px right gap; the first also gets a 30 px left gap and the
                // last only a 30 px right gap. A lone item is first, so it takes 30 left and 60
                // right.
                int childCount = parent.getAdapter().getItemCount();
                int right = ScreenUtils.WidthPxxToPercent(60);
                int left = 0;
                int childPosition = parent.getChildAdapterPosition(view);
                if(childPosition == 0){
                    //最左边一个左边留白30
                    left = ScreenUtils.WidthPxxToPercent(30);
                }else if(childPosition == childCount-1){
                    right = ScreenUtils.WidthPxxToPercent(30);
                }
                outRect.set(left, 0, right, 0);
            }
        });
        // A short change duration keeps the selection highlight from fading slowly when
        // setSelectedPosition is called.
        themeRecycler.getItemAnimator().setChangeDuration(120);
        themeAdapter = new CameraLineRecyclerViewAdapter(this.getContext());
        themeAdapter.setOnItemClickListener(mOnItemListener);
        themeRecycler.setAdapter(themeAdapter);
    }

    /**
     * A theme tap selects the theme, jumps the pager to that theme's first line and highlights the
     * first dot.
     */
    public ItemClickListener mOnItemListener = new ItemClickListener() {
        @Override
        public void onItemClick(View itemView, int pos) {
            currentThemePos = pos;
            themeAdapter.setSelectedPosition(currentThemePos);

            //点击ItemView更新ViewPager
            currentLinePos = LineInfoMgr2.getLineResPositionInALL(currentThemePos);
            themeRecycler.smoothScrollToPosition(pos);
            viewPager.setCurrentItem(currentLinePos);
            updatePoints(0);
            // Statistics are sent only for the four theme names listed; any other name sends
            // nothing.
            ThemeRes2 themeLineRes = LineInfoMgr2.getThemeLineResPosition(pos);
            if (themeLineRes != null && !TextUtils.isEmpty(themeLineRes.m_name)) {
                if (themeLineRes.m_name.equals("自拍")) {
                    MyBeautyStat.onClickByRes(R.string.构图线_主页面_自拍);
                } else if (themeLineRes.m_name.equals("情侣")) {
                    MyBeautyStat.onClickByRes(R.string.构图线_主页面_情侣);
                } else if (themeLineRes.m_name.equals("聚会")) {
                    MyBeautyStat.onClickByRes(R.string.构图线_主页面_聚会);
                } else if (themeLineRes.m_name.equals("摄影")) {
                    MyBeautyStat.onClickByRes(R.string.构图线_主页面_摄影);
                }
            }
        }

        @Override
        public void onItemLongClick(View itemView, int pos) {

        }
    };

    private void initPoints() {
        pointContainer = (LinearLayout) rootLayout.findViewById(R.id.ll_point);
        updatePoints(0);
    }

    /**
     * Rebuilds the dots from scratch, one square per line in currentThemePos, with only the one at
     * pos fully white; a pos outside the range leaves every dot dimmed.
     */
    private void updatePoints(int pos) {
        pointContainer.removeAllViews();
        ImageView imageView;
        for (int i = 0; i < LineInfoMgr2.getResSizeInTheme(currentThemePos); i++) {
            imageView = new ImageView(getContext());
            if (i == pos) {
                imageView.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                imageView.setBackgroundColor(getResources().getColor(R.color.white_30));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.WidthPxxToPercent(14), ScreenUtils.HeightPxxToPercent(14));
            if (i != 0) {
                params.leftMargin = ScreenUtils.WidthPxxToPercent(14);
            }
            pointContainer.addView(imageView, params);
        }
    }

    /**
     * Runs on every page selection and must finish by storing index, because the next call
     * measures movement from currentLinePos.
     */
    private void onPageChanged(int index) {

        if (LineInfoMgr2.isSameTheme(index,currentLinePos)) {
            int oldPos,newPos;
            // Dots are numbered within the theme, so the theme's first global index is subtracted;
            // theme 0 starts at 0 and needs no offset. For example, if a theme starts at 5, moving
            // from page 6 to 7 dims dot 1 and lights dot 2.
            if(currentThemePos == 0){
                oldPos = currentLinePos;
                newPos = index;
            }else{
                oldPos = currentLinePos - LineInfoMgr2.getLineResPositionInALL(currentThemePos);
                newPos = index - LineInfoMgr2.getLineResPositionInALL(currentThemePos);
            }

            // A null child is skipped, so an index with no dot changes nothing.
            if (pointContainer != null && pointContainer.getChildAt(oldPos) != null) {
                (pointContainer.getChildAt(oldPos)).setBackgroundColor(getResources().getColor(R.color.white_30));
            }
            if (pointContainer != null && pointContainer.getChildAt(newPos) != null) {
                (pointContainer.getChildAt(newPos)).setBackgroundColor(getResources().getColor(R.color.white));
            }
        } else {
            // Crossing into another theme moves the theme by one step: forward lights the first
            // dot of the next theme, backward lights the last dot of the previous one.
            if (index >= currentLinePos) {
                currentThemePos++;
                updatePoints(0);
            } else {
                currentThemePos--;
                updatePoints(LineInfoMgr2.getResSizeInTheme(currentThemePos)-1);
            }
            themeAdapter.setSelectedPosition(currentThemePos);
            themeRecycler.smoothScrollToPosition(currentThemePos);
        }

        currentLinePos = index;
    }

    /**
     * Starts the first half of a flip, open or close by isOpen; a tap during either first half is
     * ignored.
     */
    private void toggleOpen() {

        // The centre is taken from the current pager size; the two first-half animations keep the
        // centre they were created with, while each second half reads these fields afresh.
        animCenterX = viewPager.getWidth() / 2;
        animCenterY = viewPager.getHeight() / 2;

        if (openAnim == null) {
            initOpenAnim();
        }
        if (closeAnim == null) {
            initCloseAnim();
        }
        if (openAnim.hasStarted() && !openAnim.hasEnded()) {
            return;
        }
        if (closeAnim.hasStarted() && !closeAnim.hasEnded()) {
            return;
        }
        if (isOpen) {
            viewPager.startAnimation(closeAnim);
        } else {
            viewPager.startAnimation(openAnim);
        }
        // isOpen changes as soon as the flip starts, before the page mode switches in the
        // animation listener.
        isOpen = !isOpen;
    }


    private void initOpenAnim() {
        // First half of opening: turns 360 to 270 degrees, which brings the page edge-on; the
        // listener then swaps content and turns 90 to 0.
        openAnim = new Rotate3dAnimation(360, 270, animCenterX, animCenterY, animRadius, true);
        openAnim.setDuration(animDuration);
        openAnim.setFillAfter(true);
        openAnim.setInterpolator(new AccelerateInterpolator());
        openAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(90, 0, animCenterX, animCenterY, animRadius, false);
                rotateAnimation.setDuration(animDuration);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setInterpolator(new DecelerateInterpolator());
                // The current item's mode is set to 1 and the pages rebuilt while the page is
                // edge-on, so the content changes out of sight.
                if (pagerAdapter != null && pagerAdapter.mLineResList != null && pagerAdapter.mLineResList.size() > 0 && currentLinePos >= 0) {
                    pagerAdapter.mLineResList.get(currentLinePos).mode = 1;
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.startAnimation(rotateAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initCloseAnim() {
        // First half of closing: turns 0 to 90 degrees, then the listener resets mode to 0 and
        // turns 270 to 360.
        closeAnim = new Rotate3dAnimation(0, 90, animCenterX, animCenterY, animRadius, true);
        closeAnim.setDuration(animDuration);
        closeAnim.setFillAfter(true);
        closeAnim.setInterpolator(new AccelerateInterpolator());
        closeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(270, 360, animCenterX, animCenterY, animRadius, false);
                rotateAnimation.setDuration(animDuration);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setInterpolator(new DecelerateInterpolator());
                // Besides a non-empty list, this path also requires currentLinePos to be inside it
                // before calling get.
                if (pagerAdapter != null && pagerAdapter.mLineResList != null && pagerAdapter.mLineResList.size() > currentLinePos && currentLinePos >= 0) {
                    pagerAdapter.mLineResList.get(currentLinePos).mode = 0;
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.startAnimation(rotateAnimation);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Delegates to the handler with message 22 when one was given; otherwise opens AlbumSite as a
     * popup with the record introduction address from IntroduceManager.
     */
    private void showRecordIntro(){
        MyBeautyStat.onClickByRes(R.string.构图线_主页面_点击录屏提示);
        if (handler != null) {
            handler.obtainMessage(22).sendToTarget();
        } else {
            //点击录屏帮助
            HashMap<String, Object> params = new HashMap<>();
            params.put("key_show_url", IntroduceManager.GetInstance(getContext()).GetRecordIntroduce());
            SiteNavigator.SITE_Popup(getContext(), AlbumSite.class, params, 1);
        }
    }

    /**
     * Sends message 20 and nothing else; any UI change for recording comes through
     * countDownToCamera.
     */
    public void startRecordScreen(){
        if(handler != null){
            handler.obtainMessage(20).sendToTarget();
        }
    }

    /**
     * Sends message 21 when a drag starts in the side strip; with no handler the drag is still
     * consumed.
     */
    private void notifyRecordScreenBack(){
        if(handler != null){
            handler.obtainMessage(21).sendToTarget();
        }
    }

    /**
     * Applies the current line: it is saved through ResDbManager and passed to onSelectTeachLine;
     * an index outside the list closes the overlay instead, and a null list makes the call do
     * nothing.
     */
    public void toUseLine() {
        if (LineInfoMgr2.mAllLineRess != null) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.构线图_使用)), getResources().getResourceEntryName(R.integer.构线图_使用));
            MyBeautyStat.onClickByRes(R.string.构图线_主页面_点击立即使用);
            if (LineInfoMgr2.mAllLineRess.size() > currentLinePos && currentLinePos >= 0) {
                TeachLineRes2 lineRes = LineInfoMgr2.mAllLineRess.get(currentLinePos);
                ResDbManager.getInstance().SaveResByDB(ResDbManager.getInstance().GetDB(), lineRes);
                // The database is closed right after the save, so each call opens and closes it
                // once.
                ResDbManager.getInstance().CloseDB();
                if (cameraUiCallback != null) {
                    cameraUiCallback.onSelectTeachLine(LineInfoMgr2.mAllLineRess.get(currentLinePos));
                }
            } else {
                //选择空线
                if (cameraUiCallback != null) {
                    cameraUiCallback.closeTeachLine();
                }
            }
        }
    }

    /**
     * Plays the hand-off to recording: the theme list and custom button are disabled, an open flip
     * is closed, and toUseLine runs after 1500 ms while the record row slides off and the button
     * darkens over 500 ms.
     */
    public void countDownToCamera(){
        themeRecycler.setVisibility(INVISIBLE);
        customTeachLineView.setOnTouchListener(null);
        if (isOpen) {
            toggleOpen();
        }
        mCountDownTimer = new CountDownTimer(1500, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                toUseLine();
            }
        };
        mCountDownTimer.start();

        AnimaUtils.valueAnimaFloat(500, 0f, 1f, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float factor = (float)animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)recordTriviaLayout.getLayoutParams();
                // The left margin grows from 0 to minus the row's width, so at factor 1 the row is
                // fully off screen on the left and the button, placed RIGHT_OF it, widens to fill
                // the bar.
                lp.leftMargin = -(int)(factor*recordTriviaLayout.getWidth());
                recordTriviaLayout.setLayoutParams(lp);
                ((TextView)useLineLayout.getChildAt(0)).setText(getContext().getString(R.string.record_readying));

            }
        });
        // Animating backgroundColor swaps the gradient drawable for a plain colour, so
        // changeUiForRecordScreen has to set the drawable back.
        ValueAnimator colorAnim = ObjectAnimator.ofInt(useLineLayout,"backgroundColor",new int[]{getResources().getColor(R.color.used_this_nor),0xFF1A1A1A});
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setDuration(500);
        colorAnim.start();
    }

    /**
     * Undoes countDownToCamera; the visible theme list works as a flag, so a second call, or a
     * call without a countdown before it, returns at once.
     */
    public void changeUiForRecordScreen(){
        if(themeRecycler.getVisibility() == VISIBLE){
            return;
        }
        themeRecycler.setVisibility(VISIBLE);
        customTeachLineView.setOnTouchListener(clickListener);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)recordTriviaLayout.getLayoutParams();
        lp.leftMargin = 0;
        recordTriviaLayout.setLayoutParams(lp);
        ((TextView)useLineLayout.getChildAt(0)).setText(getContext().getString(R.string.usetutorial));
        useLineLayout.setBackgroundResource(R.drawable.dialog_confirm_btn_gradient);
    }

    /**
     * Closing just dismisses the first-run bubble if it is showing and records that it has been
     * seen.
     */
    public void close(){
        checkRecordTriviaTips();
    }
}
