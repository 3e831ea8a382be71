/*
 * Shows a swipeable, full-screen pager of composition-line items and lets the user flip the
 * current item with a two-stage 3D turn, share its cover image to a social platform, report it, or
 * hand it to the camera. The constructor builds every view once: a SliderView holds the share
 * panel as its menu and the content layout (top bar, pager, capture bar, blur overlay) as the part
 * that slides. onEnter then fills the lines list and the adapter. The page-change listener keeps
 * currentPosition in step with the pager, and flipping, sharing, reporting and using all read that
 * index. Sliding the panel open blurs a screenshot of the page beneath it, and leaving goes
 * through site.finishPage or site.openCameraPage with requestParams.
 */
package com.elnenor.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.prefs.PrefsStore;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.DisplayUtils;

import app.stat.StatHelper;
import com.elnenor.album.customview.SliderView;
import com.elnenor.album.storage.ScreenshotHelper;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.camera.adapter.BigLineViewAdapter;
import com.elnenor.camera.line.TeachLineCache;
import com.elnenor.camera.site.LineImageSite;
import com.elnenor.camera.widget.ScreenCapAndUseView;
import com.elnenor.camera21.R;
import com.elnenor.content.widget.MyButtons;
import com.elnenor.edit.widget.portrait.FacesTipsView;
import com.elnenor.framework.IPageImpl;
import com.elnenor.image.ImageBlur;
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.CustomView.ShareHelper;
import com.elnenor.share.ShareManager;
import com.elnenor.utils.ColorCompat;
import com.elnenor.utils.DefaultCropConfig;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.ImageLoader;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.Rotate3dAnimation;
import com.elnenor.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.server.competition.CompetitionApi;
import app.share.poster.PosterGenerator;
import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;

public class LineImageBigPage extends IPageImpl<LineImageSite> {

    private SliderView sliderView;
    private ViewPager viewPager;

    private BigLineViewAdapter lineAdapter;

    private ImageView userAvatar;
    private TextView userNameText;

    private View shareDivider;
    private LinearLayout reportLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout shareRoot;
    private TextView collectedTipText;

    /**
     * Index into lines of the item on screen. Every action on "the current line" reads it, so
     * showLinePosition must keep it equal to the pager's selected item.
     */
    private int currentPosition = 0;
    private int pivotX;
    private int pivotY;
    private boolean showLineTip;
    /**
     * True while the current item shows its flipped face. flipLine toggles it when it starts an
     * animation, and a page change clears it.
     */
    private boolean isFlipped;
    /**
     * Set when the first half of a flip starts and cleared when the second half ends, so flipLine
     * ignores taps for the whole turn.
     */
    private boolean isAnimating;
    /**
     * Tracks whether the share panel is open. The slider listener sets it at the end positions,
     * and toggleShare sets it when it starts a slide.
     */
    private boolean isShareShown = false;
    /**
     * Passed to the adapter's setEnabled. onEnter overrides the default true only when the caller
     * supplies a Boolean.
     */
    private boolean canDeleteLine = true;
    /**
     * -1 means no navigation-bar height is cached yet. applyNavBarHeight stores the first height
     * returned while hiding the bar and passes it back on later calls.
     */
    private int navBarHeight = -1;
    private int themeId;
    private boolean isLineMissing;
    /**
     * Set when a page change un-flips an item. The adapter is then refreshed only once scrolling
     * goes idle.
     */
    private boolean needsAdapterRefresh;

    private ScreenCapAndUseView screenCapView;

    private FacesTipsView facesTipsView;
    private Rotate3dAnimation flipInAnim;
    private Rotate3dAnimation flipOutAnim;

    /**
     * Filled by onEnter and handed to the adapter as the same list object, so the adapter and this
     * page index the same items with currentPosition.
     */
    private ArrayList<TeachLineRes> lines = new ArrayList<>();
    private HashMap<String, Object> requestParams = new HashMap<>();

    private static final String KEY_LINE_TO = "key_line_to";
    private static final String KEY_SELECT_LINE = "key_select_line";
    private static final String KEY_THEME_ID = "key_theme_id";
    private static final String KEY_POSITION = "key_position";
    private static final String KEY_IS_CAN_DELETE_LINE = "key_is_can_delete_line";
    private static final String KEY_REFRESH_MINE_LINE = "key_refresh_mine_line";
    private static final String KEY_RES_DATA = "key_res_data";
    private static final String KEY_THEME_POSITION = "key_theme_position";
    private static final String CAMERA_LINE_TIP_ANM = "camera_line_tip_anm";
    private static final String KEY_LINE_IMAGE_BIG_PAGE = "key_line_image_big_page";

    private ImageView blurOverlay;
    /**
     * The blurred screenshot currently shown in blurOverlay, held so the previous one can be
     * recycled when a new blur replaces it.
     */
    private Bitmap blurredBitmap;
    /**
     * Limits blurBackground to one screenshot per item. Each page selection clears it so the next
     * slide blurs the new item.
     */
    private boolean isBlurDone;
    private int rawTouchX;
    private int lastRawX;

