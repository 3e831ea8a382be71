/*
 * Runs a full-screen crop page that shows one photo in a MyClipView. The bottom bar has three
 * tabs: an aspect-ratio list, a rotation slider with reset and 90-degree buttons, and horizontal
 * and vertical flip buttons. onEnter reads where the previous page drew the photo, loads the
 * bitmap and zooms the clip view out from that spot; leaving zooms back to it unless a save
 * succeeded. Every button goes through one ScaleViewBase touch listener into onViewClicked. Saving
 * decodes the photo again on a worker thread, crops it, writes a JPEG and hands the result to the
 * site once the bars fade out, while the busy flag swallows touches and back presses.
 */
package com.elnenor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.ids.touch.ScaleViewBase;

import app.theme.ThemeColors;

import cn.garmevio.display.ClipView;
import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.camera21.R;
import com.elnenor.edit.adapter.ClipScaleRecyclerAdapter;
import com.elnenor.edit.customView.MyButtons;
import com.elnenor.edit.customView.ScaleAttached;
import com.elnenor.edit.model.EditInfo;
import com.elnenor.edit.clip.ClipPageSite;
import com.elnenor.edit.widget.clip.MyClipView;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.setting.CustomView.RecyclerSpacesItem;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.AppDirs;
import com.elnenor.utils.BitmapUtils;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.ThreadUtils;
import com.elnenor.utils.ToastUtils;
import com.elnenor.utils.WaitDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the views, the geometry handed in by the previous page, and the edit flags;
 * flipHorizontal, flipVertical, angleAdjusted and rotated together decide whether back asks before
 * abandoning the edit.
 */
public class ClipPageV2 extends CommonPage<ClipPageSite>
{
	private FrameLayout topBar;
	private FrameLayout bottomBar;
	private ImageView backButton;
	private ImageView finishButton;
	private TextView nextStepText;

	private MyClipView clipView;
	private ScaleViewBase touchListener;
	private ClipView.BitmapProvider imageLoader;
	private MyClipView.AnimationListener animationListener;
	private ClipScaleRecyclerAdapter.OnScaleSelectedListener scaleItemListener;

	private RecyclerView scaleRecycler;//剪裁比例列表
	private MyButtons clipTab;//剪裁分页tab
	private MyButtons rotateTab;//旋转分页tab
	private MyButtons flipTab;//翻转分页tab
	private FrameLayout rotatePanel;//旋转分页布局
	private ImageView rotateButton;
	private ImageView rotate90Button;
	private FrameLayout flipPanel;//翻转分页布局
	private ImageView flipHorizontalButton;
	private ImageView flipVerticalButton;
	private ScaleAttached scaleAttached;
	private ScaleAttached.OnAttachedChangeListener attachedListener;

	private AlbumTipDialog abandonDialog;
	private WaitDialog waitDialog;

	private int topBarHeight;
	private int bottomBarHeight;

	private Bitmap sourceBitmap;
	/**
	 * Written on the save thread and read on the posted finishSave and in the exit callback, hence
	 * volatile, like savedPath and saved.
	 */
	private volatile Bitmap editedBitmap;
	private volatile String picturePath;
	private volatile String savedPath;
	private EditInfo selectedItem;

	/**
	 * Resting value of the tilt slider, 45, equal to the ScaleAttached centre value, so a slider
	 * at its start position means no tilt.
	 */
	private float defaultAngle;
	/**
	 * Size and top of the photo as the previous page drew it, read in onEnter; the entry and exit
	 * zoom animations start or end on this rectangle.
	 */
	private float imgShowWidth;
	private float imgShowHeight;
	private float imgShowTop;
	private int imgWidth;
	private int imgHeight;
	/**
	 * Bar heights of the previous page, used only to recompute the photo's rectangle on exit after
	 * a layout swap.
	 */
	private int topPanelHeight;
	private int bottomPanelHeight;
	private int currentPosition;
	/**
	 * Last value the slider reported; resetRotation animates the slider from here back to
	 * defaultAngle.
	 */
	private float sliderValue;
	/**
	 * Sum of 90-degree taps modulo 360, so one of 0, 90, 180 or 270; resetRotation unwinds it.
	 */
	private int rotateAngle;
	private boolean fromPreview;
	private boolean flipHorizontal;
	private boolean flipVertical;
	private boolean hasChanges;
	/**
	 * True from showing to dismissing the wait dialog; the touch handlers and onBack read it to
	 * ignore input during a save.
	 */
	private volatile boolean busy;
	private volatile boolean saved;
	private boolean angleAdjusted;
	private boolean rotated;
	/**
	 * Set by a 90-degree tap and updated by the clip view's animation listener; while true,
	 * further 90-degree taps are dropped.
	 */
	private boolean rotating;
	/**
	 * Toggled by every onScreenLayoutFallback; when set, the exit zoom no longer trusts imgShow*
	 * and computes its target rectangle itself.
	 */
	private boolean layoutSwapped;
	/**
	 * Set when the caller gave no geometry at all; both zoom animations are then skipped.
	 */
	private boolean noImageSize;

	public ClipPageV2(Context context, ClipPageSite site)
	{
		super(context, site);
		this.showToastCentered(R.string.图片处理_剪裁_照片裁剪);
	}

	@Override
	public void setupViews()
	{
		// Bar heights scaled from the 1920 design; the clip view height here, in
		// onScreenLayoutFallback and in the zoom math is the screen height minus these.
		this.topBarHeight = DimensionScaler.fitWidth1920(132);
		this.bottomBarHeight = DimensionScaler.fitWidth1920(454);
		this.defaultAngle = 45.0f;
		this.sliderValue = this.defaultAngle;
		// The listener fields are read when onScreenLayout builds its views, so they must exist
		// first; a field still null at that point leaves its view with no listener.
		this.initListeners();
	}

