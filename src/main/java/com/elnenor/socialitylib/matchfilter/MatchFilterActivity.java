/*
 * Shows a panel of match filters (gender, age range, same location, online priority, verified
 * only) over a dimmed mask and returns the chosen gender to the caller. onCreate finds the views,
 * sends every option to the single onClick dispatcher, then seeds state from the launching intent
 * and UserPrefs. It seeds the state by replaying onClick on the matching buttons while
 * isInitializing mutes stat events. Online, location and verification clicks write UserPrefs at
 * once, and age, gender and location are written again on close. Closing runs one guarded exit
 * animation that compares the live values with a start-up snapshot to choose RESULT_CANCELED or
 * RESULT_OK.
 */
package com.elnenor.socialitylib.matchfilter;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.stat.StatHelper;

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.permission.PermissionHelper;
import app.stats.StatsReporter;
import app.dialog.ViewUtils;
import app.dialog.UserPrefs;
import app.dialog.DialogUtils;
import app.dialog.LoginChecker;
import app.dialog.StatusBarUtil;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.ui.widget.AgeSeekBar;

import java.util.HashMap;

/**
 * A single OnClickListener serves the mask, the confirm button and every option view, so onClick
 * tells them apart by comparing view references.
 */
public class MatchFilterActivity extends BaseActivity implements OnClickListener {
	private LinearLayout layoutGender;
	private TextView tvGenderAll;
	private TextView tvGenderMale;
	private TextView tvGenderFemale;
	/**0代表全部，1代表男生，2代表女生*/
	private int sexFilter = 0;

	private LinearLayout layoutCertifyGroup;
	private TextView tvCertifyOff;
	private TextView tvCertifyOn;
	/**认证的筛选状态，0代表关闭，1代表开启*/
	private int certifyState;

	private LinearLayout layoutCertifyHint;

	private TextView tvLocalOn;
	private TextView tvLocalOff;
	private TextView tvOnlineOn;
	private TextView tvOnlineOff;
	/**在线优先状态筛选，0代表关闭，1代表开启*/
	private int onlineFilter;

	private AgeSeekBar seekBarAge;
	private int ageMin = 0;
	private int ageMax = 0;
	private boolean localOnly;
	/**
	 * These saved fields hold the values read in initFilterState; on close they are compared with
	 * the live fields to decide whether anything changed.
	 */
	private int savedOnlineFilter;
	private int savedAgeMin = 0;
	private int savedAgeMax = 0;
	private int savedSexFilter = 0;
	private boolean savedLocalOnly;
	/**保存之间的认证状态*/
	private int savedCertifyState;
	private LinearLayout layoutCertifyBanner;

	/**
	 * Tapping layoutMask closes the panel exactly as the confirm button does, and its background
	 * colour is what the enter and exit animations fade.
	 */
	private RelativeLayout layoutMask;
	private LinearLayout layoutPanel;
	private TextView btnConfirm;
	private Context context;
	/**是否正在退出*/
	private boolean isExiting = false;
	/**是否正在初始化*/
	private boolean isInitializing = true;
	/**来源模块*/
	private int matchingMode;