    /**
     * initTitle runs first so showLineTip is read before onEnter passes it to showFacesTips.
     * initViews builds every view that onEnter and showLinePosition later touch.
     */
    public LineImageBigPage(Context context, BaseSite site) {
        super(context, site);
        initTitle();
        initViews();
    }

    /**
     * Where the last touch went down, in page coordinates, or 0,0 when it started outside the
     * pager. The release test treats a zero Y as "not on the pager", so a touch exactly at Y 0
     * also counts as off-pager.
     */
    private float touchDownX, touchDownY;

    @Override
    public boolean onPageResult(int requestCode, int resultCode, Intent params) {
        return true;
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        showToastLong(R.string.拍照_构图线_构图大图模式页);
        // Detaches this page's share callback under the same key that buildShareLayout registered
        // it with, then releases the share helper.
        ShareHelper.removeCallback(KEY_LINE_IMAGE_BIG_PAGE);
        ShareHelper.release();
        lines = null;
        requestParams = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        rawTouchX = (int) ev.getRawX();
        lastRawX = (int) ev.getRawX();
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Page-relative coordinates are kept so the release can be compared with this
                // point.
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                // only taps that start on the pager count
                if (!NetworkUtils.isTouchInView(viewPager, touchDownX,
                        touchDownY)) {
                    // Zeroing marks the gesture as off-pager, so the touchDownY != 0 check on
                    // release fails.
                    touchDownX = 0;
                    touchDownY = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                // a tap on a flipped line flips it back
                if (isFlipped && Math.abs(touchDownX - ev.getX()) < 20 &&
                        Math.abs(touchDownY - ev.getY()) < 20 && touchDownY != 0) {
                    // A release counts as a tap only if both axes moved less than 20 pixels. For
                    // example, down at (300, 500) and up at (312, 509) moves 12 and 9, so the
                    // flipped item turns back. A 25-pixel swipe does not.
                    flipLine();
                }
                break;
        }
        // The event is passed on in every case, so the pager still receives swipes and item clicks
        // after this bookkeeping.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        if (params == null) {
            return;
        }

        // Each value is read only when it has the expected type. A missing or mistyped entry
        // leaves the -1 or the field's default in place.
        ArrayList<TeachLineRes> selectLines = null;
        Object object = params.get(KEY_RES_DATA);
        if (object != null && object instanceof ArrayList) {
            selectLines = (ArrayList<TeachLineRes>) object;
        }

        int startPosition = -1;
        int currPosition = -1;
        object = params.get(KEY_THEME_POSITION);
        if (object != null && object instanceof Integer) {
            startPosition = (int) object;
        }
        object = params.get(KEY_POSITION);
        if (object != null && object instanceof Integer) {
            currPosition = (int) object;
        }
        object = params.get(KEY_IS_CAN_DELETE_LINE);
        if (object != null && object instanceof Boolean) {
            canDeleteLine = (boolean) object;
        }

        if (startPosition != -1 && currPosition != -1) {
            themeId = TeachLineCache.getThemeIdAt(startPosition);
            currentPosition = currPosition;
        } else {
            // If ids is null, startPosition stays -1, no cached group is loaded, and
            // currentPosition keeps its earlier value.
            int[] ids = CameraConfig.getTeachlineIds(SettingStorage.getAppUserMode());
            if (ids != null) {
                themeId = ids[0];
                if (ids[0] < 0) {
                    currentPosition = 0;
                    startPosition = 0;
                } else {
                    startPosition = TeachLineCache.findThemeIndex(ids[0]);
                    if (ids[1] < 0) {
                        currentPosition = 0;
                    } else {
                        currentPosition = TeachLineCache.getResIndex(startPosition, ids[1]);
                    }
                }
            }
        }
        // Lines passed by the caller take priority over the cached group. The cache keys its
        // groups by theme index as a string, for example "3" for startPosition 3.
        if (selectLines != null && selectLines.size() > 0) {
            lines.clear();
            lines.addAll(selectLines);
        } else if (startPosition != -1) {
            lines.clear();
            ArrayList<TeachLineRes> temp = TeachLineCache.teachLineGroups.get(String.valueOf(startPosition));
            if (temp != null && !temp.isEmpty()) {
                lines.addAll(temp);
            }
        }

        // The adapter gets the same lines list object, so changes to lines show up after
        // notifyDataSetChanged.
        lineAdapter = new BigLineViewAdapter(getContext(), lines, currentPosition);
        lineAdapter.setEnabled(canDeleteLine);
        viewPager.setAdapter(lineAdapter);
        lineAdapter.setOnItemClickListener(itemClickListener);
        viewPager.setCurrentItem(currentPosition);
        // For item 0 the fresh pager is already at that index, so setCurrentItem fires no
        // onPageSelected and the author row would stay empty. Other indexes are filled in through
        // pageChangeListener.
        if (currentPosition == 0 && !lines.isEmpty()) {
            showLinePosition(0);
        }

