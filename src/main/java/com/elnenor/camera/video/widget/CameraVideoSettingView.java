/*
 * Builds a camera video setting overlay entirely in code: a compact info bar showing the current
 * section mode, duration and ratio, and a hidden rounded panel with three rows of choices for
 * ratio, duration and section. Every tappable option shares one touch listener, which maps the
 * tapped view to a numeric code and calls setRatio, setDuration or setSection with isUser true.
 * Those setters update highlighting and the info bar, then report the change to
 * VideoSettingCallback. setState drives the same setters with isUser false, so host-driven updates
 * are never reported back. Tapping the info bar fades the panel in or out through showPanel.
 */
package com.elnenor.camera.video.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.camera.config.CameraConfig;
import com.elnenor.camera.VideoSettingCallback;
import com.elnenor.camera.widget.RoundRectDrawable;
import com.elnenor.camera21.R;
import com.elnenor.theme.ThemeColors;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimatorUtils;
import com.elnenor.utils.ColorTintUtils;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.utils.DimenUtils;

/**
 * Holds two children of this FrameLayout, both created in initViews: the panel at the top, and the
 * info bar pushed down by a top margin.
 */
public class CameraVideoSettingView extends FrameLayout {
	/**
	 * Starts GONE. Its visibility is the only record of whether the panel is open, and it is read
	 * by showPanel, isPanelShowing and the info-bar tap.
	 */
	public FrameLayout settingPanel;
	/**
	 * Read only by applyTheme; while it is null, applyTheme does nothing.
	 */
	private CameraConfig config;
	private ImageView radio9x16Icon;
	private ImageView radio16x9Icon;
	private ImageView radio235Icon;
	private ImageView radio1x1Icon;
	/**
	 * Small icon at the end of the info bar that mirrors the selected ratio. Its drawable is first
	 * set by setRatio or showLockedRatio.
	 */
	private ImageView ratioIcon;

	private TextView radioLabel;
	private TextView duration5Text;
	private TextView duration10Text;
	private TextView duration15Text;
	private TextView duration30Text;
	/**
	 * Shares the rightmost duration slot with duration30Text and is shown only by
	 * setMusicDuration. setSection with any non-zero type hides it again.
	 */
	private TextView musicDurationText;
	private TextView durationLabel;

	private TextView sectionMusicText;
	private TextView section2Text;
	private TextView section4Text;
	private TextView section6Text;
	private TextView sectionFreeText;
	private TextView sectionLabel;

	private LinearLayout infoBar;
	private TextView sectionInfoText;
	private View separatorLeft;
	private TextView durationInfoText;
	private View separatorRight;

	/**
	 * Created in initClickListener and installed as the touch listener on every tappable view, so
	 * it must be assigned before initViews runs.
	 */
	protected OnAnimationClickListener clickListener;
	/**
	 * Reused buffer for the section summary. setSection clears it with setLength(0) before
	 * appending, so text does not pile up across calls.
	 */
	private StringBuilder sectionBuilder = new StringBuilder();
	/**
	 * Gets onRatioChanged, onDurationChanged and onSectionChanged only for user-originated
	 * changes, plus onSettingPanelShow from showPanel. Every call site checks it for null.
	 */
	public VideoSettingCallback uiCallback;

	/**
	 * The -1 start values match no code the setters use, so the first call to each setter always
	 * passes its same-value check. Example: a fresh view given setState(2, 15, 4) applies all
	 * three values, while a second identical call changes nothing.
	 */
	private int sectionType = -1;
	private long durationSeconds = -1;
	private int ratioType = -1;
	/**
	 * Set only by showLockedRatio and never cleared. While it is true, setRatio(1, ...) stores the
	 * type but returns before touching any icon.
	 */
	private boolean fixedRatio = false;
	/**
	 * True from the start to the end of a showPanel fade; showPanel drops every request while it
	 * is set.
	 */
	private boolean animating = false;

	public CameraVideoSettingView(@NonNull Context context) {
		super(context);
		// Order matters: the panel and info bar views register clickListener as their touch
		// listener while they are built, so building them first would register null.
		initClickListener();
		initViews();
	}

	/**
	 * Applies host-supplied values without firing callbacks. Section runs before duration because
	 * a non-zero section rewrites the duration text from the stored durationSeconds. Example: on a
	 * fresh view, setState(1, 10, 2) makes setSection write "-1s", and setDuration then replaces
	 * it with "10s".
	 */
	public void setState(int radioType, long durationSeconds, int sectionType) {
		setRatio(radioType, false);
		setSection(sectionType, false);
		setDuration(durationSeconds, false);
	}

