/*
 * Builds, entirely in code, the black bottom bar of a video edit page: cancel and confirm labels,
 * a title, three mode buttons, and a slide-up panel whose contents depend on the public `mode`
 * field. The panel shows one of three layouts: two skin sliders chosen by `mTag`, a filter list
 * with an opacity slider, or rotate, fit and aspect-frame controls. Nothing is applied here; every
 * choice goes to the supplied `Handler` as a `Message` whose `obj` is a beauty data object, a
 * `FilterRes2` or a theme id. Button presses go to a `ManTouchListener`. The filter panel is built
 * lazily, so filter methods rely on `initFilterPanel` having run first.
 */
package com.elnenor.video.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntRange;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.OnItemClickListenerAdapter;

import com.elnenor.beauty.data.ValueConverter;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeDataHelper;
import com.elnenor.camera.filter.FilterBuilder;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterBaseView;
import com.elnenor.camera.recyclerView.FilterLayoutConfig;
import com.elnenor.camera.recyclerView.FilterPager;
import com.elnenor.camera.widget.RateView;
import com.elnenor.camera21.R;
import com.elnenor.edit.customView.seekbar.HorLineSeekBar;
import com.elnenor.edit.customView.seekbar.LineSeekBarConfig;
import com.elnenor.edit.customView.seekbar.SeekBarConfigBase;
import com.elnenor.edit.customView.seekbar.SeekBarConfigFactory;
import com.elnenor.edit.customView.seekbar.ValueChangeListener;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.resource.FilterGroupRes2;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.ResManager;
import com.elnenor.resource.ThemeFilterRes;
import com.elnenor.setting.SettingStorage;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.theme.ThemeColors;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.TouchListener;

import java.util.ArrayList;
import java.util.Random;

public class BottomView extends RelativeLayout
{
	/**
	 * 处于什么模式
	 */
	//无，普通模式
	public static final int MODE_NONE = -1;
	//人像模式
	public static final int MODE_PORTRAI = 0;
	//滤镜模式
	public static final int MODE_FILTER = 1;
	//调整模式
	public static final int MODE_ADJUST = 2;
	/**
	 * Read by `setPanelVisible` and `onMenuClick` to choose which panel layout is shown and what
	 * the two panel buttons do; callers set it before showing the panel.
	 */
	public int mode = MODE_NONE;

	private final Context mContext;
	private Handler mHandler;
	private TextView mTvCancel;
	private TextView mTvConfirm;
	private ImageView mIvReturn;
	private TextView mTvTitle;
	private RelativeLayout mPanelLayout;
	private HorLineSeekBar mSeekBarAlpha;
	private HorLineSeekBar mSeekBarSkin;
	private FilterBaseView filterView;
	private FilterPager mRandomPager;
	private FilterAdapter filterAdapter;
	private ArrayList<FilterAdapter.ItemInfo> filterItems;
	private BaseExAdapter.OnItemClickListener itemClickListener;
	private LinearLayout mLL_cleanface;
	private LinearLayout mLL_skincolor;
	private LinearLayout mLL_LinearLayout;

	//线性布局 底部菜单
	private LinearLayout mLlBottom;

	private ImageView mIv_Fs;
	private ImageView mIV_skincolor;
	private ImageView mIv_Face;
	private ImageView mIv_Filter;
	private ImageView mIv_Canvas;

	private TextView mTv_Skincolor;
	private TextView mTv_Cleanface;

	private TextView mTv_Support;

	/**
	 * Tracks whether the opacity slider is meant to be shown. `toggleFilterSeekBar` flips it when
	 * an animation starts, not when it ends, and the click listener uses it to toggle the slider
	 * on a repeat tap.
	 */
	private boolean mFilterSBShow;

	private FrameLayout mFilterLayout;
	private ImageView mFrame1_1, mFrame9_16, mFrame16_9, mFrame235_1;
	/**
	 * Uri of the filter last chosen from the list. It is compared with the tapped uri to tell a
	 * repeat tap from a new choice, and `selectFilter` compares it with 0 to decide when to build
	 * the original filter.
	 */
	private int mCurrentFilterId;
	private LineSeekBarConfig alphaStyle;
	/**
	 * Skin slider values on the 0–10 scale, which is a tenth of the scale `ShapeData2` stores, so
	 * 3.5 here matches a stored 35.
	 */
	private float mSmooth = 3.5F;
	private float mWhite = 2.5F;
	private IBeautyData mBeautyData;
	private LineSeekBarConfig skinStyle;
	/**
	 * Chooses which value the shared skin slider edits: 0 edits `mSmooth`, 1 edits `mWhite`.
	 * `onMenuClick` sets it.
	 */
	private int mTag = 0;
	/**
	 * Pool of filter uris still waiting to be drawn by `randomFilter`. Each draw removes one, so
	 * no uri repeats until the pool is empty and is refilled.
	 */
	private ArrayList<Integer> randomHistory;
	/**
	 * Filter that the opacity slider changes and that `sendFilterMessage` passes on. It may be
	 * null until a filter has been chosen.
	 */
	private FilterRes2 mCurFilter;
	private ManTouchListener manTouchListener;
	/**
	 * True only while `randomFilter` is inside its `selectFilter` call, so any item click raised
	 * during that call takes the random branch in the click listener.
	 */
	private boolean isRandom;

	/**
	 * Loads any saved shape data before building views, so the skin slider starts from the saved
	 * values rather than the defaults 3.5 and 2.5.
	 */
	public BottomView(Context context, Handler handler)
	{
		super(context);
		mContext = context;
		mHandler = handler;

		setBackgroundColor(Color.BLACK);

		ShapeData2 saved = ShapeDataHelper.getSavedShapeData();
		if(saved != null)
		{
			// The saved values are scaled down by 10 to match the slider's 0–10 range; a stored 42
			// becomes 4.2.
			mSmooth = saved.getSmoothSkin() * 0.1F;
			mWhite = saved.getSkinWhitening() * 0.1F;
		}

		// Filter data has to exist before the views, because the click listener made here is later
		// handed to the adapter by `initFilterPanel`.
		initFilterData();
		initViews();
	}