        // showLineTip was read from preferences in initTitle, before any item was tapped.
        showFacesTips(showLineTip);
    }

    @Override
    public void onBack() {
        // Back first closes an open share panel. Only a second back leaves the page.
        if (isShareShown) {
            toggleShare(false);
            return;
        }

        refreshMineLines();
    }

    /**
     * Returns to the previous page with the theme id and item position so it can restore the
     * selection. The refresh key is put with a null value, so only its presence carries meaning.
     */
    private void refreshMineLines() {
        requestParams.clear();
        requestParams.put(KEY_REFRESH_MINE_LINE, null);
        requestParams.put(KEY_THEME_ID, themeId);
        requestParams.put(KEY_POSITION, currentPosition);
        site.finishPage(getContext(), requestParams);
    }

    private BigLineViewAdapter.OnItemClickListener itemClickListener = new BigLineViewAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            switch (view.getId()) {
                case R.id.fl_line_show:
                    flipLine();
                    // Only the first flip while the tip is showing hides it and persists "1" under
                    // CAMERA_LINE_TIP_ANM. initTitle shows the tip only when the stored int is 0.
                    if (showLineTip) {
                        showLineTip = !showLineTip;
                        showFacesTips(false);
                        PrefsStore.putString(getContext(), CAMERA_LINE_TIP_ANM, showLineTip ? "0" : "1");
                        PrefsStore.getInstance().commit(getContext());
                    }
                    break;
            }
        }

    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus the navigation bar is hidden again, and the first
        // such call caches its height.
        if (hasFocus) {
            applyNavBarHeight(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    private SliderView.SliderListener sliderListener = new SliderView.SliderListener() {
        @Override
        public void onSlide(float position) {
            // position runs from 0, panel closed, to 1, panel open. At 0.5 the blur overlay is
            // drawn at half opacity. Reaching 0 hides the overlay and clears isShareShown, and
            // reaching 1 sets it.
            if (position == 0) {
                if (blurOverlay != null && blurOverlay.getVisibility() != View.INVISIBLE) {
                    blurOverlay.setVisibility(View.INVISIBLE);
                }
                isShareShown = false;
            }
            if (position == 1) {
                isShareShown = true;
            }
            if (position > 0 && blurOverlay != null) {
                // blurBackground takes a screenshot only on the first non-zero position per item,
                // so the alpha can follow the slide without re-blurring each frame.
                blurBackground();
                if (blurOverlay.getVisibility() != View.VISIBLE) {
                    blurOverlay.setVisibility(View.VISIBLE);
                }
                blurOverlay.setAlpha(position);
            }

        }
    };

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is routed through onBack and reported as handled, so the host does
                // not also act on it.
                onBack();
                return true;
        }

        return super.onPageKeyDown(keyCode, event);
    }

    /**
     * Updates currentPosition and the author row for the item. The caller must pass an index
     * inside lines.
     */
    private void showLinePosition(int position) {
        currentPosition = position;
        TeachLineRes.UserInfo userInfo = lines.get(position).getUserInfo();
        // With no user info, both name and avatar are hidden. With a name but an empty picture
        // URL, only the name shows. Otherwise the avatar loads as a round image, with
        // R.drawable.ic_man_empty passed as its fallback.
        if (userInfo != null) {
            userNameText.setVisibility(View.VISIBLE);
            userNameText.setText(userInfo.getUserName());
            if (!TextUtils.isEmpty(userInfo.getUserPic())) {
                userAvatar.setVisibility(View.VISIBLE);
                ImageLoader.loadRoundBitmap(getContext(), userAvatar, userInfo.getUserPic(), R.drawable.ic_man_empty);
            } else {
                userAvatar.setVisibility(View.INVISIBLE);
            }
        } else {
            userNameText.setVisibility(View.INVISIBLE);
            userAvatar.setVisibility(View.INVISIBLE);
        }
        // The report button and the divider above it appear only when isLineMissing() is true.
        // refreshLayout runs in both branches so the slider re-measures the panel after its height
        // changes.
        if (isLineMissing()) {
            reportLayout.setVisibility(View.VISIBLE);
            shareDivider.setVisibility(VISIBLE);
            sliderView.refreshLayout();
        } else {
            reportLayout.setVisibility(View.GONE);
            shareDivider.setVisibility(View.GONE);
            sliderView.refreshLayout();
        }
    }

    /**
     * GONE hides the bar and VISIBLE shows it. The returned height is cached only on the first
     * hide, while navBarHeight is still -1.
     */
    private void applyNavBarHeight(int visibility) {
        boolean isShow = (visibility == VISIBLE);
        int navBarH = DisplayUtils.updateNavigationBar(getContext(), isShow, navBarHeight, isShow,
                DisplayUtils.hasStatusBarInset);
        if (navBarHeight == -1 && visibility == GONE) {
            navBarHeight = navBarH;
        }
    }

    private boolean isLineMissing() {
        // Clears the flag whenever currentPosition is a valid index into a non-empty list.
        // Otherwise the stored flag is returned unchanged.
        if (lines.size() > 0 && currentPosition <= lines.size() - 1) {
            isLineMissing = false;
        }
        return isLineMissing;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Leaving a flipped item resets the flip state. The adapter refresh waits for
            // onPageScrollStateChanged instead of running here.
            if (isFlipped) {
                isFlipped = false;
                needsAdapterRefresh = true;
            }
            // A new item needs a fresh blurred screenshot the next time the panel opens.
            isBlurDone = false;
            showLinePosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The postponed refresh runs only once the pager is idle, so the data set is not reset
            // while pages are still moving.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (needsAdapterRefresh) {
                    needsAdapterRefresh = false;
                    lineAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    /** The word of a top-bar icon, black beside it on the bar, as high as it; the word and the icon are one control. */
    private void addWordBeside(ImageView icon, int word, int side) {
        TextView text = com.elnenor.view.IconWord.on(icon, word);
        text.setTextColor(ThemeColors.getBlackColor());
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 0);
        params.addRule(RelativeLayout.ALIGN_TOP, icon.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM, icon.getId());
        // side is the RelativeLayout rule that places the label: RIGHT_OF beside the back icon and
        // LEFT_OF beside the share icon. The icon must already have its id, because all three
        // rules reference it.
        params.addRule(side, icon.getId());
        com.elnenor.utils.CommonPage.actsAsIcon(text, icon);
        contentLayout.addView(text, params);
    }

    private void buildTopBar() {
        // Builds the sliding part of the page. Children draw in the order they are added, so
        // blurOverlay, added last, covers everything else when visible.
        contentLayout = new RelativeLayout(getContext());
        contentLayout.setBackgroundColor(ThemeColors.getWhiteColor());
        // A clickable layout consumes touches on its own empty areas instead of letting them fall
        // through.
        contentLayout.setClickable(true);
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DimensionScaler.fitHeight1080(30),
                    DimensionScaler.fitWidth1920(30),
                    0, 0);
            {
                ImageView backImg = new ImageView(getContext());
                backImg.setId(R.id.iv_back);
                backImg.setImageResource(R.drawable.ic_bigline_back);
                ThemeColors.applyShadowColor(getContext(), backImg);
                // The back and share icons share one touch listener, which picks the action by
                // view id in onClick.
                backImg.setOnTouchListener(shareClickListener);
                contentLayout.addView(backImg, params);
                addWordBeside(backImg, R.string.back, RelativeLayout.RIGHT_OF);
            }
        }
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = DimensionScaler.fitWidth1920(30);
            {
                // Holds the author avatar and name, which showLinePosition fills for each item.
                LinearLayout userInfoLayout = new LinearLayout(getContext());
                userInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
                userInfoLayout.setGravity(Gravity.CENTER);
                contentLayout.addView(userInfoLayout, params);

                LinearLayout.LayoutParams userIconParams = new LinearLayout.LayoutParams
                        (DimensionScaler.fitHeight1080(72), DimensionScaler.fitWidth1920(72));
                userIconParams.rightMargin = DimensionScaler.fitHeight1080(9);
                userAvatar = new ImageView(getContext());
                userInfoLayout.addView(userAvatar, userIconParams);

                LinearLayout.LayoutParams userNameParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                userNameParams.leftMargin = DimensionScaler.fitHeight1080(9);
                userNameText = new TextView(getContext());
                userNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                userNameText.setTextColor(ThemeColors.getBlackColor());
                userNameText.setSingleLine();
                userNameText.setMaxEms(8);
                userNameText.setEllipsize(TextUtils.TruncateAt.END);
                userInfoLayout.addView(userNameText, userNameParams);
            }
        }
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (DimensionScaler.fitHeight1080(800), DimensionScaler.fitWidth1920(132));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            {
                collectedTipText = new TextView(getContext());
                collectedTipText.setBackgroundColor(ThemeColors.getWhiteColor());
                collectedTipText.setText(getContext().getString(R.string.collected_line_to_mine));
                collectedTipText.setTextColor(ThemeColors.getBlackColor());
                collectedTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                collectedTipText.setGravity(Gravity.CENTER);
                // The tip starts hidden.
                collectedTipText.setVisibility(View.GONE);
                contentLayout.addView(collectedTipText, params);
            }
        }
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, DimensionScaler.fitWidth1920(30), DimensionScaler.fitHeight1080(30), 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            {
                ImageView shareImg = new ImageView(getContext());
                shareImg.setId(R.id.share_icon);
                shareImg.setImageResource(R.drawable.ic_bigline_share);
                ThemeColors.applyShadowColor(getContext(), shareImg);
                shareImg.setOnTouchListener(shareClickListener);
                contentLayout.addView(shareImg, params);
                addWordBeside(shareImg, R.string.share, RelativeLayout.LEFT_OF);
            }
        }
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The pager sits between the back icon and the capture bar. The bar's id is assigned
            // further down, which works because RelativeLayout resolves these rules at layout
            // time.
            params.addRule(RelativeLayout.BELOW, R.id.iv_back);
            params.addRule(RelativeLayout.ABOVE, R.id.ll_screenCapAndUse);
            {
                viewPager = new ViewPager(getContext());
                viewPager.addOnPageChangeListener(pageChangeListener);
                contentLayout.addView(viewPager, params);
            }
        }
        {
            screenCapView = new ScreenCapAndUseView(getContext());
            screenCapView.setId(R.id.ll_screenCapAndUse);
            screenCapView.setOnScreenCapClickListener(screenCapListener);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitWidth1920(144));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contentLayout.addView(screenCapView, params);
        }
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // A full-size overlay above the content that shows the blurred screenshot while the
            // share panel is open. Tapping it closes the panel.
            blurOverlay = new ImageView(getContext());
            blurOverlay.setVisibility(View.INVISIBLE);
            blurOverlay.setScaleType(ImageView.ScaleType.FIT_XY);
            blurOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleShare(false);
                }
            });
            contentLayout.addView(blurOverlay, params);
        }
    }

    private ScreenCapAndUseView.OnScreenCapClickListener screenCapListener = new ScreenCapAndUseView.OnScreenCapClickListener() {
        @Override
        public void onCapture() {
            // The current theme and item are saved as the camera's line selection before the
            // camera opens with that line.
            reportLineStats();
            useCurrentLine();
        }
    };

    private void useCurrentLine() {
        useLine(1);
    }

    /**
     * Does nothing when currentPosition is not a valid index. Otherwise it passes type and the
     * selected line to the camera page under KEY_LINE_TO and KEY_SELECT_LINE.
     */
    private void useLine(int type) {
        if (!isValidIndex(lines, currentPosition)) {
            return;
        }
        showToast(R.string.拍摄页_构图线_点击立即使用该构图);

        TeachLineRes selectLine = lines.get(currentPosition);
        requestParams.clear();
        requestParams.put(KEY_LINE_TO, type);
        requestParams.put(KEY_SELECT_LINE, selectLine);
        site.openCameraPage(getContext(), requestParams);
    }

    /**
     * Platform code of the latest share request, or -1 before any request.
     */
    private int shareTargetId = -1;

    private void shareToPlatform(final int platform) {
        // Recorded before the network check, so even a request that stops there replaces a pending
        // one. The cover is loaded as a bitmap through Glide, turned into a poster file, and that
        // file is shared. A null line or cover, or an empty file path, ends the share without a
        // message.
        shareTargetId = platform;
        if (!NetworkUtils.CacheChecker.isAvailable(getContext())) {
            AccountHelper.showNetworkError(getContext());
            return;
        }
        TeachLineRes lineRes = lines.get(currentPosition);
        if (lineRes == null || lineRes.getCover() == null) {
            return;
        }
        String url = lines.get(currentPosition).getCover();
        Glide.with(getContext()).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // a later share request replaces this one
                if (platform != shareTargetId) {
                    return;
                }
                String filePath = PosterGenerator.createShareImage(getContext(), resource);
                if (!TextUtils.isEmpty(filePath)) {
                    ShareHelper.init(getContext());
                    ShareHelper.shareTo(getContext(), platform, filePath);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Result code 1 (success), 2 (failure) and 3 (cancel) each show their toast. Any other code is
     * ignored.
     */
    private ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {
        @Override
        public void onResult(int code) {
            switch (code) {
                case 1:
                    ToastUtils.show(getContext(), getResources().getString(R.string.share_success));
                    break;
                case 2:
                    ToastUtils.show(getContext(), getResources().getString(R.string.share_fail));
                    break;
                case 3:
                    ToastUtils.show(getContext(), getResources().getString(R.string.share_cancel));
                    break;
            }
        }
    };

    /**
     * Camera depth passed to every Rotate3dAnimation, scaled from 400 on the 1920 reference.
     */
    private int cameraDistance = DimensionScaler.fitWidth1920(400);

    private void blurBackground() {
        // One screenshot per item. A null capture leaves isBlurDone false, so the next slide event
        // tries again. A failed blur still marks the item done and keeps the old overlay image.
        if (isBlurDone) {
            return;
        }
        Bitmap bitmap = ScreenshotHelper.captureView(this);
        if (bitmap != null) {
            Bitmap blurIt = ImageBlur.blur(bitmap, ColorCompat.getCompatColor(getContext(), R.color.black_10));
            if (blurIt != null) {
                blurOverlay.setImageBitmap(blurIt);
                // The old bitmap is recycled only after the overlay has taken the new one, so the
                // view does not draw a recycled bitmap.
                if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                    blurredBitmap.recycle();
                    blurredBitmap = null;
                }
                blurredBitmap = blurIt;
            }
            isBlurDone = true;
        }
    }

    private DefaultCropConfig shareClickListener = new DefaultCropConfig() {
        @Override
        public void onClick(View v) {
            // One listener serves every button, chosen by view id. The numbers passed to
            // shareToPlatform are the platform codes that ShareHelper.shareTo receives, for
            // example 2 for R.id.share_weixinfriend and 1 for R.id.share_weixincircle.
            switch (v.getId()) {
                case R.id.share_icon:
                    toggleShare(true);
                    break;
                case R.id.iv_closeShare:
                    toggleShare(false);
                    break;
                case R.id.iv_back:
                    onBack();
                    break;
                case R.id.share_weixinfriend:
                    shareToPlatform(2);
                    break;
                case R.id.share_weixincircle:
                    shareToPlatform(1);
                    break;
                case R.id.share_qq:
                    shareToPlatform(5);
                    break;
                case R.id.share_qqzone:
                    shareToPlatform(4);
                    break;
                case R.id.share_sina:
                    shareToPlatform(3);
                    break;
                case R.id.share_twitter:
                    shareToPlatform(7);
                    break;
                case R.id.share_instagram:
                    shareToPlatform(6);
                    break;
                case R.id.btn_report:
                    // Report opens a complaint page built for the current item's theme id. With no
                    // stored user id or token, it does nothing.
                    TeachLineRes lineRes = lines.get(currentPosition);
                    SettingInfo info = SettingStorage.getSettingsCompat(getContext());
                    String userId = info.getUserId(true);
                    String userToken = info.getUserToken(true);
                    String themeId = Integer.toString(lineRes.getThemeId());
                    if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userToken)) {
                        return;
                    }
                    String url = CompetitionApi.fetchCompetitionData(getContext(), userId, userToken,
                            "composition_complain", themeId);
                    site.openUrlAlbum(getContext(), url, null);
                    break;
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private void buildShareLayout() {
        // Builds the panel revealed when the slider opens. It holds a row of five equal buttons, a
        // row of two, a divider and a report row whose visibility showLinePosition toggles, and a
        // close icon. It also registers shareCallback, which onPagePause removes with the same
        // key.
        shareRoot = new RelativeLayout(getContext());
        shareRoot.setBackgroundColor(ThemeColors.getPanelColor());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        {
            LinearLayout temp = new LinearLayout(getContext());
            temp.setOrientation(LinearLayout.VERTICAL);
            shareRoot.addView(temp, params);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DisplayUtils.scalePixel(45), DisplayUtils.scalePixel(46), 0, 0);
            LinearLayout.LayoutParams shareButtonRowParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            shareButtonRowParams.setMargins(0, DisplayUtils.scalePixel(100), 0, 0);
            shareButtonRowParams.gravity = Gravity.CENTER_HORIZONTAL;
            {
                LinearLayout layout = new LinearLayout(getContext());
                // A weight sum of 5 with five buttons of weight 1 gives each button a fifth of the
                // row. The second row and the report button use screenWidth / 5 so they line up
                // with those columns.
                layout.setWeightSum(5f);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                temp.addView(layout, shareButtonRowParams);

                LinearLayout.LayoutParams shareButtonParams = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                shareButtonParams.weight = 1f;

                MyButtons shareFrientCircle = new MyButtons(getContext(),
                        R.drawable.ic_save_pic_weixinfriend, R.drawable.ic_save_pic_weixinfriend);
                shareFrientCircle.setId(R.id.share_weixincircle);
                shareFrientCircle.setLabel(getContext().getString(R.string.Moments));
                shareFrientCircle.setTipVisible(false);
                shareFrientCircle.setTextMargin(DisplayUtils.scalePixel(20));
                shareFrientCircle.setOnTouchListener(shareClickListener);
                layout.addView(shareFrientCircle, shareButtonParams);

                MyButtons shareFrient = new MyButtons(getContext(),
                        R.drawable.ic_save_pic_weixin, R.drawable.ic_save_pic_weixin);
                shareFrient.setId(R.id.share_weixinfriend);
                shareFrient.setLabel(getContext().getString(R.string.Wechat));
                shareFrient.setTipVisible(false);
                shareFrient.setOnTouchListener(shareClickListener);
                shareFrient.setTextMargin(DisplayUtils.scalePixel(20));
                layout.addView(shareFrient, shareButtonParams);


                MyButtons shareSina = new MyButtons(getContext(), R.drawable.ic_save_pic_sina, R.drawable.ic_save_pic_sina);
                shareSina.setId(R.id.share_sina);
                shareSina.setLabel(getContext().getString(R.string.Sina));
                shareSina.setTipVisible(false);
                shareSina.setTextMargin(DisplayUtils.scalePixel(20));
                shareSina.setOnTouchListener(shareClickListener);
                layout.addView(shareSina, shareButtonParams);

                MyButtons shareQzone = new MyButtons(getContext(), R.drawable.ic_save_pic_qqzone, R.drawable.ic_save_pic_qqzone);
                shareQzone.setId(R.id.share_qqzone);
                shareQzone.setLabel(getContext().getString(R.string.QQZone));
                shareQzone.setTipVisible(false);
                shareQzone.setTextMargin(DisplayUtils.scalePixel(20));
                shareQzone.setOnTouchListener(shareClickListener);
                layout.addView(shareQzone, shareButtonParams);

                MyButtons shareQQ = new MyButtons(getContext(), R.drawable.ic_save_pic_qq, R.drawable.ic_save_pic_qq);
                shareQQ.setId(R.id.share_qq);
                shareQQ.setLabel(getContext().getString(R.string.QQ));
                shareQQ.setTipVisible(false);
                shareQQ.setOnTouchListener(shareClickListener);
                layout.addView(shareQQ, shareButtonParams);

                LinearLayout outSideSharelayout = new LinearLayout(getContext());
                outSideSharelayout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams outSideSharelayoutParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                outSideSharelayoutParams.setMargins(0, DisplayUtils.scalePixel(50), 0, 0);
                temp.addView(outSideSharelayout, outSideSharelayoutParams);

                LinearLayout.LayoutParams outSideShareParams = new LinearLayout.LayoutParams
                        (DisplayUtils.screenWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
                MyButtons shareInstagram = new MyButtons(getContext(),
                        R.drawable.ic_save_pic_instagram, R.drawable.ic_save_pic_instagram);
                shareInstagram.setId(R.id.share_instagram);
                shareInstagram.setLabel(getContext().getString(R.string.Instagram));
                shareInstagram.setTipVisible(false);
                shareInstagram.setOnTouchListener(shareClickListener);
                outSideSharelayout.addView(shareInstagram, outSideShareParams);

                MyButtons shareTwitter = new MyButtons(getContext(),
                        R.drawable.ic_save_pic_twitter, R.drawable.ic_save_pic_twitter);
                shareTwitter.setId(R.id.share_twitter);
                shareTwitter.setLabel(getContext().getString(R.string.Twitter));
                shareTwitter.setTipVisible(false);
                shareTwitter.setOnTouchListener(shareClickListener);
                outSideSharelayout.addView(shareTwitter, outSideShareParams);

                int wPadding = DimensionScaler.fitWidth1920(2);
                int hPadding = DimensionScaler.fitHeight1080(20);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, wPadding);
                dividerParams.leftMargin = hPadding;
                dividerParams.rightMargin = hPadding;
                dividerParams.topMargin = DimensionScaler.fitWidth1920(66);
                // shareDivider and reportLayout are created here, so this method must run before
                // showLinePosition touches them.
                shareDivider = new View(getContext());
                shareDivider.setBackgroundColor(getResources().getColor(R.color.white_6));
                temp.addView(shareDivider, dividerParams);

                reportLayout = new LinearLayout(getContext());
                reportLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams reportParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                reportParams.setMargins(0, DisplayUtils.scalePixel(50), 0, 0);
                temp.addView(reportLayout, reportParams);
                LinearLayout.LayoutParams reportButtonParams = new LinearLayout.LayoutParams
                        (DisplayUtils.screenWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
                MyButtons reportLine = new MyButtons(getContext(), R.drawable.ic_report, R.drawable.ic_delete);
                reportLine.setId(R.id.btn_report);
                reportLine.setLabel(getContext().getString(R.string.report));
                reportLine.setTipVisible(false);
                reportLine.setOnTouchListener(shareClickListener);
                reportLayout.addView(reportLine, reportButtonParams);

                LinearLayout.LayoutParams closeImgParams = new LinearLayout.LayoutParams(DisplayUtils.scalePixel(300), DisplayUtils.scalePixel(117));
                closeImgParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                {
                    ImageView closeImg = new ImageView(getContext());
                    closeImg.setId(R.id.iv_closeShare);
                    closeImg.setImageResource(R.drawable.ic_share_close);
                    ThemeColors.applyShadowColor(getContext(), closeImg);
                    closeImg.setOnTouchListener(shareClickListener);
                    temp.addView(closeImg, closeImgParams);
                }
            }
        }
        ShareHelper.putCallback(KEY_LINE_IMAGE_BIG_PAGE, shareCallback);
    }

    private void initViews() {
        // The slider starts below the status bar when DisplayUtils reports an inset, and at the
        // top otherwise.
        int titleHeight = DisplayUtils.hasStatusBarInset ? DisplayUtils.statusBarHeight : 0;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = titleHeight;

        sliderView = new SliderView(getContext());
        sliderView.setSliderListener(sliderListener);
        this.addView(sliderView, params);

        buildShareLayout();
        RelativeLayout.LayoutParams shareRootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        shareRootParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The share panel must exist before it is added as the slider's menu. setSliderView then
        // marks contentLayout as the part that moves over it.
        sliderView.addMenuView(shareRoot, 0, shareRootParams, 0);
        buildTopBar();
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        sliderView.addView(contentLayout, contentLayoutParams);
        sliderView.setSliderView(contentLayout);

    }

    private int animDuration = 150;

    private boolean isValidIndex(ArrayList list, int index) {
        // Null-safe bounds check: for a list of 3 items, only 0, 1 and 2 pass.
        return list != null && index >= 0 && index < list.size();
    }

    private void toggleShare(boolean visible) {
        // Slides over 300 ms only when the requested state differs from the current one.
        // isShareShown is set at once, and the slider listener sets it again when the slide
        // reaches its end.
        if (isShareShown != visible) {
            if (visible) {
                sliderView.slideTo(true, 300);
            } else {
                sliderView.slideTo(false, 300);
            }
            isShareShown = visible;
        }
    }

    private void reportLineStats() {
        // Saves the theme id and current item id for the current user mode, using -1 as the item
        // id when the index is invalid, then commits. onEnter reads these ids back through
        // getTeachlineIds when no positions are passed.
        AppUserMode userMode = SettingStorage.getAppUserMode();
        int themeId = this.themeId;
        int lineId = isValidIndex(lines, currentPosition) ? lines.get(currentPosition).m_id : -1;
        CameraConfig.setTeachlineTid(themeId, userMode);
        CameraConfig.setTeachlineId(lineId, userMode);
        CameraConfig.getInstance().commit(getContext());
    }

    private void showFacesTips(boolean isShow) {
        // The tip view is created on the first show and reused afterwards. Hiding it stops its
        // animation.
        if (isShow && canShowFaceTips()) {
            if (facesTipsView == null) {
                int titleH = DisplayUtils.hasStatusBarInset ? DisplayUtils.statusBarHeight : 0;
                // 3:4 preview height
                int panelH = (int) (DisplayUtils.previewWidth * 1.3333334f);
                // Example: with screenHeight 1920, no status-bar inset, the scaled values staying
                // 114, 144 and 24, and previewWidth 1080, panelH is 1440. bottomMargin is then
                // (1920 - 114 - 144 - 1440) / 2 + 24 + 144 = 111 + 168 = 279.
                int bottomMargin = (DisplayUtils.screenHeight - titleH - DimensionScaler.fitWidth1920(114)
                        - DimensionScaler.fitWidth1920(144) - panelH) / 2 + DimensionScaler.fitWidth1920(24)
                        + DimensionScaler.fitWidth1920(144);
                facesTipsView = new FacesTipsView(getContext(),
                        DimensionScaler.fitHeight1080(60), DimensionScaler.fitHeight1080(30));
                RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                tipParams.leftMargin = DimensionScaler.fitHeight1080(34);
                tipParams.bottomMargin = bottomMargin;
                tipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                contentLayout.addView(facesTipsView, tipParams);
            }
            facesTipsView.setVisibility(View.VISIBLE);
            facesTipsView.startAnimation();
        } else if (facesTipsView != null) {
            facesTipsView.stopAnimation();
            facesTipsView.setVisibility(View.GONE);
        }
    }

    private void flipLine() {
        // The pivot is the pager's center, but each animation object captures it when it is
        // created, so the reused pair keeps the first call's values.
        pivotX = viewPager.getWidth() / 2;
        pivotY = viewPager.getHeight() / 2;

        if (flipInAnim == null) {
            createFlipInAnim();
        }

        if (flipOutAnim == null) {
            createFlipOutAnim();
        }

        // A flip is refused while isAnimating is set or either first-half animation is still
        // running, so taps during a turn are dropped.
        if (isAnimating) {
            return;
        }

        if (flipInAnim.hasStarted() && !flipInAnim.hasEnded()) {
            return;
        }

        if (flipOutAnim.hasStarted() && !flipOutAnim.hasEnded()) {
            return;
        }

        if (isFlipped) {
            viewPager.startAnimation(flipOutAnim);
        } else {
            viewPager.startAnimation(flipInAnim);
        }

        // isFlipped changes as soon as the turn starts, so a page change mid-turn already sees the
        // new state.
        isFlipped = !isFlipped;
    }

    private void createFlipInAnim() {
        // The first half turns from 360 to 270 degrees with acceleration. At its end, the item's
        // content is swapped and a second half turns from 90 to 0 with deceleration. Each half
        // lasts animDuration, 150 ms. At 270 and 90 degrees the page is edge-on, so the swap
        // itself cannot be seen. Both halves fill after, so the pager keeps the final angle.
        flipInAnim = new Rotate3dAnimation(360, 270, pivotX, pivotY, cameraDistance, true);
        flipInAnim.setDuration(animDuration);
        flipInAnim.setFillAfter(true);
        flipInAnim.setInterpolator(new AccelerateInterpolator());
        flipInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, pivotX, pivotY, cameraDistance, false);
                rotation.setDuration(animDuration);
                rotation.setFillAfter(true);
                rotation.setInterpolator(new DecelerateInterpolator());
                rotation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Without an adapter or with an out-of-range index, the content is not swapped and
                // the second half does not start.
                if (lineAdapter == null || lineAdapter.isOutOfRange(currentPosition)) {
                    return;
                }
                // swap the page content at the half-turn
                lineAdapter.lines.get(currentPosition).mode = 1;
                lineAdapter.notifyDataSetChanged();
                viewPager.startAnimation(rotation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void createFlipOutAnim() {
        // Mirror of the flip-in turn: 0 to 90 degrees, swap the item back to mode 0, then 270 to
        // 360 degrees, each half animDuration long.
        flipOutAnim = new Rotate3dAnimation(0, 90, pivotX, pivotY, cameraDistance, true);
        flipOutAnim.setDuration(animDuration);
        flipOutAnim.setFillAfter(true);
        flipOutAnim.setInterpolator(new AccelerateInterpolator());
        flipOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360, pivotX, pivotY, cameraDistance, false);
                rotation.setDuration(animDuration);
                rotation.setFillAfter(true);
                rotation.setInterpolator(new DecelerateInterpolator());
                rotation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Without an adapter or with an out-of-range index, the content is not swapped and
                // the second half does not start.
                if (lineAdapter == null || lineAdapter.isOutOfRange(currentPosition)) {
                    return;
                }
                // swap the page content at the half-turn
                lineAdapter.lines.get(currentPosition).mode = 0;
                lineAdapter.notifyDataSetChanged();

                viewPager.startAnimation(rotation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private boolean canShowFaceTips() {
        // Returns true, so only showLineTip decides whether the tip appears.
        return true;
    }

    private void initTitle() {
        // Records the page start for statistics.
        StatHelper.onPageStart(getContext(), R.string.拍照_构图线_构图大图模式页);

        // The tip shows while the stored int is 0, which is also the default before the first flip
        // has stored anything.
        showLineTip = PrefsStore.getIntWithDefault(getContext(), CAMERA_LINE_TIP_ANM, 0) == 0;
    }
}