	/**
	 * Views must be found before listeners are bound and before initFilterState replays clicks on
	 * them.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.activity_match_filter);
		context = this;
		StatusBarUtil.setTransparentFlags(this);
		findViews();
		bindListeners();
		initFilterState();
		// Posted so the panel has been laid out first; before layout, layoutPanel.getHeight()
		// returns 0 and the slide-in would start from the panel's resting position.
		layoutMask.post(new Runnable() {
			@Override
			public void run() {
				playEnterAnimation();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	public void bindListeners() {
		layoutMask.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		tvGenderAll.setOnClickListener(this);
		tvGenderMale.setOnClickListener(this);
		tvGenderFemale.setOnClickListener(this);
		tvCertifyOff.setOnClickListener(this);
		tvCertifyOn.setOnClickListener(this);
		tvLocalOn.setOnClickListener(this);
		tvLocalOff.setOnClickListener(this);
		tvOnlineOn.setOnClickListener(this);
		tvOnlineOff.setOnClickListener(this);
		//设置视图的OnTouchListener
		btnConfirm.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
		tvGenderAll.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
		tvGenderMale.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
		tvGenderFemale.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
		tvCertifyOff.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
		tvCertifyOn.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
		tvOnlineOn.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
		tvOnlineOff.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
		tvLocalOn.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
		tvLocalOff.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));

		// The bar only reports values here; nothing is saved until the panel closes, where ageMin
		// and ageMax are compared with savedAgeMin and savedAgeMax.
		seekBarAge.setOnFinishMoveTagListener(new AgeSeekBar.OnRangeChangedListener() {
			@Override
			public void onAgeRangeChanged(int min, int max) {
				ageMin = min;
				ageMax = max;
			}
		});
	}

	public void findViews() {
		//获得控件
		layoutCertifyHint = (LinearLayout) findViewById(IdRes2.certify_hint_layout);
		layoutCertifyBanner = (LinearLayout) findViewById(IdRes2.certify_banner_layout);
		layoutMask = (RelativeLayout) findViewById(IdRes2.mask_layout);
		btnConfirm = (TextView) findViewById(IdRes2.confirm_button);
		layoutGender = (LinearLayout) findViewById(IdRes2.gender_layout);
		layoutPanel = (LinearLayout) findViewById(IdRes2.panel_layout);
		layoutCertifyGroup = (LinearLayout) findViewById(IdRes2.certify_group_layout);
		tvGenderFemale = (TextView) findViewById(IdRes2.gender_female);
		tvGenderMale = (TextView) findViewById(IdRes2.gender_male);
		tvGenderAll = (TextView) findViewById(IdRes2.gender_all);
		tvOnlineOff = (TextView) findViewById(IdRes2.online_off);
		tvOnlineOn = (TextView) findViewById(IdRes2.online_on);
		tvLocalOff = (TextView) findViewById(IdRes2.local_off);
		tvLocalOn = (TextView) findViewById(IdRes2.local_on);
		tvCertifyOn = (TextView) findViewById(IdRes2.certify_on);
		tvCertifyOff = (TextView) findViewById(IdRes2.certify_off);
		seekBarAge = (AgeSeekBar) findViewById(IdRes2.age_seek_bar);
	}

	/**
	 * 上传所有筛选条件相关的截点
	 */
	private void trackFilterSettings() {
		// Any exception while building or sending the parameters is caught and printed, so it does
		// not escape into the close sequence that calls this.
		HashMap<String, String> params = new HashMap<>();
		try {
			params.put("matching_mode", matchingMode == 2 ? "朋友" : "约会");
			// Outside mode 2 the gender row is hidden and matching_sex keeps this fallback; in
			// mode 2, a sexFilter of 1 gives "只看男生", and a value outside 0 to 2 keeps the
			// fallback.
			String sex = "约会";
			if (matchingMode == 2){
				String sexAll = "全部", sexMale = "只看男生", sexFemale = "只看女生";
				if (sexFilter == 0) {
					sex = sexAll;
				}
				if (sexFilter == 1) {
					sex = sexMale;
				}
				if (sexFilter == 2) {
					sex = sexFemale;
				}
			}
			params.put("matching_sex", sex);
			params.put("matching_local", localOnly ? "只显示我所在的地方" : "不限");
			StatsReporter.reportMatchingScreen(this, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Fades the mask from fully transparent to mask_background while sliding layoutPanel up from
	 * one panel height below its place to 0, both over 300 ms.
	 */
	private void playEnterAnimation() {
		/**背景蒙版动画*/
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		ValueAnimator bgAlphaAnim = ValueAnimator.ofInt(0x00000000,
				getResources().getColor(ColorRes2.mask_background));
		bgAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int animValue = (int) animation.getAnimatedValue();
				layoutMask.setBackgroundColor(animValue);
			}
		});
		// ArgbEvaluator interpolates each colour channel separately; the default integer evaluator
		// would treat the packed ARGB int as one number and pass through unrelated colours.
		bgAlphaAnim.setEvaluator(new ArgbEvaluator());
		/**内容版移动动画*/
		ObjectAnimator translateAnimator = ObjectAnimator
				.ofFloat(layoutPanel, "translationY", layoutPanel.getHeight(), 0);
		/**组合动画播放*/
		animatorSet.playTogether(bgAlphaAnim, translateAnimator);
		animatorSet.start();
	}