	/**
	 * 初始化滤镜数据
	 */
	private void initFilterData()
	{
		// Both lists are created only if they are still null, so calling this again keeps the
		// existing pool and items.
		if(randomHistory == null) randomHistory = new ArrayList<>();
		if(filterItems == null) filterItems = FilterBuilder.buildItemList(getContext(), SettingStorage.getAppUserMode(), false, false, true);
		// Handles taps in the filter list. Each item type leads to a different `Message`: normal
		// and series filters send what 2 with a `FilterRes2`, theme items send what 3 with the
		// theme id, and the back item sends what 4 with no payload.
		itemClickListener = new OnItemClickListenerAdapter()
		{
			@Override
			public void OnItemClick(BaseExAdapter.ItemInfo info, int uri, int dex)
			{
				if(info instanceof FilterAdapter.NormalItemInfo)
				{
					//普通滤镜
					FilterAdapter.NormalItemInfo i = (FilterAdapter.NormalItemInfo) info;
					// The current id and filter change only when the payload really is a
					// `FilterRes2`; otherwise the previous `mCurFilter` is sent again.
					if(i.m_ex instanceof FilterRes2)
					{
						mCurrentFilterId = ((FilterRes2) i.m_ex).m_id;
						mCurFilter = (FilterRes2) i.m_ex;
					}
					if(mFilterSBShow) toggleFilterSeekBar(false);
					sendFilterMessage(mCurFilter);
					MyBeautyStat.onClickByRes(R.string.导入视频编辑页_滤镜列表页_选择滤镜素材);
				}
				else if(info instanceof FilterAdapter.ThemeItemInfo)
				{
					//主题滤镜
					Object res = ((FilterAdapter.ThemeItemInfo) info).m_ex;
					if(res instanceof ThemeFilterRes)
					{
						int themeId = ((ThemeFilterRes) res).m_id;
						if(mHandler != null)
						{
							// A theme item carries only its id; the receiver of what 3 resolves
							// it.
							Message msg = mHandler.obtainMessage();
							msg.what = 3;
							msg.obj = themeId;
							mHandler.sendMessage(msg);
						}
					}
				}
				else if(info instanceof FilterAdapter.BackItemInfo)
				{
					//返回主题滤镜
					if(mHandler != null)
					{
						Message msg = mHandler.obtainMessage();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				}
				else if(info instanceof FilterAdapter.ItemInfo)
				{
					//系列滤镜
					if(dex > 0)
					{
						// A `dex` of 0 does nothing. Negative values only hide the slider, and
						// positive values pick a member of a group, where index 0 of `m_uris` has
						// no group member; `dex` 2 reads `m_uris[2]` and `m_group.get(1)`.
						FilterAdapter.ItemInfo cur = (FilterAdapter.ItemInfo) info;
						uri = cur.m_uris[dex];

						if(cur.m_ex != null && cur.m_ex instanceof FilterGroupRes2)
						{
							// This is worked out before `mCurrentFilterId` is overwritten below,
							// so it is true only when the tapped uri is the filter already in use.
							boolean greaterEq = mCurrentFilterId == uri;
							FilterGroupRes2 groupRes = (FilterGroupRes2) cur.m_ex;
							if(groupRes.m_group != null)
							{
								int selIndex = dex - 1;
								// The bounds check skips an index past the end of the group, in
								// which case `mCurFilter` stays at its earlier value.
								if(selIndex >= 0 && selIndex < groupRes.m_group.size())
								{
									FilterRes2 res = groupRes.m_group.get(selIndex);
									if(res != null)
									{
										mCurFilter = res;
										// Loads the chosen filter's saved opacity and default mark
										// into the slider, so the slider is correct before it can
										// be opened.
										applyFilterAlpha(mCurFilter.getAlpha(), mCurFilter.getDefAlpha());
									}
								}
							}
							int tjId = groupRes.m_tjId;
							int subTjId = 0;
							if(mCurFilter != null)
							{
								subTjId = mCurFilter.m_tjId;
							}
							// The checks run in order: a random pick always applies the filter and
							// hides the slider, a repeat tap only toggles the slider, and any
							// other tap applies the new filter.
							if(isRandom)
							{
								toggleFilterSeekBar(false);
								sendFilterMessage(mCurFilter);
							}
							else if(greaterEq)
							{
								// A repeat tap opens the slider when it is hidden and closes it
								// when it is shown, except for id 1000006, which only ever closes
								// it.
								boolean show = !mFilterSBShow;
								//系列滤镜显示透明度调节条
								//但是 id 为 1000006 的滤镜一定不显示SeekBar
								if(mCurrentFilterId == 1000006) show = false;
								toggleFilterSeekBar(show);
							}
							else
							{
								sendFilterMessage(mCurFilter);
								//id 为 1000006 的滤镜不显示透明度Seekbar
								if(uri == 1000006) toggleFilterSeekBar(false);
								MyBeautyStat.onClickByRes(R.string.导入视频编辑页_滤镜列表页_选择滤镜素材);
							}
							// Saved after the branches so the next tap compares against this uri.
							mCurrentFilterId = uri;

							// The group's statistics id and, when a filter is known, that filter's
							// statistics id are reported; without a filter the second id is "0".
							MyBeautyStat.onChooseMaterial(MyBeautyStat.MaterialType.滤镜, Integer.toString(tjId), Integer.toString(subTjId));
							MyBeautyStat.onUseMaterial(MyBeautyStat.MaterialType.滤镜, Integer.toString(tjId), Integer.toString(subTjId));
						}
					}
					else if(dex < 0)
					{
						if(mFilterSBShow) toggleFilterSeekBar(false);
					}
				}
			}
		};
	}

	//UI部分
	private void initViews()
	{
		//取消
		RelativeLayout.LayoutParams lp_cancel = new RelativeLayout.LayoutParams(DimenUtils.scaleByWidth(150), DimenUtils.scaleByHeight(130));
		// The cancel, return and confirm views only forward press events through `touchListener`;
		// the code that receives those presses decides what they do.
		mTvCancel = new TextView(mContext);
		mTvCancel.setText(getResources().getString(R.string.cancel));
		mTvCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mTvCancel.setTextColor(Color.parseColor("#5b5b5b"));
		mTvCancel.setGravity(Gravity.CENTER);
		mTvCancel.setOnTouchListener(touchListener);
		addView(mTvCancel, lp_cancel);

		//返回
		RelativeLayout.LayoutParams lp_return = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mIvReturn = new ImageView(mContext);
		mIvReturn.setImageResource(R.drawable.ic_back);
		mIvReturn.setPadding(DimenUtils.scaleByWidth(20), DimenUtils.scaleByWidth(10), DimenUtils.scaleByWidth(20), DimenUtils.scaleByWidth(10));
		mIvReturn.setVisibility(GONE);
		mIvReturn.setOnTouchListener(touchListener);
		addView(mIvReturn, lp_return);

		//确定
		RelativeLayout.LayoutParams lp_confirm = new RelativeLayout.LayoutParams(DimenUtils.scaleByWidth(150), DimenUtils.scaleByHeight(130));
		lp_confirm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mTvConfirm = new TextView(mContext);
		mTvConfirm.setText(getResources().getString(R.string.confirm));
		mTvConfirm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mTvConfirm.setTextColor(ThemeColors.getThemeColor());
		mTvConfirm.setGravity(Gravity.CENTER);
		mTvConfirm.setOnTouchListener(touchListener);
		addView(mTvConfirm, lp_confirm);

		//标题
		RelativeLayout.LayoutParams lp_title = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_title.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp_title.topMargin = DimenUtils.scaleByHeight(45);
		mTvTitle = new TextView(mContext);
		mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mTvTitle.setTextColor(Color.parseColor("#4d4d4d"));
		addView(mTvTitle, lp_title);

		// A 1-pixel line at 10% opacity that separates the title row from the content below.
		RelativeLayout.LayoutParams foreData = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.scaleByHeight(1));
		foreData.topMargin = DimenUtils.scaleByHeight(132);
		View foreground = new View(getContext());
		foreground.setAlpha(0.1F);
		foreground.setBackgroundColor(Color.parseColor("#0e0e0e"));
		addView(foreground, foreData);

		//底部栏
		RelativeLayout.LayoutParams lp_ll_panel = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Mode buttons sit at the bottom of the bar, and the panel below is laid over the same
		// area.
		lp_ll_panel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp_ll_panel.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp_ll_panel.bottomMargin = DimenUtils.scaleByHeight(76);
		mLlBottom = new LinearLayout(mContext);
		mLlBottom.setOrientation(LinearLayout.HORIZONTAL);
		addView(mLlBottom, lp_ll_panel);

		//人像
		LinearLayout.LayoutParams lp_face = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_face.leftMargin = DimenUtils.scaleByWidth(138);
		lp_face.rightMargin = DimenUtils.scaleByWidth(120);
		mIv_Face = new ImageView(mContext);
		ThemeColors.applyNormalColor(getContext(), mIv_Face);
		mIv_Face.setOnTouchListener(touchListener);
		mIv_Face.setImageResource(R.drawable.ic_camera_bottom_beauty_black);
		mLlBottom.addView(mIv_Face, lp_face);

		//滤镜
		LinearLayout.LayoutParams lp_filter = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_filter.leftMargin = DimenUtils.scaleByWidth(120);
		lp_filter.rightMargin = DimenUtils.scaleByWidth(120);
		mIv_Filter = new ImageView(mContext);
		ThemeColors.applyNormalColor(getContext(), mIv_Filter);
		mIv_Filter.setOnTouchListener(touchListener);
		mIv_Filter.setImageResource(R.drawable.ic_camera_bottom_filter_black);
		mLlBottom.addView(mIv_Filter, lp_filter);

		//画面
		LinearLayout.LayoutParams lp_canvas = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_canvas.leftMargin = DimenUtils.scaleByWidth(120);
		lp_canvas.rightMargin = DimenUtils.scaleByWidth(138);
		mIv_Canvas = new ImageView(mContext);
		ThemeColors.applyNormalColor(getContext(), mIv_Canvas);
		mIv_Canvas.setOnTouchListener(touchListener);
		mIv_Canvas.setImageResource(R.drawable.ic_canvas_video);
		mLlBottom.addView(mIv_Canvas, lp_canvas);

		//调色功能面板中的部件
		RelativeLayout.LayoutParams lp_panel = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.scaleByHeight(554));
		lp_panel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Hidden until `setPanelVisible(true)`; all mode-specific content goes into this layout.
		mPanelLayout = new RelativeLayout(mContext);
		mPanelLayout.setVisibility(GONE);
		addView(mPanelLayout, lp_panel);