	@Override
	public void onScreenLayout(Context cxt, float screenScaleRatio, boolean isCompatMode, int statusBarHeight, int virtualKeyHeight)
	{
		this.setBackgroundColor(ThemeColors.getWhiteColor());
		// The status bar padding keeps the top bar below it, and the clip height below subtracts
		// the same value.
		this.setPadding(0, statusBarHeight, 0, 0);

		// Top bar setup
		this.topBar = new FrameLayout(cxt);
		FrameLayout.LayoutParams topBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.topBarHeight);
		this.addView(this.topBar, topBarParams);

		// Back button
		this.backButton = new ImageView(cxt);
		this.backButton.setImageResource(R.drawable.ic_back);
		ThemeColors.applyShadowColor(this.getContext(), this.backButton);
		this.backButton.setOnTouchListener(this.touchListener);
		FrameLayout.LayoutParams backBtnParams = new FrameLayout.LayoutParams(
				DimensionScaler.fitHeight1080(132), DimensionScaler.fitHeight1080(132));
		backBtnParams.gravity = Gravity.CENTER_VERTICAL;
		this.topBar.addView(this.backButton, backBtnParams);
		addBarWord(this.topBar, this.backButton, R.string.album2_back, false);

		// Title text
		TextView titleText = new TextView(cxt);
		titleText.setText(this.getResources().getString(R.string.edit_clip));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
		titleText.setTextColor(ThemeColors.getBlackColor());
		titleText.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		titleParams.gravity = Gravity.CENTER_HORIZONTAL;
		this.topBar.addView(titleText, titleParams);

		// Finish button
		this.finishButton = new ImageView(cxt);
		ThemeColors.applyShadowColor(this.getContext(), this.finishButton);
		this.finishButton.setImageResource(R.drawable.ic_finish);
		this.finishButton.setOnTouchListener(this.touchListener);
		FrameLayout.LayoutParams finishBtnParams = new FrameLayout.LayoutParams(
				DimensionScaler.fitHeight1080(132), DimensionScaler.fitHeight1080(132));
		finishBtnParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		finishBtnParams.rightMargin = DimensionScaler.fitHeight1080(28);
		this.topBar.addView(this.finishButton, finishBtnParams);
		addBarWord(this.topBar, this.finishButton, R.string.finish, true);

		// Next step text
		this.nextStepText = new TextView(cxt);
		// Starts GONE; when shown, a tap saves just as the finish button does.
		this.nextStepText.setVisibility(GONE);
		this.nextStepText.setText(this.getResources().getString(R.string.next_step));
		this.nextStepText.setGravity(Gravity.CENTER);
		this.nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
		this.nextStepText.setTextColor(ThemeColors.getMutedColor());
		this.nextStepText.setOnTouchListener(this.touchListener);
		FrameLayout.LayoutParams nextTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		nextTextParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		nextTextParams.rightMargin = DimensionScaler.fitHeight1080(40);
		this.topBar.addView(this.nextStepText, nextTextParams);

		// Clip view
		int clipWidth = DisplayUtils.screenWidth;
		// If the scaled bars come out at 132 and 454, a 2340 px screen with an 80 px status bar
		// and no virtual keys gives 2340 - 80 - 132 - 454 - 0 = 1674 px for the clip view.
		int clipHeight = DisplayUtils.screenHeight - statusBarHeight - this.topBarHeight - this.bottomBarHeight - virtualKeyHeight;
		// The context is cast to Activity, so this page must be built with an Activity context or
		// the cast throws.
		this.clipView = new MyClipView((Activity)cxt, clipWidth, clipHeight, this.imageLoader);
		this.clipView.setAnimationLisenner(this.animationListener);
		this.clipView.setAreaCount(3);
		// ARGB colour: black with alpha 0x99, 153 of 255, dims the area outside the crop frame.
		this.clipView.maskColor = 0x99000000;
		this.clipView.touchIndex = -1;
		this.clipView.setMinScale(1.0f);
		FrameLayout.LayoutParams clipViewParams = new FrameLayout.LayoutParams(clipWidth, clipHeight);
		clipViewParams.topMargin = this.topBarHeight;
		this.addView(this.clipView, clipViewParams);