	/**
	 * Reduces the ratio row to one fixed choice. The other three icons are hidden, and the 1:1
	 * icon gets the drawable that radio9x16Icon uses, tinted in the secondary color. Removing its
	 * touch listener makes that icon ignore taps. fixedRatio keeps later setRatio(1, ...) calls
	 * from redrawing the icons set here.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void showLockedRatio() {
		fixedRatio = true;
		ratioIcon.setImageResource(R.drawable.ic_video_min_9_16_white);
		radio235Icon.setVisibility(GONE);
		radio16x9Icon.setVisibility(GONE);
		radio9x16Icon.setVisibility(GONE);
		radio1x1Icon.setImageResource(R.drawable.ic_video_big_9_16_black);
		ColorTintUtils.tintImage(getContext(), radio1x1Icon, ThemeColors.getSecondaryColor());
		radio1x1Icon.setOnTouchListener(null);
	}

	/**
	 * Returns the last code passed to setRatio, or -1 before any ratio is set. Under fixedRatio it
	 * can be 1 even though setRatio drew nothing.
	 */
	public int getRadio() {
		return ratioType;
	}

	/**
	 * Replaces any previous callback. Passing null silences all reports, since every call site
	 * checks for null.
	 */
	public void setCameraVideoSettingUICallback(VideoSettingCallback callback) {
		uiCallback = callback;
	}

	/**
	 * Only stores the config and does not reapply colors, so call applyTheme afterwards for it to
	 * take effect.
	 */
	public void setConfig(CameraConfig config) {
		this.config = config;
	}

	/**
	 * Recolors only the info bar to suit the camera background: white texts, dots and icon tint on
	 * one bar drawable for a dark background, black on the other drawable otherwise. The panel
	 * keeps its fixed colors. With no config set, this returns without changes.
	 */
	public void applyTheme() {
		if(config != null) {
			if(config.isDarkBackground()) {
				infoBar.setBackground(getContext().getResources().getDrawable(R.drawable.page_camera_video_setting_view_shape_bg));
				durationInfoText.setTextColor(Color.WHITE);
				sectionInfoText.setTextColor(Color.WHITE);
				ColorTintUtils.tintImage(getContext(), ratioIcon, Color.WHITE);
				separatorLeft.setBackgroundColor(Color.WHITE);
				separatorRight.setBackgroundColor(Color.WHITE);
			}else {
				infoBar.setBackground(getContext().getResources().getDrawable(R.drawable.page_camera_video_setting_view_shape_black_bg));
				durationInfoText.setTextColor(Color.BLACK);
				sectionInfoText.setTextColor(Color.BLACK);
				ColorTintUtils.tintImage(getContext(), ratioIcon, Color.BLACK);
				separatorLeft.setBackgroundColor(Color.BLACK);
				separatorRight.setBackgroundColor(Color.BLACK);
			}
		}
	}