	/**
	 * isExiting makes this run once, so a back press or tap during the exit animation cannot start
	 * a second animation or call finish twice.
	 */
	private void dismissWithResult() {
		if (!isExiting) {
			isExiting = true;
		} else {
			return;
		}
		final Intent intent = new Intent();
		// Only the gender goes back to the caller, under "type", the key initFilterState reads;
		// the other filters travel through UserPrefs.
		intent.putExtra("type", sexFilter);
		setResult(RESULT_OK, intent);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(200);
		animatorSet.setInterpolator(new AccelerateInterpolator());
		// Exit fades the mask from half-opaque black (alpha 0x80) to transparent over 200 ms and
		// slides the panel down by its own height.
		ValueAnimator bgAlphaAnim = ValueAnimator.ofInt(0x80000000, 0x00000000);
		bgAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int animValue = (int) animation.getAnimatedValue();
				layoutMask.setBackgroundColor(animValue);
			}
		});
		bgAlphaAnim.setEvaluator(new ArgbEvaluator());
		ObjectAnimator translateAnimator = ObjectAnimator
				.ofFloat(layoutPanel, "translationY", 0, layoutPanel.getHeight());
		/**组合动画播放*/
		animatorSet.playTogether(bgAlphaAnim, translateAnimator);
		// The listener is attached after start(), which still works because the set ends on a
		// later frame.
		animatorSet.start();
		/**监听动画结束*/
		animatorSet.addListener(
				new AnimatorListenerAdapter() { // 监听动画结束
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// If all six values match the snapshot, the caller gets RESULT_CANCELED,
						// replacing the RESULT_OK set earlier. For example, moving only the age
						// bar from 18 to 20 makes ageMin differ from savedAgeMin and takes the
						// else branch.
						if (savedOnlineFilter == onlineFilter
								&& savedCertifyState == certifyState
								&& savedAgeMin == ageMin
								&& savedAgeMax == ageMax
								&& sexFilter == savedSexFilter
								&& localOnly == savedLocalOnly) {
							setResult(Activity.RESULT_CANCELED);
						} else {
							// Online priority and verification are not written here, since their
							// clicks already stored them in UserPrefs.
							UserPrefs
									.setMinAge(context, ageMin);
							UserPrefs
									.setMaxAge(context, ageMax);
							UserPrefs
									.setMatchSex(context, sexFilter);
							UserPrefs
									.setMatchSameLocation(context, localOnly);
							setResult(Activity.RESULT_OK, intent);

							trackFilterSettings();
						}
						finish();
						// Zero transition resources suppress the window animation, as the panel
						// has already animated itself out.
						overridePendingTransition(0, 0);
					}
				});
	}

	/**
	 * Needs the views from findViews because it drives the UI through onClick, and it ends by
	 * clearing isInitializing so the replayed clicks send no stat events.
	 */
	private void initFilterState() {
		/**校验用户是否登陆，校验登陆设置不同的状态*/
		if (!LoginChecker.checkLoginAndPrompt(this, false)) {
			//未登陆
			layoutCertifyGroup.setVisibility(View.GONE);
			layoutCertifyHint.setVisibility(View.GONE);
			layoutCertifyBanner.setVisibility(View.GONE);
		} else {
			//已登陆
			UserPrefs.addHelpFlag(context, "match_filter_tips");
		}

		/**初始化性别的选项*/
		Intent intent = getIntent();
		if (intent != null) {
			// Mode defaults to 2 when the extra is absent, and only mode 2 shows the gender row.
			matchingMode = intent.getIntExtra("mode", 2);

			sexFilter = intent.getIntExtra("type", 0);
			// A type outside 0 to 2 highlights no gender button, but sexFilter keeps that value.
			switch (sexFilter) {
				//if filterGender = 0, user all
				case 0:
					onClick(tvGenderAll);
					break;
				//if filterGender = 1, user male
				case 1:
					onClick(tvGenderMale);
					break;
				//if filterGender = 2, user female
				case 2:
					onClick(tvGenderFemale);
					break;
			}
			if (matchingMode == 2) {
				layoutGender.setVisibility(View.VISIBLE);
			} else {
				layoutGender.setVisibility(View.GONE);
			}
		}

		/**初始化账号状态选项*/
		ageMin = savedAgeMin = UserPrefs
				.getMinAge(context);
		ageMax = savedAgeMax = UserPrefs
				.getMaxAge(context);
		// The gender snapshot comes from the intent, not UserPrefs; a caller passing type 1 and a
		// user who leaves it alone count as unchanged.
		sexFilter = savedSexFilter = sexFilter;
		localOnly = savedLocalOnly = UserPrefs
				.isMatchSameLocation(context);
		certifyState = savedCertifyState = UserPrefs
				.getOnlyMatchIdentify(context);
		onlineFilter = savedOnlineFilter = UserPrefs
				.getMatchPriorMode(context);

		if (savedLocalOnly == false){
			savedLocalOnly = false;
			localOnly = false;
		}

		// The bar starts at the stored range, and later moves reach ageMin and ageMax only through
		// its callback.
		seekBarAge.setRange(ageMin, ageMax);

		//筛选本地的状态
		if (localOnly) {
			// These replayed clicks write the same values back to UserPrefs, so start-up leaves
			// the stored settings as they were.
			onClick(tvLocalOn);
		} else {
			onClick(tvLocalOff);
		}
		if (certifyState == 0) {
			onClick(tvCertifyOff);
		} else {
			// If certifyState is nonzero but the stored identify state is neither 1 nor 2, this
			// replayed click takes the unverified path and certifyState keeps its stored value
			// without a highlight change.
			onClick(tvCertifyOn);
		}
		if (onlineFilter == 0) {
			onClick(tvOnlineOff);
		} else {
			onClick(tvOnlineOn);
		}
		// From here on, option clicks report stat events.
		isInitializing = false;
	}


	/**
	 * 选中一个筛选选项，取消另一个
	 */
	private void selectOption(TextView view, TextView otherView) {
		// Used for the two-choice rows: the chosen view gets white text and option_selected_bg,
		// the other gets 0xFF4F4F4F text and option_unselected_bg; gender has its own three-way
		// code in onClick.
		view.setTextColor(0xFFFFFFFF);
		view.setBackgroundResource(DrawableIds.option_selected_bg);
		otherView.setTextColor(0xFF4F4F4F);
		otherView.setBackgroundResource(DrawableIds.option_unselected_bg);
	}

	/**
	 * Request code 21 is the one used to launch the certify screen. CERTIFY_SUCCESS values 1 and 2
	 * show different dialogs, any other value shows nothing, and certifyState is not changed here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
			int identifyState = data.getIntExtra("CERTIFY_SUCCESS", 0);
			if (identifyState == 1) {
				DialogUtils.showNormalTipsDialog(context, getWindow().getDecorView());
			} else if (identifyState == 2) {
				DialogUtils.showContentHint(context, getWindow().getDecorView());
			}
		}
	}

	/**
	 * Back closes through the same animated path as the mask and confirm button instead of
	 * finishing at once.
	 */
	@Override
	public void onBackPressed() {
		dismissWithResult();
	}

	/**
	 * Each option branch sets its field, updates the highlight and writes UserPrefs where it
	 * applies, and sends a stat event only when not initializing.
	 */
	@Override
	public void onClick(View v) {
		if (v == layoutMask) {
			dismissWithResult();
		} else if (v == btnConfirm) {
			// dismissWithResult only starts the exit animation and returns, so the event below is
			// still sent on this tap.
			dismissWithResult();
			if (!isInitializing){
				StatHelper.onEventRes(context, StringRes2.event_filter_confirm);
			}
		} else if (v == tvGenderAll) {
			sexFilter = 0;
			tvGenderAll.setTextColor(0xFFFFFFFF);
			tvGenderAll.setBackgroundResource(DrawableIds.gender_all_selected_bg);
			tvGenderMale.setTextColor(0xFF4F4F4F);
			tvGenderMale.setBackgroundResource(DrawableIds.gender_male_unselected_bg);
			tvGenderFemale.setTextColor(0xFF4F4F4F);
			tvGenderFemale.setBackgroundResource(DrawableIds.gender_female_unselected_bg);
			if (!isInitializing){
				StatHelper.onEventRes(context, StringRes2.event_gender_all);
			}
		} else if (v == tvGenderMale) {
			sexFilter = 1;
			tvGenderMale.setTextColor(0xFFFFFFFF);
			tvGenderMale.setBackgroundResource(DrawableIds.gender_male_selected_bg);
			tvGenderAll.setTextColor(0xFF4F4F4F);
			tvGenderAll.setBackgroundResource(DrawableIds.gender_all_unselected_bg);
			tvGenderFemale.setTextColor(0xFF4F4F4F);
			tvGenderFemale.setBackgroundResource(DrawableIds.gender_female_unselected_bg);
			if (!isInitializing){
				StatHelper.onEventRes(context, StringRes2.event_gender_male);
			}
		} else if (v == tvGenderFemale) {
			sexFilter = 2;
			tvGenderFemale.setTextColor(0xFFFFFFFF);
			tvGenderFemale.setBackgroundResource(DrawableIds.gender_female_selected_bg);
			tvGenderMale.setTextColor(0xFF4F4F4F);
			tvGenderMale.setBackgroundResource(DrawableIds.gender_male_unselected_bg);
			tvGenderAll.setTextColor(0xFF4F4F4F);
			tvGenderAll.setBackgroundResource(DrawableIds.gender_all_unselected_bg);
			if (!isInitializing){
				StatHelper.onEventRes(context, StringRes2.event_gender_female);
			}
		} else if (v == tvOnlineOff) {
			if (!isInitializing){
				StatHelper.onEventRes(context, StringRes2.event_online_off);
			}
			onlineFilter = 0;
			// Stored at once rather than on close; dismissWithResult relies on this and never
			// writes onlineFilter itself.
			UserPrefs.setMatchPriorMode(context, 0);
			selectOption(tvOnlineOff, tvOnlineOn);
		} else if (v == tvOnlineOn) {
			if (!isInitializing){
				StatHelper.onEventRes(context, StringRes2.event_online_on);
			}
			onlineFilter = 1;
			UserPrefs.setMatchPriorMode(context, 1);
			selectOption(tvOnlineOn, tvOnlineOff);
		} else if (v == tvLocalOn) {
			// Stored at once and written again on close whenever any filter differs from the
			// snapshot.
			localOnly = true;
			UserPrefs.setMatchSameLocation(context, true);
			if (!isInitializing){
				StatHelper.onEventRes(context, StringRes2.event_local_on);
			}
			selectOption(tvLocalOn, tvLocalOff);
		} else if (v == tvLocalOff) {
			localOnly = false;
			UserPrefs.setMatchSameLocation(context, false);
			if (!isInitializing){
				StatHelper.onEventRes(context, StringRes2.event_local_off);
			}
			selectOption(tvLocalOff, tvLocalOn);
		} else if (v == tvCertifyOff) {
			if (!isInitializing){
				StatHelper.onEventRes(context, StringRes2.event_certify_off);
			}
			certifyState = 0;
			UserPrefs.setOnlyMatchIdentify(context, 0);
			selectOption(tvCertifyOff, tvCertifyOn);
		} else if (v == tvCertifyOn) {
			if (!isInitializing){
				StatHelper.onEventRes(context, StringRes2.event_certify_on);
			}
			// Verified-only turns on only when the stored identify state is 1 or 2; otherwise
			// certifyState and the highlight stay as they were.
			int identifyState = UserPrefs
					.getIdentifyState(context);
			if (identifyState == 1 || identifyState == 2) {
				//如果已经认证
				certifyState = 1;
				UserPrefs.setOnlyMatchIdentify(context, 1);
				selectOption(tvCertifyOn, tvCertifyOff);
			} else {
				//未认证
				boolean checkPermissions = PermissionChecker2.checkPermissions(context, PermissionChecker2.identifyAvatarPermissions());
				// When this check returns false, no dialog appears and the tap changes nothing
				// beyond the stat event already sent.
				if (checkPermissions) {
					DialogUtils.showConfirmDialog(context, tvCertifyOn, new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The camera permission is requested only after the user confirms the
							// dialog, and a denial does nothing.
							PermissionHelper.request(new String[]{ Manifest.permission.CAMERA }, context,
									new PermissionHelper.PermissionCallback() {
										@Override
										public void onGranted() {
											StatHelper.onEventRes(context, StringRes2.event_certify_start);
											Intent intent = new Intent();
											// The certify screen is found by an action built from
											// this app's package name, and its result comes back
											// to onActivityResult under request code 21.
											intent.setAction(context.getApplicationInfo().packageName + ".sociality.action.certify");
											startActivityForResult(intent, 21);
										}

										@Override
										public void onDenied() {

										}
									});
						}
					});
				}
			}
		}
	}
}