		// Bottom bar
		this.bottomBar = new FrameLayout(cxt);
		FrameLayout.LayoutParams bottomBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.bottomBarHeight);
		bottomBarParams.gravity = Gravity.BOTTOM;
		this.addView(this.bottomBar, bottomBarParams);

		// Tab buttons
		FrameLayout tabFrame = new FrameLayout(cxt);
		// -1 is MATCH_PARENT; the tab strip sits at the bottom of the bottom bar.
		FrameLayout.LayoutParams tabFrameParams = new FrameLayout.LayoutParams(
				-1, DimensionScaler.fitWidth1920(150));
		tabFrameParams.gravity = Gravity.BOTTOM;
		this.bottomBar.addView(tabFrame, tabFrameParams);

		// Tabs sit left, centre and right; setClipPageTab switches on the tag set here, so each
		// tag must match its case label exactly.
		this.clipTab = new MyButtons(cxt, R.drawable.beautify_clip_clip_out, R.drawable.beautify_clip_clip_over, 0);
		this.clipTab.setTag("剪裁");
		this.clipTab.setLabel(this.getResources().getString(R.string.edit_clip));
		this.clipTab.setLabelSize(10);
		this.clipTab.setSelectedState(true);
		this.clipTab.setOnTouchListener(this.touchListener);
		FrameLayout.LayoutParams clipTabParams = new FrameLayout.LayoutParams(
				DimensionScaler.fitHeight1080(270), -1);
		clipTabParams.setMargins(DimensionScaler.fitHeight1080(64), 0, 0, DimensionScaler.fitWidth1920(6));
		tabFrame.addView(this.clipTab, clipTabParams);

		this.rotateTab = new MyButtons(cxt, R.drawable.beautify_clip_rotation_out, R.drawable.beautify_clip_rotation_over, 0);
		this.rotateTab.setTag("旋转");
		this.rotateTab.setLabel(this.getResources().getString(R.string.edit_rotate));
		this.rotateTab.setLabelSize(10);
		this.rotateTab.setSelectedState(false);
		this.rotateTab.setOnTouchListener(this.touchListener);
		FrameLayout.LayoutParams rotateTabParams = new FrameLayout.LayoutParams(
				DimensionScaler.fitHeight1080(270), -1);
		rotateTabParams.gravity = Gravity.CENTER_HORIZONTAL;
		rotateTabParams.setMargins(0, 0, 0, DimensionScaler.fitWidth1920(6));
		tabFrame.addView(this.rotateTab, rotateTabParams);

		this.flipTab = new MyButtons(cxt, R.drawable.ic_flip_selected, R.drawable.ic_flip_normall, 0);
		this.flipTab.setTag("翻转");
		this.flipTab.setLabel(this.getResources().getString(R.string.edit_flip));
		this.flipTab.setLabelSize(10);
		this.flipTab.setSelectedState(false);
		this.flipTab.setOnTouchListener(this.touchListener);
		FrameLayout.LayoutParams flipTabParams = new FrameLayout.LayoutParams(
				DimensionScaler.fitHeight1080(270), -1);
		flipTabParams.setMargins(0, 0, DimensionScaler.fitHeight1080(64), DimensionScaler.fitWidth1920(6));
		flipTabParams.gravity = Gravity.END;
		tabFrame.addView(this.flipTab, flipTabParams);

		// Tab content container
		FrameLayout tabContentFrame = new FrameLayout(cxt);
		// The ratio list, rotate panel and flip panel share this one frame in the same place; only
		// the visibility that setClipPageTab sets decides which shows, and at first only the list
		// is visible.
		FrameLayout.LayoutParams tabContentParams = new FrameLayout.LayoutParams(
				-1, DimensionScaler.fitWidth1920(198));
		tabContentParams.gravity = Gravity.CENTER_HORIZONTAL;
		tabContentParams.topMargin = DimensionScaler.fitWidth1920(106);
		this.bottomBar.addView(tabContentFrame, tabContentParams);

		// Flip panel
		this.flipPanel = new FrameLayout(cxt);
		this.flipPanel.setVisibility(GONE);
		FrameLayout.LayoutParams flipPanelParams = new FrameLayout.LayoutParams(
				DimensionScaler.fitHeight1080(568), DimensionScaler.fitWidth1920(192));
		flipPanelParams.gravity = Gravity.CENTER;
		tabContentFrame.addView(this.flipPanel, flipPanelParams);

		this.flipHorizontalButton = new ImageView(this.getContext());
		ThemeColors.applyShadowColor(this.getContext(), this.flipHorizontalButton);
		this.flipHorizontalButton.setImageResource(R.drawable.ic_fliph);
		this.flipHorizontalButton.setOnTouchListener(this.touchListener);
		FrameLayout.LayoutParams flipHBtnParams = new FrameLayout.LayoutParams(
				DimensionScaler.fitHeight1080(192), -1);
		flipHBtnParams.gravity = Gravity.CENTER_VERTICAL;
		this.flipPanel.addView(this.flipHorizontalButton, flipHBtnParams);
		this.addWord(this.flipPanel, R.string.crop_flip_h, DimensionScaler.fitHeight1080(192), Gravity.START | Gravity.BOTTOM, 0);

		this.flipVerticalButton = new ImageView(this.getContext());
		ThemeColors.applyShadowColor(this.getContext(), this.flipVerticalButton);
		this.flipVerticalButton.setImageResource(R.drawable.ic_flipv);
		this.flipVerticalButton.setOnTouchListener(this.touchListener);
		FrameLayout.LayoutParams flipVBtnParams = new FrameLayout.LayoutParams(
				DimensionScaler.fitHeight1080(192), -1);
		flipVBtnParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		this.flipPanel.addView(this.flipVerticalButton, flipVBtnParams);
		this.addWord(this.flipPanel, R.string.crop_flip_v, DimensionScaler.fitHeight1080(192), Gravity.END | Gravity.BOTTOM, 0);

		// Rotate panel
		this.rotatePanel = new FrameLayout(cxt);
		this.rotatePanel.setVisibility(GONE);
		FrameLayout.LayoutParams rotatePanelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		rotatePanelParams.gravity = Gravity.CENTER_VERTICAL;
		tabContentFrame.addView(this.rotatePanel, rotatePanelParams);

		this.rotateButton = new ImageView(cxt);
		ThemeColors.applyShadowColor(this.getContext(), this.rotateButton);
		// The reset button starts unclickable with its off image; onViewClicked and
		// onSliderChanged turn it on once the photo is tilted or rotated.
		this.rotateButton.setClickable(false);
		this.rotateButton.setImageResource(R.drawable.clip_rotation_back_pressed_false);
		this.rotateButton.setOnTouchListener(this.touchListener);
		FrameLayout.LayoutParams rotateBtnParams = new FrameLayout.LayoutParams(
				DimensionScaler.fitHeight1080(90), DimensionScaler.fitHeight1080(90));
		rotateBtnParams.setMargins(DimensionScaler.fitHeight1080(24), 0, DimensionScaler.fitHeight1080(24), 0);
		rotateBtnParams.gravity = Gravity.CENTER_VERTICAL;
		this.rotatePanel.addView(this.rotateButton, rotateBtnParams);
		this.addWord(this.rotatePanel, R.string.crop_reset, DimensionScaler.fitHeight1080(90), Gravity.START | Gravity.CENTER_VERTICAL, DimensionScaler.fitHeight1080(24));

		// Slider spans 90 with steps of 10 around a centre of 45; it starts at defaultAngle so the
		// slider and the stored default agree.
		this.scaleAttached = new ScaleAttached(cxt);
		this.scaleAttached.setRange(90);
		this.scaleAttached.setStep(10);
		this.scaleAttached.setTextSize(13);
		this.scaleAttached.setCenterValue(45);
		this.scaleAttached.setTextColor(ThemeColors.getBlackColor());
		this.scaleAttached.setCurrentValue(this.defaultAngle);
		this.scaleAttached.SetOnAttachedChangeListener(this.attachedListener);
		this.scaleAttached.setTextMargin(DimensionScaler.fitWidth1920(36));
		FrameLayout.LayoutParams attachedParams = new FrameLayout.LayoutParams(
				DimensionScaler.fitHeight1080(780), -2);
		attachedParams.setMargins(DimensionScaler.fitHeight1080(150), 0, 0, 0);
		attachedParams.gravity = Gravity.CENTER_VERTICAL;
		this.rotatePanel.addView(this.scaleAttached, attachedParams);

		this.rotate90Button = new ImageView(cxt);
		ThemeColors.applyShadowColor(this.getContext(), this.rotate90Button);
		this.rotate90Button.setImageResource(R.drawable.beautify_clip_rotation_90);
		this.rotate90Button.setOnTouchListener(this.touchListener);
		FrameLayout.LayoutParams rotate90BtnParams = new FrameLayout.LayoutParams(
				DimensionScaler.fitHeight1080(90), DimensionScaler.fitHeight1080(90));
		rotate90BtnParams.setMargins(DimensionScaler.fitHeight1080(24), 0, DimensionScaler.fitHeight1080(24), 0);
		rotate90BtnParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		this.rotatePanel.addView(this.rotate90Button, rotate90BtnParams);
		this.addWord(this.rotatePanel, R.string.crop_turn, DimensionScaler.fitHeight1080(90), Gravity.END | Gravity.CENTER_VERTICAL, DimensionScaler.fitHeight1080(24));

		// Scale/ratio recycler list
		this.scaleRecycler = new RecyclerView(this.getContext());
		((SimpleItemAnimator) this.scaleRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
		this.scaleRecycler.getItemAnimator().setChangeDuration(0);
		FrameLayout.LayoutParams scaleRecyclerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		scaleRecyclerParams.gravity = Gravity.CENTER_VERTICAL;
		tabContentFrame.addView(this.scaleRecycler, scaleRecyclerParams);
	}

	/**
	 * A panel button's word, on its icon (in the icon's colour, which the editors tint black); a
	 * finger on the word reaches the button under it.
	 */
	private void addWord(FrameLayout panel, int word, int width, int gravity, int margin)
	{
		// Depends on call order: the icon must be the panel's last child, so call this straight
		// after adding the icon.
		View icon = panel.getChildAt(panel.getChildCount() - 1); // the icon just added
		TextView text = com.elnenor.view.IconWord.of(icon, word);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		text.setTextColor(ThemeColors.getWhiteColor());
		text.setBackgroundColor(ThemeColors.getBlackColor());
		text.setGravity(Gravity.CENTER);
		// The word is as wide as its icon and takes the same side margins, so it lines up with it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, -2, gravity);
		params.leftMargin = params.rightMargin = margin;
		actsAsIcon(text, icon);
		panel.addView(text, params);
	}

	@Override
	public void onScreenLayoutFallback(Context cxt, float screenScaleRatio, boolean isCompatMode, int statusBarHeight, int virtualKeyHeight)
	{
		if(this.clipView != null)
		{
			// Recomputes the clip height from the new status bar and virtual key heights;
			// resetLayout gets the old and new size before the new params are applied.
			ViewGroup.LayoutParams params = this.clipView.getLayoutParams();
			int oldHeight = params.height;
			params.height = DisplayUtils.screenHeight - statusBarHeight - this.topBarHeight - this.bottomBarHeight - virtualKeyHeight;
			this.clipView.resetLayout(params.width, oldHeight, params.width, params.height);
			this.clipView.setLayoutParams(params);
		}
		// Flips on every call, so two calls in a row restore false.
		this.layoutSwapped = !this.layoutSwapped;
	}

	@Override
	public void onEnter(HashMap<String, Object> params)
	{
		// Each key is taken only if present with the expected type; otherwise the field keeps its
		// earlier value, 0 on a first entry.
		if(params != null)
		{
			Object obj = params.get("imgShowW");
			if(obj != null && obj instanceof Float)
			{
				this.imgShowWidth = (Float)obj;
			}
			obj = params.get("imgShowH");
			if(obj != null && obj instanceof Float)
			{
				this.imgShowHeight = (Float)obj;
			}
			obj = params.get("imgW");
			if(obj != null && obj instanceof Integer)
			{
				this.imgWidth = (Integer)obj;
			}
			obj = params.get("imgH");
			if(obj != null && obj instanceof Integer)
			{
				this.imgHeight = (Integer)obj;
			}
			obj = params.get("imgShowTop");
			if(obj != null && obj instanceof Float)
			{
				this.imgShowTop = (Float)obj;
			}
			obj = params.get("topHeight");
			if(obj != null && obj instanceof Integer)
			{
				this.topPanelHeight = (Integer)obj;
			}
			obj = params.get("bottomHeight");
			if(obj != null && obj instanceof Integer)
			{
				this.bottomPanelHeight = (Integer)obj;
			}
			obj = params.get("key_current_show_image_position");
			if(obj != null && obj instanceof Integer)
			{
				this.currentPosition = (Integer)obj;
			}
			// Only the key's presence counts; its value is ignored.
			if(params.containsKey("from_preview_page"))
			{
				this.fromPreview = true;
			}
			obj = params.get("key_current_show_picture_path");
			if(obj != null && obj instanceof String)
			{
				this.picturePath = (String)obj;
			}
			obj = params.get("key_current_show_bitmap");
			if(obj != null && obj instanceof Bitmap)
			{
				this.sourceBitmap = (Bitmap)obj;
			}
			// noImageSize is set only when all seven geometry values are zero.
			if(this.imgShowWidth == 0.0f && this.imgShowHeight == 0.0f && this.imgShowTop == 0.0f
					&& this.imgWidth == 0 && this.imgHeight == 0 && this.bottomPanelHeight == 0 && this.topPanelHeight == 0)
			{
				this.noImageSize = true;
			}
			// Empties the caller's map once read.
			params.clear();
		}
		// A bitmap passed in params wins; otherwise the photo is decoded from picturePath at the
		// scaled 1920 width.
		if(this.sourceBitmap == null)
		{
			int targetWidth = DimensionScaler.fitWidth1920(1920);
			this.sourceBitmap = BitmapUtils.decodeBitmapScaled(this.getContext(), this.picturePath, true, targetWidth);
		}
		if(this.clipView != null)
		{
			this.clipView.setImage(null, this.sourceBitmap);
		}
		// Runs on every entry, building a new adapter with the first ratio selected, before the
		// zoom-in starts.
		this.initScaleList();
		this.playPageAnimation(true);
	}

	@Override
	public void onPageShow()
	{
		super.onPageShow();
		// checkPhotoExists returns true when the file is gone; the page then drops its bitmap and
		// blanks the clip view.
		if(this.checkPhotoExists(this.picturePath) && this.clipView != null)
		{
			this.sourceBitmap = null;
			this.clipView.setImage(null, null);
		}
	}

	@Override
	public void onPagePause()
	{
		super.onPagePause();
		this.showToastLong(R.string.图片处理_剪裁_照片裁剪);
	}

	@Override
	public void onBack()
	{
		// Back does nothing while a save is running.
		if(this.busy)
		{
			return;
		}
		// Only flips and rotation count as changes, not the chosen ratio; a flip tapped twice
		// clears its flag and no longer counts.
		this.hasChanges = this.flipHorizontal || this.flipVertical || this.angleAdjusted || this.rotated;
		if(this.hasChanges)
		{
			this.showAbandonDialog();
		}
		else
		{
			this.playPageAnimation(false);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// While busy, every touch is consumed here so no child view receives it.
		if(this.busy)
		{
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(this.busy)
		{
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void exitPage()
	{
		this.playPageAnimation(false);
	}

	private void resetRotation()
	{
		// Runs only if there is a tilt or a 90-degree rotation to undo; both flags are cleared
		// first.
		if(this.angleAdjusted || this.rotated)
		{
			this.angleAdjusted = false;
			this.rotated = false;
			if(this.rotateAngle != 0 && this.clipView != null)
			{
				// Animation time scales with the angle to unwind: 90 gives 300 ms, 270 gives 300 *
				// 270 / 90 = 900 ms, in integer math.
				int animTime = 300 * this.rotateAngle / 90;
				this.clipView.setAnimatTime(animTime);
				this.clipView.animateRotateTo(-this.rotateAngle);
				this.clipView.invalidate();
			}
			this.rotateAngle = 0;
			// Moves the slider from its last value back to defaultAngle over 200 ms, each frame
			// going through onRotateAnimUpdate.
			AnimUtils.animateFloat(200, this.sliderValue, this.defaultAngle, (animator) -> onRotateAnimUpdate(animator));
		}
	}

	private void onViewClicked(View view)
	{
		// Used only by the 90-degree branch to pick the reset button's image.
		boolean flag = true;
		if(view == this.backButton)
		{
			this.exitPage();
		}
		else if(view == this.finishButton || view == this.nextStepText)
		{
			this.startSave();
		}
		else if(view == this.clipTab || view == this.rotateTab || view == this.flipTab)
		{
			this.setClipPageTab((String)view.getTag());
		}
		else if(view == this.rotateButton)
		{
			this.resetRotation();
		}
		else if(view == this.rotate90Button)
		{
			// A tap while the previous quarter turn is still animating is dropped.
			if(this.rotating)
			{
				return;
			}
			this.rotating = true;
			if(this.clipView != null)
			{
				this.clipView.setAnimatTime(300);
				this.clipView.animateRotateTo(90);
				this.clipView.invalidate();
			}
			// Worked: 270 + 90 = 360, and 360 % 360 = 0, so rotated turns false; four taps return
			// to the start and, with no tilt, disable reset.
			this.rotateAngle = (this.rotateAngle + 90) % 360;
			this.rotated = this.rotateAngle != 0;
			if(this.rotateButton != null)
			{
				this.rotateButton.setClickable(this.angleAdjusted || this.rotated);
				if(!this.angleAdjusted && !this.rotated)
				{
					flag = false;
				}
				this.rotateButton.setImageResource(flag
						? R.drawable.clip_rotation_back_pressed_ture
						: R.drawable.clip_rotation_back_pressed_false);
			}
		}
		else if(view == this.flipHorizontalButton)
		{
			// Each tap toggles the flag, so two taps on the same button leave it false.
			this.flipHorizontal = !this.flipHorizontal;
			if(this.clipView != null)
			{
				this.clipView.animateFlipHorizontal();
				this.clipView.invalidate();
			}
		}
		else if(view == this.flipVerticalButton)
		{
			this.flipVertical = !this.flipVertical;
			if(this.clipView != null)
			{
				this.clipView.animateFlipVertical();
				this.clipView.invalidate();
			}
		}
	}

	private void initScaleList()
	{
		if(this.scaleRecycler != null)
		{
			// The ratios come from ClipUtils; the adapter marks position 0 selected before it is
			// attached.
			ArrayList<EditInfo> scales = ClipUtils.getClipRatios();
			ClipScaleRecyclerAdapter adapter = new ClipScaleRecyclerAdapter(scales);
			this.scaleRecycler.addItemDecoration(new RecyclerSpacesItem(
					DimensionScaler.fitHeight1080(35), DimensionScaler.fitHeight1080(53)));
			// One span with orientation 0, which is HORIZONTAL, gives a single scrolling row.
			StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, 0);
			this.scaleRecycler.setLayoutManager(layoutManager);
			adapter.setOnScaleSelectedListener(this.scaleItemListener);
			adapter.setSelectedPosition(0);
			this.scaleRecycler.setAdapter(adapter);
		}
	}

	private void initListeners()
	{
		// This one ScaleViewBase instance is set on every button; onViewClicked tells the buttons
		// apart by object identity.
		this.touchListener = new ScaleViewBase()
		{
			@Override
			public void onClicked(View view)
			{
				onViewClicked(view);
			}
		};
		this.imageLoader = new ClipView.BitmapProvider()
		{
			// maxSize and scaleFlag are ignored; the source is always decoded with false and -1.
			public Bitmap decodeBitmap(Object source, int maxSize, int scaleFlag)
			{
				Context context = getContext();
				return BitmapUtils.decodeBitmapScaled(context, source, false, -1);
			}

			@Override
			public Bitmap createBitmap(Object source, int maxSize, int scaleFlag)
			{
				return this.decodeBitmap(source, maxSize, scaleFlag);
			}
		};
		// These lambdas adapt the listener interfaces to the page's private handlers.
		this.animationListener = (rotating) -> setRotating(rotating);
		this.attachedListener = (value, x) -> onSliderChanged(value, x);
		this.scaleItemListener = (position, info) -> onScaleItemSelected(position, info);
	}

	private boolean checkPhotoExists(String path)
	{
		// Returns true, after a toast, when no file exists at the path; every caller treats true
		// as a reason to stop.
		if(!FileUtil.isExistingFile(path))
		{
			ToastUtils.show(this.getContext(), ResourceUtils.getStringFormatted(this.getContext(), R.string.PhotoNotExist));
			return true;
		}
		return false;
	}

	private void onRotateAnimUpdate(ValueAnimator animator)
	{
		// The animated value runs from sliderValue to defaultAngle and is pushed straight into the
		// slider.
		float value = (Float)animator.getAnimatedValue();
		if(this.scaleAttached != null)
		{
			this.scaleAttached.setCurrentValue(value);
			this.scaleAttached.invalidate();
		}
	}

	private void setRotating(boolean rotating)
	{
		this.rotating = rotating;
	}

	private void onSliderChanged(float value, int x)
	{
		if(this.clipView != null)
		{
			this.sliderValue = value;
			// The midpoint is x / 2 rounded by adding 0.5 and truncating: for x = 90, 45.5 becomes
			// 45, so a value of 47.3 gives a delta of 2.3 degrees of tilt.
			float angle = x / 2.0f + 0.5f;
			float delta = value - (int)angle;
			// A delta under half a degree, such as 45.2 - 45 = 0.2, does not count as a tilt.
			this.angleAdjusted = Math.abs(delta) >= 0.5;
			this.clipView.setImageRotation(delta);
			this.clipView.invalidate();
			// Reset is clickable while there is a tilt or a quarter turn to undo.
			this.rotateButton.setClickable(this.angleAdjusted || this.rotated);
			boolean isAdjusted = this.angleAdjusted || this.rotated;
			this.rotateButton.setImageResource(isAdjusted
					? R.drawable.clip_rotation_back_pressed_ture
					: R.drawable.clip_rotation_back_pressed_false);
		}
	}

	private void onScaleItemSelected(int position, EditInfo info)
	{
		// A nonzero item type shows a toast keyed by that type before the ratio is applied.
		if(info.getType() != 0)
		{
			this.showToast(info.getType());
		}
		this.selectedItem = info;
		if(this.clipView != null)
		{
			// The crop frame takes the ratio carried by the item; the list then scrolls to keep
			// the item in view.
			this.clipView.setAspectRatio(info.getScale());
			this.clipView.invalidate();
		}
		if(this.scaleRecycler != null)
		{
			this.scaleRecycler.smoothScrollToPosition(position);
		}
	}

	/**
	 * Runs on the worker thread started by startSave.
	 */
	private void saveEditedImage()
	{
		if(this.clipView != null)
		{
			int targetWidth = DimensionScaler.fitWidth1920(1920);
			// The photo is decoded again from picturePath, not taken from sourceBitmap, and the
			// clip view crops that copy.
			Bitmap source = BitmapUtils.decodeBitmapScaled(this.getContext(), this.picturePath, false, targetWidth);
			this.editedBitmap = this.clipView.cropBitmap(source);
		}
		// If the crop gives null or a recycled bitmap, nothing is written and saved stays false,
		// so the exit behaves like leaving without a save.
		if(this.editedBitmap != null && !this.editedBitmap.isRecycled())
		{
			// For position 0 the file is named <millis>_edit_1.jpg in the edit directory.
			this.savedPath = AppDirs.getEditDir() + File.separator + System.currentTimeMillis() + "_edit_" + (this.currentPosition + 1) + ".jpg";
			ImageUtils.WriteJpg(this.editedBitmap, 100, this.savedPath);
			this.saved = true;
		}
		// finishSave is posted whether or not the write happened, so the wait dialog always
		// closes.
		ThreadUtils.post(() -> finishSave());
	}

	private void finishSave()
	{
		this.toggleWaitDialog(false);
		this.playPageAnimation(false);
	}

	private void startSave()
	{
		// The storage check is made with 20 and false; a failed check or a missing photo stops
		// before any dialog or thread.
		if(!FileUtil.hasEnoughStorage(this.getContext(), 20, false))
		{
			ToastUtils.show(this.getContext(), ResourceUtils.getStringFormatted(this.getContext(), R.string.saveFail_sd_card_not_enough));
			return;
		}
		if(this.checkPhotoExists(this.picturePath))
		{
			return;
		}
		// busy is set before the thread starts, so touches and back are blocked until finishSave
		// clears it.
		this.toggleWaitDialog(true);
		new Thread(() -> saveEditedImage()).start();
	}

	private void showAbandonDialog()
	{
		// Built on first use and reused for later back presses.
		if(this.abandonDialog == null)
		{
			this.abandonDialog = AlbumTipDialog.obtain(this.getContext(), 1);
			this.abandonDialog.setTipText(this.getContext().getString(R.string.make_sure_abandon_edit_pic));
			this.abandonDialog.setListener(new AlbumTipDialog.TipDialogListener()
			{
				@Override
				public void onCancel(AlbumTipDialog dialog)
				{
					// Cancelling keeps the page open and only clears hasChanges.
					ClipPageV2.this.hasChanges = false;
				}

				@Override
				public void onConfirm(AlbumTipDialog dialog)
				{
					ClipPageV2.this.playPageAnimation(false);
				}
			});
		}
		this.abandonDialog.show();
	}

	private void playPageAnimation(boolean entering)
	{
		if(entering)
		{
			// Both bars fade in over 100 ms while sliding 174 scaled units in from outside their
			// edge.
			AnimUtils.fadeSlide(this.topBar, 100, 0.0f, 1.0f, -DimensionScaler.fitHeight1920Ratio(174), 0.0f, null);
			AnimUtils.fadeSlide(this.bottomBar, 100, 0.0f, 1.0f, DimensionScaler.fitHeight1920Ratio(174), 0.0f, null);

			// The zoom needs the caller's geometry, a bitmap and the clip view; without any of
			// them only the bars animate.
			if(!this.noImageSize && this.sourceBitmap != null && this.clipView != null)
			{
				float scaleX = this.clipView.scaleX;
				float bmpWidth = scaleX * this.sourceBitmap.getWidth();
				float bmpHeight = scaleX * this.sourceBitmap.getHeight();
				// Start scale is the old display size over the size shown here: a 1000 px wide
				// bitmap with scaleX 1.08 is drawn 1080 wide, and an imgShowWidth of 540 gives
				// 0.5.
				float scaleStartX = this.imgShowWidth / bmpWidth;
				float scaleStartY = this.imgShowHeight / bmpHeight;

				AnimationSet animSet = new AnimationSet(true);
				ScaleAnimation scaleAnim = new ScaleAnimation(
						scaleStartX, 1.0f, scaleStartY, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				// Fill-after keeps the end state, which is scale 1 and no offset, so the view
				// stays where its layout puts it.
				animSet.setFillAfter(true);
				animSet.addAnimation(scaleAnim);

				float visibleHeight = DisplayUtils.screenHeight
						- this.getCurrentNorthHeight()
						- this.topBarHeight
						- this.bottomBarHeight
						- this.getCurrentVirtualKeyHeight();
				float scaledHeight = visibleHeight * scaleStartY;
				float heightDiff = (scaledHeight - visibleHeight) / 2.0f;
				float visibleHeightDiff = (visibleHeight - bmpHeight) / 2.0f;
				// Example: visibleHeight 1500, scaleStartY 0.5, bmpHeight 1080 and imgShowTop 300
				// give heightDiff -375, visibleHeightDiff 210 and translateY = 300 - 105 - 375 =
				// -180.
				float translateY = this.imgShowTop - visibleHeightDiff * scaleStartY + heightDiff;

				TranslateAnimation translateAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, translateY, Animation.ABSOLUTE, 0.0f);
				animSet.addAnimation(translateAnim);
				animSet.setDuration(300);
				this.clipView.startAnimation(animSet);
			}
		}
		else
		{
			// After a successful save the tilt is kept and the zoom back is skipped; only the bars
			// fade.
			if(!this.saved)
			{
				// Unwinds tilt and quarter turns first so the zoom ends on an upright photo.
				this.resetRotation();

				if(!this.noImageSize && this.sourceBitmap != null && this.clipView != null)
				{
					float scaleX = this.clipView.scaleX;
					float bmpWidth = scaleX * this.sourceBitmap.getWidth();
					float bmpHeight = scaleX * this.sourceBitmap.getHeight();
					float scaleX2;
					float scaleY2;
					float scaledHeight;

					// Without a layout swap the photo zooms back to the rectangle the previous
					// page reported.
					if(!this.layoutSwapped)
					{
						scaleX2 = this.imgShowWidth / bmpWidth;
						scaleY2 = this.imgShowHeight / bmpHeight;
						scaledHeight = this.imgShowTop;
					}
					else
					{
						float visibleHeight = (float)(DisplayUtils.screenHeight
								- this.getCurrentNorthHeight()
								- this.topPanelHeight
								- this.bottomPanelHeight
								- this.getCurrentVirtualKeyHeight());
						// After a swap the target is recomputed by fitting imgWidth by imgHeight
						// into the screen width and visibleHeight: 4000 by 3000 into 1080 by 1600
						// gives min(0.27, 0.533) = 0.27, so 810 px tall.
						float scaleFull = Math.min((float)DisplayUtils.screenWidth * 1.0f / (float)this.imgWidth,
								visibleHeight * 1.0f / (float)this.imgHeight);
						scaledHeight = (float)this.imgHeight * scaleFull;
						scaleX2 = (float)this.imgWidth * scaleFull / bmpWidth;
						scaleY2 = scaledHeight / bmpHeight;
						// scaledHeight is reused as the top offset of that centred photo: (1600 -
						// 810) / 2 = 395.
						scaledHeight = (visibleHeight - scaledHeight) / 2.0f;
					}

					AnimationSet animSet = new AnimationSet(true);
					ScaleAnimation scaleAnim = new ScaleAnimation(
							1.0f, scaleX2, 1.0f, scaleY2,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					// No fill-after: the view snaps back when the animation ends, as the page is
					// leaving.
					animSet.setFillAfter(false);
					animSet.addAnimation(scaleAnim);

					float visibleHeight = DisplayUtils.screenHeight
							- this.getCurrentNorthHeight()
							- this.topBarHeight
							- this.bottomBarHeight
							- this.getCurrentVirtualKeyHeight();
					float scaledVisibleHeight = visibleHeight * scaleY2;
					float heightDiff = (scaledVisibleHeight - visibleHeight) / 2.0f;
					float visibleHeightDiff = (visibleHeight - bmpHeight) / 2.0f;
					float translateY;
					if(!this.layoutSwapped)
					{
						translateY = this.imgShowTop - visibleHeightDiff * scaleY2 + heightDiff;
					}
					else
					{
						translateY = scaledHeight - visibleHeightDiff * scaleY2 + heightDiff;
					}

					// Only the end Y moves, the reverse of the entry slide.
					TranslateAnimation translateAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, translateY);
					animSet.addAnimation(translateAnim);
					animSet.setDuration(200);
					this.clipView.startAnimation(animSet);
				}
			}

			// Both bars fade out over 200 ms; only the bottom bar's listener hands off, so the
			// site is called once per exit.
			AnimUtils.fadeSlide(this.topBar, 200, 1.0f, 0.0f, 0.0f, -DimensionScaler.fitHeight1920Ratio(174), null);
			AnimUtils.fadeSlide(this.bottomBar, 200, 1.0f, 0.0f, 0.0f, DimensionScaler.fitHeight1920Ratio(174),
					new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationEnd(Animator animation)
						{
							if(ClipPageV2.this.site != null)
							{
								HashMap<String, Object> params = new HashMap<>();
								// A saved result passes the cropped bitmap and file path to
								// launchClipFromEdit; otherwise launchClip gets only key_is_edited
								// set to false.
								if(ClipPageV2.this.saved)
								{
									params.put("key_is_edited", true);
									params.put("key_edit_bmp", ClipPageV2.this.editedBitmap);
									params.put("key_edit_path", ClipPageV2.this.savedPath);
									ClipPageV2.this.site.launchClipFromEdit(ClipPageV2.this.getContext(), params);
								}
								else
								{
									params.put("key_is_edited", false);
									ClipPageV2.this.site.launchClip(ClipPageV2.this.getContext(), params);
								}
							}
						}
					});
		}
	}

	/**
	 * The dialog is created on first use; busy follows its shown state.
	 */
	private void toggleWaitDialog(boolean show)
	{
		if(this.waitDialog == null)
		{
			this.waitDialog = new WaitDialog(this.getContext(), this);
		}
		if(show)
		{
			this.busy = true;
			this.waitDialog.show();
		}
		else
		{
			this.busy = false;
			this.waitDialog.dismiss();
		}
	}

	private void setClipPageTab(String tag)
	{
		// A null or empty tag, or one matching no case, changes nothing.
		if(!TextUtils.isEmpty(tag))
		{
			switch(tag)
			{
				case "剪裁":
					this.showToastCentered(R.string.图片处理_剪裁_剪裁);
					// Each case selects its own tab, shows its own content and hides any other
					// content that is VISIBLE; a panel still GONE stays GONE until its tab is
					// first chosen.
					this.clipTab.setSelectedState(true);
					this.rotateTab.setSelectedState(false);
					this.flipTab.setSelectedState(false);
					this.scaleRecycler.setVisibility(VISIBLE);
					if(this.rotatePanel.getVisibility() == VISIBLE)
					{
						// Panels that are switched away from become INVISIBLE, not GONE; only
						// the chosen one is set VISIBLE.
						this.rotatePanel.setVisibility(INVISIBLE);
						this.showToastCentered(R.string.图片处理_剪裁_旋转);
					}
					if(this.flipPanel.getVisibility() == VISIBLE)
					{
						this.flipPanel.setVisibility(INVISIBLE);
						this.showToastLong(R.string.图片处理_剪裁_翻转);
					}
					break;
				case "旋转":
					this.showToastCentered(R.string.图片处理_剪裁_旋转);
					this.clipTab.setSelectedState(false);
					this.rotateTab.setSelectedState(true);
					this.flipTab.setSelectedState(false);
					this.rotatePanel.setVisibility(VISIBLE);
					if(this.scaleRecycler.getVisibility() == VISIBLE)
					{
						this.scaleRecycler.setVisibility(INVISIBLE);
						this.showToastLong(R.string.图片处理_剪裁_剪裁);
					}
					if(this.flipPanel.getVisibility() == VISIBLE)
					{
						this.flipPanel.setVisibility(INVISIBLE);
						this.showToastLong(R.string.图片处理_剪裁_翻转);
					}
					break;
				case "翻转":
					this.showToastCentered(R.string.图片处理_剪裁_翻转);
					this.clipTab.setSelectedState(false);
					this.rotateTab.setSelectedState(false);
					this.flipTab.setSelectedState(true);
					this.flipPanel.setVisibility(VISIBLE);
					if(this.scaleRecycler.getVisibility() == VISIBLE)
					{
						this.scaleRecycler.setVisibility(INVISIBLE);
						this.showToastLong(R.string.图片处理_剪裁_剪裁);
					}
					if(this.rotatePanel.getVisibility() == VISIBLE)
					{
						this.rotatePanel.setVisibility(INVISIBLE);
						this.showToastCentered(R.string.图片处理_剪裁_旋转);
					}
					break;
			}
		}
	}
}