	private void initClickListener() {
		// Identifies each tappable view by reference, not by id, and maps it to the code its
		// setter expects. isUser is always true here, so the callback fires.
		clickListener = new AnimationClickListener() {
			@Override
			public void onAnimationClick(View v) {
				if(v == radio9x16Icon) {
					setRatio(1, true);
				}else if(v == radio16x9Icon) {
					setRatio(2, true);
				}else if(v == radio235Icon) {
					setRatio(3, true);
				}else if(v == radio1x1Icon) {
					setRatio(4, true);
				}else if(v == duration5Text) {
					setDuration(5L, true);
				}else if(v == duration10Text) {
					setDuration(10L, true);
				}else if(v == duration15Text) {
					setDuration(15L, true);
				}else if(v == duration30Text) {
					setDuration(30L, true);
				}else if(v == sectionMusicText) {
					setSection(0, true);
				}else if(v == section2Text) {
					setSection(2, true);
				}else if(v == section4Text) {
					setSection(4, true);
				}else if(v == section6Text) {
					setSection(6, true);
				}else if(v == sectionFreeText) {
					setSection(1, true);
				}else if(v == infoBar) {
					// Records a statistics event for the info-bar tap before toggling.
					MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_点击段数时长画幅icon);
					if(settingPanel.getVisibility() == VISIBLE) {
						showPanel(false, true);
					}else {
						showPanel(true, true);
					}
				}
			}
		};
	}

	private void initViews() {
		initPanel();
		initInfoBar();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initPanel() {
		// Dimmed black for the row labels, and also used by setRatio for unselected ratio icons.
		// defaultColor below is the unselected text color that the setters restore.
		int alphaColor = ColorUtils.setAlphaComponent(Color.BLACK, 76); //#4c000000
		int defaultColor = Color.parseColor("#333333");

		settingPanel = new FrameLayout(getContext());
		RoundRectDrawable roundDrawable = new RoundRectDrawable();
		// Near-opaque white rounded background behind all three rows.
		roundDrawable.setColor(ColorUtils.setAlphaComponent(Color.WHITE, 244));
		roundDrawable.setRadius(DimenUtils.widthPx(8), DimenUtils.widthPx(8));
		settingPanel.setBackground(roundDrawable);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = DimenUtils.widthPx(30);
		layoutParams.rightMargin = DimenUtils.widthPx(30);
		addView(settingPanel, layoutParams);
		// Clickable so taps on empty panel area are consumed by the panel and do not reach views
		// beneath it.
		settingPanel.setClickable(true);
		// Starts hidden; only showPanel changes its visibility afterwards.
		settingPanel.setVisibility(GONE);

		/*********** 画幅 ***********/
		LinearLayout radioPanel = new LinearLayout(getContext());
		// Each of the three rows is heightPx(184) tall, and they are stacked by top margin: ratio
		// at 0, duration at 184 and section at 184 + 184, with a divider at each boundary.
		// Changing the row height means changing all of these margins together.
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.heightPx(184));
		layoutParams.leftMargin = DimenUtils.widthPx(48 + 22);
		layoutParams.rightMargin = DimenUtils.widthPx(24);
		settingPanel.addView(radioPanel, layoutParams);
		
		radioLabel = new TextView(getContext());
		radioLabel.setText(getContext().getString(R.string.camera_set_radio));
		radioLabel.setTextColor(alphaColor);
		radioLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		radioLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		// The ratio row is a horizontal LinearLayout: a fixed-width label, then four 166-wide
		// cells, each centring one icon, in the order 9:16, 16:9, 2.35:1, 1:1.
		LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(DimenUtils.widthPx(262), LinearLayout.LayoutParams.MATCH_PARENT);
		radioPanel.addView(radioLabel, labelLayoutParams);

		FrameLayout ratio1FrameLayout = new FrameLayout(getContext());
		labelLayoutParams = new LinearLayout.LayoutParams(DimenUtils.widthPx(166), LinearLayout.LayoutParams.MATCH_PARENT);
		radioPanel.addView(ratio1FrameLayout, labelLayoutParams);

		radio9x16Icon = new ImageView(getContext());
		radio9x16Icon.setImageResource(R.drawable.ic_video_big_9_16_black);
		radio9x16Icon.setId(R.id.iv_radio_9_16);
		FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.gravity = Gravity.CENTER;
		ratio1FrameLayout.addView(radio9x16Icon, layoutParams1);
		radio9x16Icon.setOnTouchListener(clickListener);

		FrameLayout ratio2FrameLayout = new FrameLayout(getContext());
		labelLayoutParams = new LinearLayout.LayoutParams(DimenUtils.widthPx(166), LinearLayout.LayoutParams.MATCH_PARENT);
		radioPanel.addView(ratio2FrameLayout, labelLayoutParams);

		radio16x9Icon = new ImageView(getContext());
		radio16x9Icon.setImageResource(R.drawable.ic_video_big_16_9_black);
		radio16x9Icon.setId(R.id.iv_radio_16_9);
		layoutParams1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.gravity = Gravity.CENTER;
		ratio2FrameLayout.addView(radio16x9Icon, layoutParams1);
		radio16x9Icon.setOnTouchListener(clickListener);

		FrameLayout ratio3FrameLayout = new FrameLayout(getContext());
		labelLayoutParams = new LinearLayout.LayoutParams(DimenUtils.widthPx(166), LinearLayout.LayoutParams.MATCH_PARENT);
		radioPanel.addView(ratio3FrameLayout, labelLayoutParams);

		radio235Icon = new ImageView(getContext());
		radio235Icon.setImageResource(R.drawable.ic_video_big_235_black);
		radio235Icon.setId(R.id.iv_radio_235);
		layoutParams1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.gravity = Gravity.CENTER;
		ratio3FrameLayout.addView(radio235Icon, layoutParams1);
		radio235Icon.setOnTouchListener(clickListener);

		FrameLayout ratio4FrameLayout = new FrameLayout(getContext());
		labelLayoutParams = new LinearLayout.LayoutParams(DimenUtils.widthPx(166), LinearLayout.LayoutParams.MATCH_PARENT);
		radioPanel.addView(ratio4FrameLayout, labelLayoutParams);

		radio1x1Icon = new ImageView(getContext());
		radio1x1Icon.setImageResource(R.drawable.ic_video_big_1_1_black);
		radio1x1Icon.setId(R.id.iv_radio_1_1);
		layoutParams1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.gravity = Gravity.CENTER;
		ratio4FrameLayout.addView(radio1x1Icon, layoutParams1);
		radio1x1Icon.setOnTouchListener(clickListener);

		//分割线
		View divider = new View(getContext());
		divider.setBackgroundColor(Color.parseColor("#0f000000"));
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.heightPx(2));
		layoutParams.leftMargin = DimenUtils.widthPx(34);
		layoutParams.rightMargin = DimenUtils.widthPx(34);
		// Drawn on the boundary between the ratio row and the duration row.
		layoutParams.topMargin = DimenUtils.widthPx(184);
		settingPanel.addView(divider, layoutParams);

		/*********** 时长 ***********/
		RelativeLayout durationPanel = new RelativeLayout(getContext());
		// A RelativeLayout lets the options chain from the right edge. 30s aligns to the parent's
		// right, and 15s, 10s and 5s each sit LEFT_OF the one before by id. That is why every
		// option is given its own id.
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.heightPx(184));
		layoutParams.leftMargin = DimenUtils.widthPx(48 + 22);
		layoutParams.rightMargin = DimenUtils.widthPx(24);
		layoutParams.topMargin = DimenUtils.widthPx(184);
		settingPanel.addView(durationPanel, layoutParams);

		durationLabel = new TextView(getContext());
		durationLabel.setText(getContext().getString(R.string.camera_set_duration));
		durationLabel.setTextColor(alphaColor);
		durationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		durationPanel.addView(durationLabel, relativeLayoutParams);

		// Uses the same right-aligned slot as duration30Text. In section mode 0 the preset
		// durations are GONE, so this label, once shown by setMusicDuration, has that slot to
		// itself.
		musicDurationText = new TextView(getContext());
		musicDurationText.setTextColor(ThemeColors.getSecondaryColor());
		musicDurationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		musicDurationText.setGravity(Gravity.CENTER);
		relativeLayoutParams = new RelativeLayout.LayoutParams(DimenUtils.widthPx(166), RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		durationPanel.addView(musicDurationText, relativeLayoutParams);
		musicDurationText.setVisibility(GONE);
		musicDurationText.setOnTouchListener(clickListener);
		
		duration30Text = new TextView(getContext());
		duration30Text.setId(R.id.tv_duration_30);
		duration30Text.setText(getResources().getString(R.string.camera_video_times_30s));
		duration30Text.setTextColor(defaultColor);
		duration30Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		duration30Text.setGravity(Gravity.CENTER);
		relativeLayoutParams = new RelativeLayout.LayoutParams(DimenUtils.widthPx(166), RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		durationPanel.addView(duration30Text, relativeLayoutParams);
		duration30Text.setOnTouchListener(clickListener);

		duration15Text = new TextView(getContext());
		duration15Text.setId(R.id.tv_duration_15);
		duration15Text.setText(getResources().getString(R.string.camera_video_times_15s));
		duration15Text.setTextColor(defaultColor);
		duration15Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		duration15Text.setGravity(Gravity.CENTER);
		relativeLayoutParams = new RelativeLayout.LayoutParams(DimenUtils.widthPx(166), RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		relativeLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_duration_30);
		durationPanel.addView(duration15Text, relativeLayoutParams);
		duration15Text.setOnTouchListener(clickListener);
		
		duration10Text = new TextView(getContext());
		duration10Text.setId(R.id.tv_duration_10);
		duration10Text.setText(getResources().getString(R.string.camera_video_times_10s));
		duration10Text.setTextColor(defaultColor);
		duration10Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		duration10Text.setGravity(Gravity.CENTER);
		relativeLayoutParams = new RelativeLayout.LayoutParams(DimenUtils.widthPx(166), RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		relativeLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_duration_15);
		durationPanel.addView(duration10Text, relativeLayoutParams);
		duration10Text.setOnTouchListener(clickListener);
		
		duration5Text = new TextView(getContext());
		duration5Text.setId(R.id.tv_duration_5);
		duration5Text.setText(getResources().getString(R.string.camera_video_times_5s));
		duration5Text.setTextColor(defaultColor);
		duration5Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		duration5Text.setGravity(Gravity.CENTER);
		relativeLayoutParams = new RelativeLayout.LayoutParams(DimenUtils.widthPx(166), RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		relativeLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_duration_10);
		durationPanel.addView(duration5Text, relativeLayoutParams);
		duration5Text.setOnTouchListener(clickListener);
		
		//分割线
		divider = new View(getContext());
		divider.setBackgroundColor(Color.parseColor("#0f000000"));
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.heightPx(2));
		layoutParams.leftMargin = DimenUtils.widthPx(34);
		layoutParams.rightMargin = DimenUtils.widthPx(34);
		// Drawn on the boundary between the duration row and the section row.
		layoutParams.topMargin = DimenUtils.widthPx(368);
		settingPanel.addView(divider, layoutParams);

		/*********** 分段 ***********/
		RelativeLayout sectionPanel = new RelativeLayout(getContext());
		// The section row uses the same right-to-left chain: free at the right edge, then 6, 4 and
		// 2 to its left.
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.heightPx(184));
		layoutParams.leftMargin = DimenUtils.widthPx(48 + 22);
		layoutParams.rightMargin = DimenUtils.widthPx(24);
		layoutParams.topMargin = DimenUtils.widthPx(184 + 184);
		settingPanel.addView(sectionPanel, layoutParams);

		sectionLabel = new TextView(getContext());
		sectionLabel.setText(getContext().getString(R.string.camera_set_section));
		sectionLabel.setTextColor(alphaColor);
		sectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		sectionPanel.addView(sectionLabel, relativeLayoutParams);
		
		sectionFreeText = new TextView(getContext());
		sectionFreeText.setId(R.id.tv_section_free);
		sectionFreeText.setText(getContext().getString(R.string.camera_set_section_free));
		sectionFreeText.setTextColor(defaultColor);
		sectionFreeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		sectionFreeText.setGravity(Gravity.CENTER);
		relativeLayoutParams = new RelativeLayout.LayoutParams(DimenUtils.widthPx(166), RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sectionPanel.addView(sectionFreeText, relativeLayoutParams);
		sectionFreeText.setOnTouchListener(clickListener);

		section6Text = new TextView(getContext());
		section6Text.setId(R.id.tv_section_6);
		section6Text.setText(getContext().getString(R.string.camera_set_section_6));
		section6Text.setTextColor(defaultColor);
		section6Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		section6Text.setGravity(Gravity.CENTER);
		relativeLayoutParams = new RelativeLayout.LayoutParams(DimenUtils.widthPx(166), RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		relativeLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_section_free);
		sectionPanel.addView(section6Text, relativeLayoutParams);
		section6Text.setOnTouchListener(clickListener);

		section4Text = new TextView(getContext());
		section4Text.setId(R.id.tv_section_4);
		section4Text.setText(getContext().getString(R.string.camera_set_section_4));
		section4Text.setTextColor(defaultColor);
		section4Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		section4Text.setGravity(Gravity.CENTER);
		relativeLayoutParams = new RelativeLayout.LayoutParams(DimenUtils.widthPx(166), RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		relativeLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_section_6);
		sectionPanel.addView(section4Text, relativeLayoutParams);
		section4Text.setOnTouchListener(clickListener);

		section2Text = new TextView(getContext());
		section2Text.setId(R.id.tv_section_2);
		section2Text.setText(getContext().getString(R.string.camera_set_section_2));
		section2Text.setTextColor(defaultColor);
		section2Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		section2Text.setGravity(Gravity.CENTER);
		relativeLayoutParams = new RelativeLayout.LayoutParams(DimenUtils.widthPx(166), RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		relativeLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_section_4);
		sectionPanel.addView(section2Text, relativeLayoutParams);
		section2Text.setOnTouchListener(clickListener);

		// The music option is right-aligned too, in the same slot as the free option.
		// setSection(0) hides the free option, so only this one shows there.
		sectionMusicText = new TextView(getContext());
		sectionMusicText.setId(R.id.tv_section_music);
		sectionMusicText.setText(getContext().getString(R.string.camera_set_section_music));
		sectionMusicText.setTextColor(defaultColor);
		sectionMusicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		sectionMusicText.setGravity(Gravity.CENTER);
		relativeLayoutParams = new RelativeLayout.LayoutParams(DimenUtils.widthPx(166), RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sectionPanel.addView(sectionMusicText, relativeLayoutParams);
		sectionMusicText.setOnTouchListener(clickListener);
		// INVISIBLE hides the option until setSection switches it to VISIBLE for mode 0.
		sectionMusicText.setVisibility(View.INVISIBLE);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initInfoBar() {
		// A horizontal pill that reads, left to right: section summary, dot, duration text, dot,
		// ratio icon. Its contents are filled in later by setSection, setDuration and setRatio.
		infoBar = new LinearLayout(getContext());
		infoBar.setOrientation(LinearLayout.HORIZONTAL);

		infoBar.setBackground(getContext().getResources().getDrawable(R.drawable.page_camera_video_setting_view_shape_bg));
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DimenUtils.heightPx(80));
		layoutParams.gravity = Gravity.RIGHT;
		layoutParams.rightMargin = DimenUtils.widthPx(30);
		// Right-aligned and placed by a fixed top margin that does not depend on the panel's
		// height.
		layoutParams.topMargin = DimenUtils.widthPx(581);
		addView(infoBar, layoutParams);
		// Tapping anywhere on the bar toggles the panel through clickListener.
		infoBar.setOnTouchListener(clickListener);
		
		sectionInfoText = new TextView(getContext());
		// sectionBuilder is still empty here, so the summary stays blank until the first
		// setSection.
		sectionInfoText.setText(sectionBuilder.toString());
		sectionInfoText.setTextColor(Color.WHITE);
		sectionInfoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = DimenUtils.widthPx(11 * 3);
		infoBar.addView(sectionInfoText, lp);

		// The two separators are 4 by 4 squares drawn as dots; applyTheme recolors them along with
		// the texts.
		separatorLeft = new View(getContext());
		separatorLeft.setBackgroundColor(Color.WHITE);
		lp = new LinearLayout.LayoutParams(DimenUtils.widthPx(4), DimenUtils.widthPx(4));
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = DimenUtils.widthPx(6 * 3);
		infoBar.addView(separatorLeft, lp);
		
		durationInfoText = new TextView(getContext());
		durationInfoText.setTextColor(Color.WHITE);
		durationInfoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = DimenUtils.widthPx(6 * 3);
		lp.gravity = Gravity.CENTER_VERTICAL;
		infoBar.addView(durationInfoText, lp);
		
		separatorRight = new View(getContext());
		separatorRight.setBackgroundColor(Color.WHITE);
		lp = new LinearLayout.LayoutParams(DimenUtils.widthPx(4), DimenUtils.widthPx(4));
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = DimenUtils.widthPx(6 * 3);
		infoBar.addView(separatorRight, lp);
		
		ratioIcon = new ImageView(getContext());
		// FIT_XY scales whichever ratio drawable is set to the same fixed square frame.
		ratioIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		// Tinted before any image is assigned; setRatio or showLockedRatio supplies the drawable
		// later.
		ColorTintUtils.tintImage(getContext(), ratioIcon, Color.WHITE);
		lp = new LinearLayout.LayoutParams(DimenUtils.widthPx(12 * 3), DimenUtils.widthPx(12 * 3));
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = DimenUtils.widthPx(6 * 3);
		lp.rightMargin = DimenUtils.widthPx(11 * 3);
		infoBar.addView(ratioIcon, lp);
	}

	/**************************** 画幅 ****************************/

	// 1 = 9:16, 2 = 16:9, 3 = 2.35:1, 4 = 1:1
	private void setRatio(int type, boolean isUser) {
		// Same-value calls return at once, so a repeated tap on the selected icon fires no
		// callback.
		if(ratioType == type) return;
		int themeColor = ThemeColors.getPrimaryColor();
		int alphaColor = ColorUtils.setAlphaComponent(Color.BLACK, 76); //#4c000000
		// The type is stored before the fixedRatio check below, so getRadio reports it even when
		// the icons stay unchanged.
		ratioType = type;
		// Each branch shows the matching small drawable in the info bar and tints the chosen icon
		// with the primary theme color, the other three with the dimmed black. Example: a tap on
		// the 2.35:1 icon calls setRatio(3, true), which colors that icon, dims the rest and
		// reports 3. A type outside 1 to 4 changes no icon but is still stored and reported.
		if(ratioType == 1) {
			// showLockedRatio has already set the locked visuals, so nothing is redrawn here.
			if(fixedRatio) return;
			ratioIcon.setImageResource(R.drawable.ic_video_min_9_16_white);
			ColorTintUtils.tintImage(getContext(), radio9x16Icon, themeColor);
			ColorTintUtils.tintImage(getContext(), radio16x9Icon, alphaColor);
			ColorTintUtils.tintImage(getContext(), radio235Icon, alphaColor);
			ColorTintUtils.tintImage(getContext(), radio1x1Icon, alphaColor);
		} else if(ratioType == 2) {
			ratioIcon.setImageResource(R.drawable.ic_video_min_16_9_black);
			ColorTintUtils.tintImage(getContext(), radio16x9Icon, themeColor);
			ColorTintUtils.tintImage(getContext(), radio9x16Icon, alphaColor);
			ColorTintUtils.tintImage(getContext(), radio235Icon, alphaColor);
			ColorTintUtils.tintImage(getContext(), radio1x1Icon, alphaColor);
		} else if(ratioType == 3) {
			ratioIcon.setImageResource(R.drawable.ic_video_min_235_black);
			ColorTintUtils.tintImage(getContext(), radio235Icon, themeColor);
			ColorTintUtils.tintImage(getContext(), radio9x16Icon, alphaColor);
			ColorTintUtils.tintImage(getContext(), radio16x9Icon, alphaColor);
			ColorTintUtils.tintImage(getContext(), radio1x1Icon, alphaColor);
		} else if(ratioType == 4) {
			ratioIcon.setImageResource(R.drawable.ic_video_min_1_1_black);
			ColorTintUtils.tintImage(getContext(), radio1x1Icon, themeColor);
			ColorTintUtils.tintImage(getContext(), radio9x16Icon, alphaColor);
			ColorTintUtils.tintImage(getContext(), radio16x9Icon, alphaColor);
			ColorTintUtils.tintImage(getContext(), radio235Icon, alphaColor);
		}
		// Only user changes are reported, so setState can sync the view from the host without
		// calling back into it.
		if(isUser && uiCallback != null) {
			uiCallback.onRatioChanged(ratioType);
		}
	}

	/**************************** 时长 ****************************/

	public void setDuration(long durationSeconds, boolean isUser) {
		// Public, so the host can set a duration directly. Same-value calls return early.
		if (this.durationSeconds == durationSeconds) return;
		int defaultColor = Color.parseColor("#333333");
		int color = ThemeColors.getSecondaryColor();
		this.durationSeconds = durationSeconds;
		// Shows the number with an s suffix, e.g. 15 gives "15s", and replaces any music length
		// written by setMusicDuration.
		durationInfoText.setText(formatDuration(this.durationSeconds));
		// Only 5, 10, 15 and 30 match a preset. Any other value updates the info text but leaves
		// the preset colors as they were.
		if (this.durationSeconds == 5) {
			duration5Text.setTextColor(color);
			duration10Text.setTextColor(defaultColor);
			duration15Text.setTextColor(defaultColor);
			duration30Text.setTextColor(defaultColor);
		} else if (this.durationSeconds == 10) {
			duration10Text.setTextColor(color);
			duration5Text.setTextColor(defaultColor);
			duration15Text.setTextColor(defaultColor);
			duration30Text.setTextColor(defaultColor);
		} else if (this.durationSeconds == 15) {
			duration15Text.setTextColor(color);
			duration5Text.setTextColor(defaultColor);
			duration10Text.setTextColor(defaultColor);
			duration30Text.setTextColor(defaultColor);
		} else if (this.durationSeconds == 30) {
			duration30Text.setTextColor(color);
			duration5Text.setTextColor(defaultColor);
			duration10Text.setTextColor(defaultColor);
			duration15Text.setTextColor(defaultColor);
		}
		if (isUser && uiCallback != null) {
			uiCallback.onDurationChanged(this.durationSeconds);
		}
	}

	/**
	 * Shows the music length in the duration row and the info bar. It acts only while
	 * musicDurationText is hidden, so after the first call further values are ignored until
	 * setSection with a non-zero type hides the label again. durationSeconds is not changed.
	 * Example: 12 gives "12s" in both places.
	 */
	public void setMusicDuration(long musicDuration) {
		if (musicDurationText.getVisibility() == VISIBLE) return;
		musicDurationText.setVisibility(View.VISIBLE);
		musicDurationText.setText(String.valueOf(musicDuration + "s"));
		durationInfoText.setText(String.valueOf(musicDuration + "s"));
	}

	/**************************** 分段 ****************************/

	// 0 = split by music, 1 = free, 2/4/6 = fixed number of sections
	public void setSection(int sectionType, boolean isUser) {
		// Same-value calls return at once; the -1 start value lets the first call through.
		if(this.sectionType == sectionType) return;
		// Mode 0 keeps only the music option in the section row and hides all preset durations,
		// leaving the duration row to the music label.
		if(sectionType == 0) {
			sectionMusicText.setVisibility(View.VISIBLE);
			section2Text.setVisibility(GONE);
			section4Text.setVisibility(GONE);
			section6Text.setVisibility(GONE);
			sectionFreeText.setVisibility(GONE);
			duration5Text.setVisibility(GONE);
			duration10Text.setVisibility(GONE);
			duration15Text.setVisibility(GONE);
			duration30Text.setVisibility(GONE);
		}else {
			// Every other mode restores the presets and hides the music duration label. It also
			// rewrites the duration text from durationSeconds, discarding any music length that
			// was shown.
			sectionMusicText.setVisibility(View.INVISIBLE);
			section2Text.setVisibility(VISIBLE);
			section4Text.setVisibility(VISIBLE);
			section4Text.setVisibility(VISIBLE);
			section6Text.setVisibility(VISIBLE);
			sectionFreeText.setVisibility(VISIBLE);
			duration5Text.setVisibility(VISIBLE);
			duration10Text.setVisibility(VISIBLE);
			duration15Text.setVisibility(VISIBLE);
			duration30Text.setVisibility(VISIBLE);
			musicDurationText.setVisibility(GONE);
			durationInfoText.setText(formatDuration(durationSeconds));
		}
		// The type is stored only after the visibility pass. The builder is cleared so the summary
		// below starts empty.
		this.sectionType = sectionType;
		sectionBuilder.setLength(0);
		int defaultColor = Color.parseColor("#333333");
		int color = ThemeColors.getSecondaryColor();
		// Each known mode puts its label in the summary and highlights its option in the secondary
		// color, resetting the others to the default color. An unknown mode such as 3 matches no
		// branch, so the summary becomes empty and the highlights stay as they were.
		if(this.sectionType == 0) {
			sectionBuilder.append(getContext().getString(R.string.camera_set_section_music));
			if(sectionMusicText.getVisibility() != VISIBLE) {
				sectionMusicText.setVisibility(VISIBLE);
			}
			sectionMusicText.setTextColor(color);
			section2Text.setTextColor(defaultColor);
			section4Text.setTextColor(defaultColor);
			section6Text.setTextColor(defaultColor);
			sectionFreeText.setTextColor(defaultColor);
		}else if(this.sectionType == 2) {
			sectionBuilder.append(getContext().getString(R.string.camera_set_section_2));
			section2Text.setTextColor(color);
			sectionMusicText.setTextColor(defaultColor);
			section4Text.setTextColor(defaultColor);
			section6Text.setTextColor(defaultColor);
			sectionFreeText.setTextColor(defaultColor);
		}else if(this.sectionType == 4) {
			sectionBuilder.append(getContext().getString(R.string.camera_set_section_4));
			section4Text.setTextColor(color);
			sectionMusicText.setTextColor(defaultColor);
			section2Text.setTextColor(defaultColor);
			section6Text.setTextColor(defaultColor);
			sectionFreeText.setTextColor(defaultColor);
		}else if(this.sectionType == 6) {
			sectionBuilder.append(getContext().getString(R.string.camera_set_section_6));
			section6Text.setTextColor(color);
			sectionMusicText.setTextColor(defaultColor);
			section2Text.setTextColor(defaultColor);
			section4Text.setTextColor(defaultColor);
			sectionFreeText.setTextColor(defaultColor);
		}else if(this.sectionType == 1) {
			sectionBuilder.append(getContext().getString(R.string.camera_set_section_free));
			sectionFreeText.setTextColor(color);
			sectionMusicText.setTextColor(defaultColor);
			section2Text.setTextColor(defaultColor);
			section4Text.setTextColor(defaultColor);
			section6Text.setTextColor(defaultColor);
		}
		sectionInfoText.setText(sectionBuilder.toString());
		if(isUser && uiCallback != null) {
			uiCallback.onSectionChanged(this.sectionType);
		}
	}

	/**
	 * Appends an s to the raw seconds with no unit conversion: 30 gives "30s", 90 gives "90s", and
	 * the unset -1 gives "-1s".
	 */
	private String formatDuration(long durationInSeconds) {
		return durationInSeconds + "s";
	}

	/**
	 * Fades the panel in or out over 200 ms. Requests are dropped while a fade is running or when
	 * the panel is already in the requested state, so repeated calls start no second fade.
	 */
	public void showPanel(boolean isShow, boolean isUser) {
		if (settingPanel != null) {
			if (animating) return;
			if (((settingPanel.getVisibility() == View.VISIBLE) == isShow)) return;
			
			// AlphaANIM gets the start and end alpha: 0 to 1 for showing, 1 to 0 for hiding.
			ObjectAnimator animator = AnimatorUtils.AlphaANIM(settingPanel, isShow ? new float[]{0f, 1f} : new float[]{1f, 0f});
			if (animator != null) {
				animator.setDuration(200);
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						// Setting the flag in onAnimationStart blocks further requests for the
						// length of the fade. When showing, the panel becomes VISIBLE here so the
						// fade-in is seen from alpha 0.
						animating = true;
						if (isShow) {
							settingPanel.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						animating = false;
						// When hiding, GONE is set only at the end so the fade-out stays visible;
						// until then isPanelShowing still returns true.
						if (!isShow) {
							settingPanel.setVisibility(View.GONE);
						}
						// Page start and end statistics are recorded once the fade finishes.
						if(isShow) {
							MyBeautyStat.onPageStartByRes(R.string.拍照_视频页_画幅分段选择);
						}else {
							MyBeautyStat.onPageEndByRes(R.string.拍照_视频页_画幅分段选择);
						}
					}
				});
				animator.start();
			}
			// The callback fires straight after the animation starts, not when it ends, and it
			// still fires if AlphaANIM returned null.
			if (isUser && uiCallback != null) {
				uiCallback.onSettingPanelShow(isShow);
			}
		}
	}

	/**
	 * Returns true from the start of a fade-in until the end of a fade-out, because visibility
	 * changes at those two points.
	 */
	public boolean isPanelShowing() {
		return settingPanel.getVisibility() == VISIBLE;
	}
}