		//美颜调节条
		mSeekBarSkin = new HorLineSeekBar(getContext());
		// One slider serves both skin values. `mTag` decides which value it writes, and
		// `syncSkinSeekBar` reloads it when the user switches.
		mSeekBarSkin.setValueChangeListener(skinListener);
		mSeekBarSkin.setConfig(createSkinStyle());
		mSeekBarSkin.setVisibility(GONE);
		//美颜
		LayoutParams lp_skin = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.scaleByHeight(140));
		lp_skin.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp_skin.topMargin = DimenUtils.scaleByHeight(91);
		mPanelLayout.addView(mSeekBarSkin, lp_skin);


		//视频支持文字提示
		LayoutParams lp_tv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_tv.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp_tv.topMargin = DimenUtils.scaleByHeight(78);
		mTv_Support = new TextView(mContext);
		mTv_Support.setTextColor(Color.parseColor("#333333"));
		mTv_Support.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mTv_Support.setText(R.string.video_support_scaling);
		mTv_Support.setVisibility(GONE);
		mPanelLayout.addView(mTv_Support, lp_tv);

		//适应画布
		RelativeLayout.LayoutParams lp_ratio_row = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DimenUtils.scaleByHeight(160));
		lp_ratio_row.leftMargin = DimenUtils.scaleByWidth(42);
		lp_ratio_row.topMargin = DimenUtils.scaleByWidth(65);
		mLL_LinearLayout = new LinearLayout(mContext);
		mLL_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Starts INVISIBLE and is later switched between GONE and VISIBLE by `setPanelVisible`.
		mLL_LinearLayout.setVisibility(View.INVISIBLE);
		mPanelLayout.addView(mLL_LinearLayout, lp_ratio_row);
		//"适应画幅："
		LinearLayout.LayoutParams lp_ratio_label = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_ratio_label.gravity = Gravity.CENTER_VERTICAL;
		TextView ratioLabel = new TextView(mContext);
		ratioLabel.setGravity(Gravity.CENTER);
		ratioLabel.setText(R.string.camera_set_radio);
		ratioLabel.setTextColor(Color.parseColor("#333333"));
		ratioLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mLL_LinearLayout.addView(ratioLabel, lp_ratio_label);
		//图标
		LinearLayout.LayoutParams lp_frame = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_frame.gravity = Gravity.CENTER_VERTICAL;
		lp_frame.leftMargin = DimenUtils.scaleByWidth(200);
		LinearLayout frame_ll = new LinearLayout(mContext);
		frame_ll.setOrientation(LinearLayout.HORIZONTAL);
		mLL_LinearLayout.addView(frame_ll, lp_frame);
		//画框
		LinearLayout.LayoutParams lp_frame_ = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_frame_.leftMargin = DimenUtils.scaleByWidth(33);
		lp_frame_.rightMargin = DimenUtils.scaleByWidth(33);


		// The order in which the frames are added below, not the order in which they are created,
		// sets their order on screen: 9:16, 16:9, 2.35:1 and 1:1.
		mFrame1_1 = new ImageView(mContext);//1:1
		mFrame1_1.setOnTouchListener(touchListener);
		mFrame1_1.setImageResource(R.drawable.ic_ratio1_1);

		mFrame16_9 = new ImageView(mContext);
		mFrame16_9.setOnTouchListener(touchListener);
		mFrame16_9.setImageResource(R.drawable.ic_ratio_16_9);

		mFrame235_1 = new ImageView(mContext);
		mFrame235_1.setOnTouchListener(touchListener);
		mFrame235_1.setImageResource(R.drawable.ic_ratio_2_35_1);

		mFrame9_16 = new ImageView(mContext);
		mFrame9_16.setOnTouchListener(touchListener);
		mFrame9_16.setImageResource(R.drawable.ic_ratio_9_16);

		frame_ll.addView(mFrame9_16, lp_frame_);
		frame_ll.addView(mFrame16_9, lp_frame_);
		frame_ll.addView(mFrame235_1, lp_frame_);
		frame_ll.addView(mFrame1_1, lp_frame_);

		// The two containers in this row carry skin and color buttons in the portrait mode. In the
		// adjust mode the same containers carry rotate and fit, so their listeners and icons are
		// shared by both modes.
		RelativeLayout.LayoutParams lp_face_layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp_face_layout.topMargin = DimenUtils.scaleByHeight(356);
		LinearLayout faceLayout = new LinearLayout(mContext);
		faceLayout.setOrientation(LinearLayout.HORIZONTAL);
		mPanelLayout.addView(faceLayout, lp_face_layout);
		LinearLayout.LayoutParams lp_ll_cleanface = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_ll_cleanface.leftMargin = DimenUtils.scaleByWidth(307);
		lp_ll_cleanface.rightMargin = DimenUtils.scaleByWidth(113);
		lp_ll_cleanface.bottomMargin = DimenUtils.scaleByHeight(40);
		// Touches go to the container, not to the icon or text, so `onMenuClick` is expected to
		// receive the container.
		mLL_cleanface = new LinearLayout(mContext);
		mLL_cleanface.setOrientation(LinearLayout.VERTICAL);
		faceLayout.addView(mLL_cleanface, lp_ll_cleanface);
		//美肤
		LinearLayout.LayoutParams lp_iv_fs = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_iv_fs.gravity = Gravity.CENTER;
		mIv_Fs = new ImageView(mContext);
		ThemeColors.applyNormalColor(getContext(), mIv_Fs);
		mIv_Fs.setImageResource(R.drawable.beauty_mei_fu);
		mLL_cleanface.addView(mIv_Fs, lp_iv_fs);
		mLL_cleanface.setOnTouchListener(touchListener);
		//美肤文字
		mTv_Cleanface = new TextView(mContext);
		mTv_Cleanface.setTextColor(ThemeColors.getNormalTextColor());
		mTv_Cleanface.setText(R.string.camera_beauty_clean);
		mTv_Cleanface.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		mLL_cleanface.addView(mTv_Cleanface, lp_iv_fs);

		LinearLayout.LayoutParams lp_ll_skincolor = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_ll_skincolor.leftMargin = DimenUtils.scaleByWidth(113);
		lp_ll_skincolor.rightMargin = DimenUtils.scaleByWidth(307);
		lp_ll_skincolor.bottomMargin = DimenUtils.scaleByHeight(40);
		mLL_skincolor = new LinearLayout(mContext);
		mLL_skincolor.setOrientation(LinearLayout.VERTICAL);
		faceLayout.addView(mLL_skincolor, lp_ll_skincolor);

		//肤色
		LinearLayout.LayoutParams lp_iv_skincolor = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_iv_skincolor.gravity = Gravity.CENTER;
		mIV_skincolor = new ImageView(mContext);
		ThemeColors.applyNormalColor(getContext(), mIV_skincolor);
		mIV_skincolor.setImageResource(R.drawable.beauty_fu_se);
		mLL_skincolor.addView(mIV_skincolor, lp_iv_skincolor);

		//肤色文字
		mTv_Skincolor = new TextView(mContext);
		mTv_Skincolor.setText(R.string.camera_beauty_color);
		mTv_Skincolor.setTextColor(ThemeColors.getNormalTextColor());
		mTv_Skincolor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		mLL_skincolor.addView(mTv_Skincolor, lp_iv_skincolor);
		mLL_skincolor.setOnTouchListener(touchListener);
	}

	/**
	 * Built once and cached. If the factory returns something other than a `LineSeekBarConfig`,
	 * this returns null and nothing is cached.
	 */
	private LineSeekBarConfig createAlphaStyle()
	{
		if(alphaStyle == null)
		{
			SeekBarConfigBase setting = SeekBarConfigFactory.create(0);
			if(setting instanceof LineSeekBarConfig)
			{
				LineSeekBarConfig.Line line = new LineSeekBarConfig.Line();
				{
					line.color = 0x00;
					line.width = 0x00;
					line.margin = 0x00;
				}

				LineSeekBarConfig.Thumb thumb = new LineSeekBarConfig.Thumb();
				{
					thumb.strokeWidth = 0;
					thumb.color = ThemeColors.getThemeColor();
					thumb.size = DimenUtils.scaleByWidth(48);
					thumb.shadowColor = 0;
				}

				LineSeekBarConfig.Bar bar = new LineSeekBarConfig.Bar();
				{
					bar.colors = new int[]{0xccaaaaaa,};
					bar.progressColor = ThemeColors.getThemeColor();
					bar.height = DimenUtils.scaleByHeight(5);
				}

				LineSeekBarConfig.Label label = new LineSeekBarConfig.Label();
				{
					label.offset = 0;
					label.color = ThemeColors.getThemeColor();
					label.bgColor = 0x00;
					label.style = 1;
					label.radius = DimenUtils.scaleByHeight(6);
				}

				LineSeekBarConfig.Tip tip = new LineSeekBarConfig.Tip();
				{
					tip.padding = DimenUtils.scaleByHeight(15);
					tip.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					tip.textColor = 0xff000000;
				}

				LineSeekBarConfig b = (LineSeekBarConfig) setting;
				{
					b.line = line;
					b.thumb = thumb;
					b.bar = bar;
					b.tip = tip;
					b.minValue = 0;
					// The opacity slider runs from 0 to 12. `toSeekValue` and `alphaListener`
					// convert between this scale and the 0–100 filter opacity.
					b.maxValue = 12;
					b.stepSize = 4;
					b.precision = 1;
					b.sidePadding = DimenUtils.scaleByWidth(56);
					b.tipOffset = DimenUtils.scaleByHeight(140 - 100);
					b.showTip = true;
					b.showThumb = true;
					b.showLabel = false;
				}
				alphaStyle = b;
			}
		}
		return alphaStyle;
	}

	/**
	 * Relies on `initFilterPanel` having created `mSeekBarAlpha` and `alphaStyle`. The default
	 * mark is updated only when the config already has one.
	 */
	public void applyFilterAlpha(@IntRange(from = 0, to = 100) int alpha, int defAlpha)
	{
		float val = toSeekValue(alpha);
		if(alphaStyle.defaultPoint != null)
		{
			alphaStyle.defaultPoint.value = toSeekValue(defAlpha);
		}
		mSeekBarAlpha.setSelectedValue(val);
		mSeekBarAlpha.refresh();
	}

	/**
	 * Maps 0–100 opacity onto the 0–12 slider scale: 75 gives 0.75 × 12 = 9.0, and 50 gives 6.0.
	 * The result then goes through `ValueConverter.round` with precision 1, the same precision the
	 * slider is set to.
	 */
	private float toSeekValue(int alpha)
	{
		float percent = alpha * 1.0F / 100;
		float val = percent * 12;
		val = ValueConverter.round(val, 1);
		return val;
	}

	/**
	 * The same style as the opacity slider, except that the range is 0–10, which matches the
	 * tenths stored in `ShapeData2`.
	 */
	private LineSeekBarConfig createSkinStyle()
	{
		if(skinStyle == null)
		{
			SeekBarConfigBase setting = SeekBarConfigFactory.create(0);
			if(setting instanceof LineSeekBarConfig)
			{
				LineSeekBarConfig.Line line = new LineSeekBarConfig.Line();
				{
					line.color = 0x00;
					line.width = 0x00;
					line.margin = 0x00;
				}

				LineSeekBarConfig.Thumb thumb = new LineSeekBarConfig.Thumb();
				{
					thumb.strokeWidth = 0;
					thumb.color = ThemeColors.getThemeColor();
					thumb.size = DimenUtils.scaleByWidth(48);
					thumb.shadowColor = 0;
				}

				LineSeekBarConfig.Bar bar = new LineSeekBarConfig.Bar();
				{
					bar.colors = new int[]{0xccaaaaaa,};
					bar.progressColor = ThemeColors.getThemeColor();
					bar.height = DimenUtils.scaleByHeight(5);
				}

				LineSeekBarConfig.Label label = new LineSeekBarConfig.Label();
				{
					label.offset = 0;
					label.color = ThemeColors.getThemeColor();
					label.bgColor = 0x00;
					label.style = 1;
					label.radius = DimenUtils.scaleByHeight(6);
				}

				LineSeekBarConfig.Tip tip = new LineSeekBarConfig.Tip();
				{
					tip.padding = DimenUtils.scaleByHeight(15);
					tip.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					tip.textColor = 0xff000000;
				}

				LineSeekBarConfig b = (LineSeekBarConfig) setting;
				{
					b.line = line;
					b.thumb = thumb;
					b.bar = bar;
					b.tip = tip;
					b.minValue = 0;
					b.maxValue = 10;
					b.stepSize = 4;
					b.precision = 1;
					b.sidePadding = DimenUtils.scaleByWidth(56);
					b.tipOffset = DimenUtils.scaleByHeight(140 - 100);
					b.showTip = true;
					b.showThumb = true;
					b.showLabel = false;
				}
				skinStyle = b;
			}
		}
		return skinStyle;
	}

	/**
	 * 给调节条赋值
	 */
	ValueChangeListener<HorLineSeekBar> alphaListener = new ValueChangeListener<HorLineSeekBar>()
	{
		@Override
		public void onValueChanged(HorLineSeekBar slider, float value, float curSubsection, MotionEvent event)
		{
			onAlphaChanged(slider, value, curSubsection, event);
		}

		// Converts the slider's 0–12 value back to 0–100 and stores it on the current filter
		// before resending it. For example, 9 gives 75, and 4 gives 33.33, which rounds to 33. If
		// no filter is current, the change is dropped.
		public void onAlphaChanged(HorLineSeekBar slider, float value, float curSubsection, MotionEvent event)
		{
			if(mCurFilter != null)
			{
				//0-12 --> 0-100;
				int val = Math.round(value * 1.0F / 12 * 100);
				mCurFilter.setAlpha(val);
				sendFilterMessage(mCurFilter);
			}
		}
	};

	/**
	 * 发送选择的滤镜
	 */
	private void sendFilterMessage(FilterRes2 res2)
	{
		// Sends what 2 with the filter object itself, so later `setAlpha` calls change the same
		// object that the receiver holds.
		if(mHandler != null)
		{
			Message msg = mHandler.obtainMessage();
			msg.what = 2;
			msg.obj = res2;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 美颜调节条设置值
	 */
	ValueChangeListener<HorLineSeekBar> skinListener = new ValueChangeListener<HorLineSeekBar>()
	{
		@Override
		public void onValueChanged(HorLineSeekBar slider, float value, float curSubsection, MotionEvent event)
		{
			onSkinValueChanged(slider, value, curSubsection, event);
		}

		// The beauty data object is created on first use and reused after that, so every message
		// sends the same instance with both values kept in it.
		public void onSkinValueChanged(HorLineSeekBar slider, float value, float curSubsection, MotionEvent event)
		{
			if(mBeautyData == null)
			{
				mBeautyData = new ShapeData2();
			}
			// The slider value is multiplied by 10 before it is stored; 6.0 becomes 60. Only the
			// value chosen by `mTag` changes.
			if(mTag == 0)
			{
				//磨皮
				mSmooth = value;
				if(mBeautyData instanceof ShapeData2)
				{
					((ShapeData2) mBeautyData).setSmoothSkin(mSmooth * 10);
				}
			}
			else if(mTag == 1)
			{
				//美白
				mWhite = value;
				if(mBeautyData instanceof ShapeData2)
				{
					((ShapeData2) mBeautyData).setSkinWhitening(mWhite * 10);
				}
			}
			// Sends what 1 with the beauty data on every slider change.
			mHandler.obtainMessage(1, mBeautyData).sendToTarget();
		}
	};

	/**
	 * 档位调节监听
	 */
	private RateView.OnRateChangeListener rateListener = new RateView.OnRateChangeListener()
	{
		@Override
		public void onRateChanged(RateView view, int rate, int level)
		{
			if(mBeautyData == null)
			{
				mBeautyData = new ShapeData2();
			}
			if(mTag == 0)
			{
				//磨皮
				if(mBeautyData instanceof ShapeData2)
				{
					((ShapeData2) mBeautyData).setSmoothSkin(level / 8.0F * 100.0F);
				}
				mSmooth = rate;
			}
			else if(mTag == 1)
			{
				//美白
				mWhite = rate;
				if(mBeautyData instanceof ShapeData2)
				{
					((ShapeData2) mBeautyData).setSkinWhitening(level / 12.0F * 100.0F);
				}
			}
			mHandler.obtainMessage(1, mBeautyData).sendToTarget();
		}

		@Override
		public void onRateSelected(RateView view, int rate)
		{
		}
	};

	/**
	 * 给滤镜列表初始化
	 */
	public void initFilterPanel()
	{
		// Builds the filter panel only once; later calls do nothing, so the adapter, the list view
		// and the opacity slider are each created a single time.
		if(mFilterLayout == null)
		{
			mFilterLayout = new FrameLayout(getContext());
			{
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				mPanelLayout.addView(mFilterLayout, lp);
			}

			// The opacity slider is placed at the top of the filter layout and starts hidden;
			// `toggleFilterSeekBar` shows and hides it.
			mSeekBarAlpha = new HorLineSeekBar(getContext());
			mSeekBarAlpha.setValueChangeListener(alphaListener);
			mSeekBarAlpha.setConfig(createAlphaStyle());
			mSeekBarAlpha.setVisibility(GONE);
			FrameLayout.LayoutParams lpAdSeek = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.scaleByHeight(140));
			lpAdSeek.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			mFilterLayout.addView(mSeekBarAlpha, lpAdSeek);

			// The adapter gets the click listener from `initFilterData`, which is why that method
			// runs in the constructor before this one.
			FilterLayoutConfig helper = new FilterLayoutConfig();
			filterAdapter = new FilterAdapter(helper);
			filterAdapter.setOnItemClickListener(itemClickListener);
			filterAdapter.setPressRadius(80);
			filterAdapter.setPressScale(0.95F);
			filterView = new FilterBaseView(getContext(), filterAdapter);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.scaleByHeight(348));
			flp.gravity = Gravity.BOTTOM;
			mFilterLayout.addView(filterView, flp);

			filterAdapter.setItems(filterItems);
			// Selects uri 0 without random flags, which sets `mCurrentFilterId` to 0; if the
			// lookup fails, this leads to the original filter in `selectFilter`.
			selectFilter(0, false);
		}
	}

	/**
	 * 随机选择滤镜
	 */
	public void randomFilter()
	{
		// Draws a uri at random from the remaining pool, so every uri comes up once per cycle
		// before any repeats.
		if(randomHistory != null)
		{
			// An empty pool is refilled from a pager rebuilt from the current filter items, which
			// also starts a new cycle after `refreshFilters` clears the pool.
			if(randomHistory.size() == 0)
			{
				if(mRandomPager == null)
				{
					mRandomPager = new FilterPager();
					mRandomPager.addItems(filterItems);
				}
				else
				{
					mRandomPager.clear();
					mRandomPager.addItems(filterItems);
				}
				// The pool is replaced by whatever `fillUris` returns; if that is empty, the size
				// check below makes this call do nothing.
				randomHistory = mRandomPager.fillUris(randomHistory);
			}
			int size = randomHistory.size();
			if(size > 0)
			{
				isRandom = true;
				Random random = new Random();
				// `nextInt(size)` returns 0 to size−1, so the index always fits; with a pool of 5
				// it is 0–4.
				int index = random.nextInt(size);
				// Removing by index takes the uri out of the pool, so it cannot be drawn again
				// this cycle.
				int toUri = randomHistory.remove(index);
				selectFilter(toUri, true);
				// Reset straight away so that later ordinary taps take the normal branches.
				isRandom = false;
			}
		}
	}

	/**
	 * 选择滤镜
	 */
	public void selectFilter(int uri, boolean b)
	{
		// Does nothing before `initFilterPanel` has created the adapter.
		if(filterAdapter != null)
		{
			// A random pick leaves `mCurrentFilterId` at its old value, so the click listener
			// still sees the earlier filter as current.
			if(!b) mCurrentFilterId = uri;
			mCurFilter = FilterBuilder.findFilterRes(getContext(), filterItems, uri);
			if(mCurFilter == null)
			{
				// If the lookup fails, current id 0 leads to the original filter. Any other id
				// falls back to the resource manager using the requested uri.
				if(mCurrentFilterId == 0)
				{
					mCurFilter = FilterBuilder.createOriginalFilter();
				}
				else
				{
					mCurFilter = ResManager.getInstance().getFilterRes(getContext(), uri);
				}
			}
			// The last flag passes on whether this is a random pick.
			filterAdapter.expandItemByUriWithFlags(uri, true, true, b);
		}
	}

	/**
	 * Shows or hides the opacity slider with a 100 ms slide and fade. Each direction runs only if
	 * the visibility is not already the target, so repeated calls do not restart the animation.
	 */
	private void toggleFilterSeekBar(boolean b)
	{
		if(mSeekBarAlpha != null)
		{
			// Distance the slider slides: it rises from this offset to 0 when shown and drops back
			// to it when hidden.
			int shortOffset = DimenUtils.scaleByDensity(130);
			if(b)
			{
				if(mSeekBarAlpha.getVisibility() != View.VISIBLE)
				{
					mFilterSBShow = true;
					AnimatorSet set = new AnimatorSet();
					{
						set.setDuration(100);
						// Visibility is set to VISIBLE when the animation starts, so the slider is
						// drawn during the fade-in.
						set.playTogether(ObjectAnimator.ofFloat(mSeekBarAlpha, "translationY", shortOffset, 0), ObjectAnimator.ofFloat(mSeekBarAlpha, "alpha", 0, 1));
						set.addListener(new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationStart(Animator animation)
							{
								if(mSeekBarAlpha != null) mSeekBarAlpha.setVisibility(View.VISIBLE);
							}
						});
					}
					set.start();
				}
			}
			else
			{
				if(mSeekBarAlpha.getVisibility() == View.VISIBLE)
				{
					mFilterSBShow = false;
					AnimatorSet set = new AnimatorSet();
					{
						set.setDuration(100);
						// Only the end position is given here, so the slide starts from the
						// current translation; GONE is set when the animation ends, so the
						// fade-out stays visible.
						set.playTogether(ObjectAnimator.ofFloat(mSeekBarAlpha, "translationY", shortOffset), ObjectAnimator.ofFloat(mSeekBarAlpha, "alpha", 1, 0));
						set.addListener(new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationEnd(Animator animation)
							{
								if(mSeekBarAlpha != null) mSeekBarAlpha.setVisibility(View.GONE);
							}
						});
					}
					set.start();
				}
			}
		}
	}

	public FilterBaseView getFilterView()
	{
		return filterView;
	}

	/**
	 * Loads into the shared slider the value that `mTag` selects, so switching between skin and
	 * color shows each one's last value.
	 */
	private void syncSkinSeekBar()
	{
		if(mTag == 0)
		{
			mSeekBarSkin.setSelectedValue(mSmooth);
			mSeekBarSkin.refresh();
		}
		else
		{
			mSeekBarSkin.setSelectedValue(mWhite);
			mSeekBarSkin.refresh();
		}
	}

	/**
	 * 有动画效果显示隐藏面板
	 * 人像--滤镜--调整
	 */
	public void setPanelVisible(boolean b)
	{
		// Showing the panel slides the mode buttons down and the panel up, each by 200 scaled
		// pixels over 150 ms. Hiding it reverses both slides and hides the panel.
		if(b)
		{
			switch(mode)
			{
				// Portrait: shows the skin slider and both skin buttons with their own icons. It
				// then simulates a tap on skin, so `mTag` starts at 0 and the slider shows
				// `mSmooth`.
				case MODE_PORTRAI:
					AnimUtils.translateY(mLlBottom, 150, 0f, 1f, 0, DimenUtils.scaleByHeight(200), null);
					mPanelLayout.setVisibility(VISIBLE);
					AnimUtils.translateY(mPanelLayout, 150, 0f, 1f, DimenUtils.scaleByHeight(200), 0, null);
					mSeekBarSkin.setVisibility(VISIBLE);
					if(mFilterLayout != null) mFilterLayout.setVisibility(GONE);
					mTv_Support.setVisibility(GONE);
					mLL_LinearLayout.setVisibility(GONE);
					mIv_Fs.setImageResource(R.drawable.beauty_mei_fu);
					mIV_skincolor.setImageResource(R.drawable.beauty_fu_se);
					mTv_Skincolor.setVisibility(VISIBLE);
					mTv_Cleanface.setVisibility(VISIBLE);
					mLL_cleanface.setVisibility(VISIBLE);
					mLL_skincolor.setVisibility(VISIBLE);
					onMenuClick(mLL_cleanface);
					MyBeautyStat.onPageStartByRes(R.string.拍照_导入视频编辑页_人像功能页);
					break;
				// Filter: builds the filter panel on first use; `initFilterPanel` has to come
				// before `mFilterLayout` is shown because that layout does not exist until then.
				case MODE_FILTER:
					mLlBottom.setVisibility(GONE);
					AnimUtils.translateY(mLlBottom, 150, 0f, 1f, 0, DimenUtils.scaleByHeight(200), null);
					mPanelLayout.setVisibility(VISIBLE);
					AnimUtils.translateY(mPanelLayout, 150, 0f, 1f, DimenUtils.scaleByHeight(200), 0, null);
					mSeekBarSkin.setVisibility(GONE);
					mLL_LinearLayout.setVisibility(GONE);
					mLL_cleanface.setVisibility(GONE);
					mLL_skincolor.setVisibility(GONE);
					mTv_Support.setVisibility(GONE);
					initFilterPanel();
					mFilterLayout.setVisibility(VISIBLE);
					MyBeautyStat.onPageStartByRes(R.string.拍照_导入视频编辑页_滤镜列表页);
					break;
				// Adjust: reuses the two skin containers as rotate and fit buttons by changing
				// their icons and hiding their text, and shows the frame row and the support hint.
				case MODE_ADJUST:
					AnimUtils.translateY(mLlBottom, 150, 0f, 1f, 0, DimenUtils.scaleByHeight(200), null);
					mPanelLayout.setVisibility(VISIBLE);
					AnimUtils.translateY(mPanelLayout, 150, 0f, 1f, DimenUtils.scaleByHeight(200), 0, null);
					mSeekBarSkin.setVisibility(GONE);
					if(mFilterLayout != null) mFilterLayout.setVisibility(GONE);
					mTv_Support.setVisibility(VISIBLE);
					mIv_Fs.setImageResource(R.drawable.ic_rotate_video);
					mIV_skincolor.setImageResource(R.drawable.ic_shrink_video);
					mTv_Skincolor.setVisibility(GONE);
					mTv_Cleanface.setVisibility(GONE);
					mLL_LinearLayout.setVisibility(VISIBLE);
					mLL_cleanface.setVisibility(VISIBLE);
					mLL_skincolor.setVisibility(VISIBLE);
					ThemeColors.applyNormalColor(getContext(), mIv_Fs);
					ThemeColors.applyNormalColor(getContext(), mIV_skincolor);
					MyBeautyStat.onPageStartByRes(R.string.拍照_导入视频编辑页_修改画面页);
					break;
			}
		}
		else
		{
			// The panel is set GONE straight after its slide starts; the mode is not checked, so
			// every layout closes the same way.
			AnimUtils.translateY(mLlBottom, 150, 0f, 1f, DimenUtils.scaleByHeight(200), 0, null);
			mLlBottom.setVisibility(VISIBLE);
			AnimUtils.translateY(mPanelLayout, 150, 0f, 1f, 0, DimenUtils.scaleByHeight(200), null);
			mPanelLayout.setVisibility(GONE);
		}
	}

	/**
	 * 面板按钮点击：人像模式切换美肤/肤色，调整模式旋转/铺满
	 */
	public void onMenuClick(ViewGroup vg)
	{
		// In portrait, the tapped container is tinted with the theme color and the other is reset,
		// and `mTag` is set so the shared slider edits the matching value.
		if(mode == MODE_PORTRAI)
		{
			if(vg == mLL_cleanface)
			{
				ThemeColors.applyThemeColor(getContext(), mIv_Fs);
				mTv_Cleanface.setTextColor(ThemeColors.getThemeColor());
				ThemeColors.applyNormalColor(getContext(), mIV_skincolor);
				mTv_Skincolor.setTextColor(ThemeColors.getNormalTextColor());
				mTag = 0;
				MyBeautyStat.onClickByRes(R.string.导入视频编辑页_人像列表_点击美肤);
			}
			else if(vg == mLL_skincolor)
			{
				ThemeColors.applyThemeColor(getContext(), mIV_skincolor);
				mTv_Skincolor.setTextColor(ThemeColors.getThemeColor());
				ThemeColors.applyNormalColor(getContext(), mIv_Fs);
				mTv_Cleanface.setTextColor(ThemeColors.getNormalTextColor());
				mTag = 1;
				MyBeautyStat.onClickByRes(R.string.导入视频编辑页_人像列表_点击肤色);
			}
			// Runs for any group in portrait mode, so even an unrelated group reloads the slider
			// with the current `mTag` value.
			syncSkinSeekBar();
		}
		// In adjust mode the same two containers trigger fit and rotate on `manTouchListener`, so
		// a listener has to be set before that mode is used.
		if(mode == MODE_ADJUST && vg == mLL_skincolor)
		{
			//铺满
			manTouchListener.fitPicture();
			MyBeautyStat.onClickByRes(R.string.导入视频编辑页_调整画面页_一键适配画幅);
		}
		else if(mode == MODE_ADJUST && vg == mLL_cleanface)
		{
			//旋转
			manTouchListener.rotatePicture();
			MyBeautyStat.onClickByRes(R.string.导入视频编辑页_调整画面页_旋转画面);
		}
	}

	/**
	 * 设置选中画框
	 */
	public void setSelectFrame(int frameId)
	{
		// Ids 1 to 4 stand for 9:16, 16:9, 2.35:1 and 1:1; any other id does nothing. Frames that
		// were already selected stay selected, so `clearFrameSelection` has to be called first to
		// keep a single selection.
		switch(frameId)
		{
			case 1:
				//9:16
				mFrame9_16.setSelected(true);
				ThemeColors.applyThemeColor(getContext(), mFrame9_16);
				break;
			case 2:
				//16:9
				mFrame16_9.setSelected(true);
				ThemeColors.applyThemeColor(getContext(), mFrame16_9);
				break;
			case 3:
				//2.35:1
				mFrame235_1.setSelected(true);
				ThemeColors.applyThemeColor(getContext(), mFrame235_1);
				break;
			case 4:
				//1:1
				mFrame1_1.setSelected(true);
				ThemeColors.applyThemeColor(getContext(), mFrame1_1);
				break;
			default:
				break;
		}

	}

	/**
	 * 清除画框选中
	 */
	public void clearFrameSelection()
	{
		// Both the selected state and the tint are cleared, because `setSelectFrame` sets both.
		mFrame9_16.setSelected(false);
		mFrame16_9.setSelected(false);
		mFrame235_1.setSelected(false);
		mFrame1_1.setSelected(false);

		mFrame9_16.setColorFilter(null);
		mFrame16_9.setColorFilter(null);
		mFrame235_1.setColorFilter(null);
		mFrame1_1.setColorFilter(null);
	}

	/**
	 * 取消滤镜选择
	 */
	public void cancelFilterSelect()
	{
		// Relies on `initFilterPanel` having created the adapter.
		filterAdapter.clearSelection();
	}

	/**
	 * 选择 滤镜
	 */
	public void selectFilterByUri(int previousId, int currentId)
	{
		// Passes both the previous and the new uri to the adapter, which expands the item for the
		// new one.
		filterAdapter.expandItemByUriAt(previousId, currentId);
	}

	/**
	 * 刷新
	 */
	public void refreshFilters()
	{
		// Rebuilds the item list with the same arguments as `initFilterData`, then swaps it into
		// the existing `filterItems` list so that references to that list stay valid.
		ArrayList<FilterAdapter.ItemInfo> newItems = FilterBuilder.buildItemList(getContext(), SettingStorage.getAppUserMode(), false, false, true);

		// The random pager is rebuilt from the new items, so random picks cannot choose a filter
		// that is no longer listed.
		if(mRandomPager == null)
		{
			mRandomPager = new FilterPager();
			mRandomPager.addItems(newItems);
		}
		else
		{
			mRandomPager.clear();
			mRandomPager.addItems(newItems);
		}

		// Relies on `initFilterPanel` having created `filterAdapter`.
		filterItems.clear();
		filterItems.addAll(newItems);
		filterAdapter.setItems(filterItems);
		filterAdapter.notifyDataSetChanged();

		// Emptying the pool makes the next `randomFilter` call refill it from the new items.
		randomHistory.clear();
	}

	/**
	 * Shared by every button in this view. It forwards down and up presses, with the pressed view,
	 * to `manTouchListener` when one is set; moves and cancels are ignored.
	 */
	private TouchListener touchListener = new TouchListener()
	{
		@Override
		public void onTouchDown(View view, MotionEvent event)
		{
			if(manTouchListener != null) manTouchListener.onPressDown(view, event);
		}

		@Override
		public void onTouchUp(View view, MotionEvent event)
		{
			if(manTouchListener != null) manTouchListener.onPressUp(view, event);
		}

		@Override
		public void onTouchCancel(View view, MotionEvent event)
		{
		}

		@Override
		public void onTouchMove(View view, MotionEvent event)
		{
		}
	};

	/**
	 * Receives the button presses, and it is also called directly by `onMenuClick` in adjust mode.
	 */
	public void setManTouchListener(ManTouchListener listener)
	{
		manTouchListener = listener;
	}

	/**
	 * Implemented by the owner of this view. The press methods receive the raw down and up events
	 * for each button, and the other two are the adjust mode's fit and rotate actions.
	 */
	public interface ManTouchListener
	{
		void onPressDown(View view, MotionEvent event);

		void onPressUp(View pressView, MotionEvent event);

		void fitPicture();

		void rotatePicture();
	}

	/**
	 * Exposes the built views so the owner can identify which view a press came from and change
	 * titles or states.
	 */
	public ImageView getIv_canvas()
	{
		return mIv_Canvas;
	}

	/**
	 * 人像按钮
	 */
	public ImageView getIv_faceclean()
	{
		return mIv_Face;
	}

	/**
	 * 肤色
	 */

	public ImageView getIv_skincolor()
	{
		return mIV_skincolor;
	}

	/**
	 * 滤镜
	 */
	public ImageView getIv_filter()
	{
		return mIv_Filter;
	}

	/**
	 * 返回
	 */
	public ImageView getIv_return()
	{
		return mIvReturn;
	}

	/**
	 * 取消
	 */
	public TextView getTv_cancel()
	{
		return mTvCancel;
	}

	/**
	 * 确定
	 */
	public TextView getTv_confirm()
	{
		return mTvConfirm;
	}

	/**
	 * 标题 调整，滤镜，人像
	 */
	public TextView getTv_title()
	{
		return mTvTitle;
	}

	/**
	 * 美肤
	 */
	public LinearLayout getLl_cleanface()
	{
		return mLL_cleanface;
	}

	/**
	 * 肤色
	 */
	public LinearLayout getLl_skincolor()
	{
		return mLL_skincolor;
	}

	/**
	 * 画幅选择
	 */
	public LinearLayout getLl_picture()
	{
		return mLL_LinearLayout;
	}

	/**
	 * Frame views exposed so the owner can identify a frame press before calling
	 * `clearFrameSelection` and `setSelectFrame`.
	 */
	public ImageView getFrame1_1()
	{
		return mFrame1_1;
	}

	public ImageView getFrame9_16()
	{
		return mFrame9_16;
	}

	public ImageView getFrame16_9()
	{
		return mFrame16_9;
	}

	public ImageView getFrame235_1()
	{
		return mFrame235_1;
	}

	public boolean enabled = true;

	/**
	 * Does nothing if no random pick or refresh ever created the pager.
	 */
	public void releaseRandomPicker()
	{
		if(mRandomPager != null)
		{
			mRandomPager.release();
		}
	}
}
