/*
 * Builds the camera page's filter panel: a translucent bottom strip holding a scrolling filter
 * list (FilterBaseView fed by FilterAdapter), a strength seek bar above it, and a separate random
 * button. Adapter item opens flow through mExItemOpenListener, which resolves a FilterRes2, copies
 * the blur and vignette toggles onto it and hands it to the FilterCallback. Reopening the current
 * item slides the list down to reveal the seek bar; choosing another filter or a random one slides
 * it back. Seek bar values run 0–12 and are converted to and from the 0–100 alpha scale used by
 * the filter resources and the callback.
 */
package com.elnenor.camera.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.ids.touch.ScaleViewBase;
import app.theme.ThemeColors;
import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.BaseExAdapter;

import com.elnenor.beauty.data.BeautyUtils;
import com.elnenor.camera.FilterCallback;
import com.elnenor.camera.filter.FilterBuilder;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterBaseView;
import com.elnenor.camera.recyclerView.FilterLayoutConfig;
import com.elnenor.camera.recyclerView.PositionIndexMap;
import com.elnenor.camera21.R;
import com.elnenor.edit.customView.seekbar.HorLineSeekBar;
import com.elnenor.edit.customView.seekbar.SeekBarConfig;
import com.elnenor.edit.customView.seekbar.SeekBarConfigBase;
import com.elnenor.edit.customView.seekbar.SeekBarConfigFactory;
import com.elnenor.edit.customView.seekbar.ValueChangeListener;
import com.elnenor.resource.FilterGroupRes2;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.ThemeFilterRes;
import com.elnenor.resource.ThemeFilterResMgr;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.DimensionScaler;

import java.util.ArrayList;
import java.util.Random;

/**
 * 拍摄页的滤镜视图
 */
@SuppressLint("ViewConstructor")
public class CameraFilterView extends FrameLayout implements ValueChangeListener<HorLineSeekBar>
{
	    /**
	     * List view inside mLlH; animParent moves it by translationY, and a translation of exactly
	     * 0 means the seek bar is hidden.
	     */
	    private FilterBaseView mFilterView;
		/**
		 * Distance the list slides down, 140 scaled, equal to the seek bar's height so the bar is
		 * fully revealed above the list.
		 */
		private int mFitHeight;

		public FilterAdapter mAdapter;
		/**
		 *  默认 非锁定  UI
		 *  true  表示 是锁定状态
		 * */
		private boolean mIsUnLocked=false;
		/**
		 *  随机摇一摇 按钮
		 * */
		private ImageView mRandomBtn;


		/**
		 * Items last given to setData; looked up by FilterBuilder.findFilterRes when resolving a
		 * uri to a filter.
		 */
		public  ArrayList<FilterAdapter.ItemInfo> mItemList;


		/**
		 * Bottom strip, 348 scaled high, holding both the list and the seek bar;
		 * updateRandomButton recolours it.
		 */
		private FrameLayout mLlH;

		private FilterCallback mIFilter;//UI 回调
		//控制阷值 滑动条
		private HorLineSeekBar mSeekBar;
		//同上
		private SeekBarConfig mBarConfig;

		/**
		 * Filter last resolved from a selection; it receives the current blur and vignette flags
		 * before every applyFilter call.
		 */
		private FilterRes2 mCurFilterRes;
		/**
		 * Blur and vignette flags, taken from the header item's toggles and stamped onto each
		 * filter that gets applied.
		 */
		public  boolean mBlur;
		public  boolean mDark;
		/**
		 * Built from the item list in setData and used to refill mRandomList once it runs empty.
		 */
		private PositionIndexMap mFilterIndexMap;
		private ArrayList<Integer> mRandomList;//随机滤镜 位置
		/** Whether the random button and the original (no filter) item show; set before setData. */
		public boolean showRandom = true;
		public boolean showOriginal = true;
		/**
		 * Uri of the selected filter; 0 resolves to FilterBuilder.createOriginalFilter when the
		 * item list has no match.
		 */
		private int mSelected = 0;

		private AppUserMode userMode;//用户模式

		//设置 控制  阷值 滑动条 状态  UI
		@Override
		public void onValueChanged(HorLineSeekBar bar, float value, float fromValue, MotionEvent event){
			// The masked action decides locking: down locks the list and hides the filter UI, any
			// action other than move unlocks and shows it again.
			int flag = event.getAction() & MotionEvent.ACTION_MASK;
			if(flag == MotionEvent.ACTION_DOWN){
				//按下 锁定 UI
				if(mFilterView!=null){
					mFilterView.setUILock(true);
				}
				if(mIFilter!=null){
					mIFilter.setFilterVisible(false);
				}
			}else if(flag != MotionEvent.ACTION_MOVE){
				//松开 解锁 UI
				if(mFilterView!=null){
					mFilterView.setUILock(false);
				}
				if(mIFilter!=null){
					mIFilter.setFilterVisible(true);
				}
			}
			// Maps the 0–12 bar value to the 0–100 scale, e.g. 4 gives round(33.33) = 33; it is
			// reported on every event, including moves.
			int  value_100=Math.round((value/12.0f)*100);

			if(mIFilter!=null){
				mIFilter.onItemSelected(value_100);
			}
		}

		/**
		 * UI 显示 状态   ： 显示true   隐藏 false
		 * **/
		private boolean mIsShowState=false;
		/**
		 * userMode is stored before initViews because the adapter's layout config reads it there.
		 */
		public CameraFilterView(Context context, @NonNull AppUserMode userMode){
			super(context);
			this.userMode = userMode;
			initViews();

		}


		/**
		 * Inverse of the seek bar mapping: progress 50 gives 0.5 × 12 = 6.0, and 33 gives 3.96,
		 * rounded by BeautyUtils.roundToScale to scale 1.
		 */
		private float changeProgress2Alpha(int progress){
			float alpha=progress*1.f/100;
			alpha=alpha*12;
			return BeautyUtils.roundToScale(alpha,1);
		}
		/**
		 * 阷值
		 * */
		private SeekBarConfig createConfig(){
			// Built only once and cached; if the factory's result is not a SeekBarConfig nothing
			// is set and null is returned, which updateAlpha relies on not happening.
			if(mBarConfig==null){
				//创建seek bar
				SeekBarConfigBase barConfig0 = SeekBarConfigFactory.create(0);
				if(barConfig0 instanceof SeekBarConfig){
					SeekBarConfig barConfig = (SeekBarConfig) barConfig0;
					//滑块
					SeekBarConfig.ThumbStyle thumbStyle = new SeekBarConfig.ThumbStyle();
					thumbStyle.alignment = 0;
					thumbStyle.drawType = 0;
					thumbStyle.shape = 0;
					//范围点
					SeekBarConfig.DotStyle dotStyle = new SeekBarConfig.DotStyle();
					dotStyle.fillMode = 0;
					dotStyle.gradientMode = 0;
					dotStyle.color = ThemeColors.getMutedColor();
					dotStyle.size = DimensionScaler.fitHeight1080(48);

					//线
					SeekBarConfig.LineStyle lineStyle = new SeekBarConfig.LineStyle();
					{
						//渐变
						int color = 0xccaaaaaa;
						int[] colors = new int[1];
						colors[0] = color;
						lineStyle.colors = colors;
						lineStyle.color = ThemeColors.getMutedColor();
						lineStyle.width = DimensionScaler.fitHeight1920Ratio(5);
					}

					//格子点
					SeekBarConfig.TickStyle tickStyle = new SeekBarConfig.TickStyle();
					tickStyle.fillMode = 0;
					tickStyle.color = ThemeColors.getMutedColor();
					tickStyle.drawType = 0;
					tickStyle.shape = 1;
					{
						tickStyle.radius = DimensionScaler.fitHeight1920Ratio(6);
					}

					//文本内容样式
					SeekBarConfig.LabelStyle labelStyle = new SeekBarConfig.LabelStyle();
					{
						labelStyle.gap = DimensionScaler.fitHeight1920Ratio(15);
						labelStyle.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
						labelStyle.color = Color.BLACK;

					}



					barConfig.thumb = thumbStyle;
					barConfig.dot = dotStyle;
					barConfig.track = lineStyle;
					barConfig.label = labelStyle;
					barConfig.tick = tickStyle;


					//最小值
					barConfig.minValue=0;
					//最大值
					barConfig.maxValue=12;
					//初始值
					barConfig.value=4;
					barConfig.showTrack = true;
					barConfig.showValue = true;
					//是否显示正号
					barConfig.showPlusSign=false;
					barConfig.roundValues = 1;
					barConfig.padding = DimensionScaler.fitHeight1080(56);
					barConfig.verticalOffset = DimensionScaler.fitHeight1920Ratio(40);
					mBarConfig=barConfig;
				}
			}
			return mBarConfig;
		}

		@SuppressLint("ClickableViewAccessibility")
		private void initViews(){
			// Matches the 140 scaled seek bar height set below, so sliding the list by this amount
			// uncovers exactly the bar.
			mFitHeight= DimensionScaler.fitHeight1920Ratio(140);
			FilterLayoutConfig mConfig = new FilterLayoutConfig();
			mConfig.isNotAdjustable = false;
			mConfig.isLandscape=true;
			mConfig.userMode=userMode;
			mAdapter = new FilterAdapter(mConfig);//主容器 adapter
			mAdapter.setOnItemClickListener(mExItemOpenListener);
			mAdapter.setPressRadius(80);
			mAdapter.setPressScale(0.95f);

			mRandomBtn = new ImageView(getContext());
			mRandomBtn.setImageResource(R.drawable.ic_random);
			mRandomBtn.setOnTouchListener(new ScaleViewBase() {
				@Override
				public void onViewClick(View v) {
					//摇一摇事件
					if(mIFilter!=null)
					{
						mIFilter.onRandomClick();
					}
				}
			});
			LayoutParams btnParam = new LayoutParams(DimensionScaler.fitHeight1080(127), DimensionScaler.fitHeight1920Ratio(127));
			btnParam.gravity = Gravity.END|Gravity.BOTTOM;
			// 373 scaled is also the default that updateRandomButton restores when given a bottom
			// margin of 0.
			btnParam.bottomMargin = DimensionScaler.fitHeight1920Ratio(373);
			btnParam.rightMargin = DimensionScaler.fitHeight1080(22);
			addView(mRandomBtn, btnParam);

			//强制设置 父容器 高度
			mLlH=new FrameLayout(getContext());
			// Alpha 153 of 255 gives a roughly 60% opaque black strip; updateRandomButton restores
			// this same colour when offset is not positive.
			mLlH.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK,153));

			FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DimensionScaler.fitHeight1920Ratio(348));
			layoutParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			//原始框架
			addView(mLlH,layoutParam);

			mFilterView=new FilterBaseView(getContext(),mAdapter);
			LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			layoutParams.gravity=Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM ;
			//主题UI （动态滑动布局）
			mLlH.addView(mFilterView,layoutParams);


			mSeekBar=new HorLineSeekBar(getContext());
			mSeekBar.setValueChangeListener(this);
			SeekBarConfig barConfig= createConfig();
			mSeekBar.setConfig(barConfig);
			// Hidden at start; only animParent switches it to visible, at the end of the show
			// animation.
			mSeekBar.setVisibility(GONE);
			layoutParams= new LayoutParams(LayoutParams.MATCH_PARENT,DimensionScaler.fitHeight1920Ratio(140));
			// Pinned to the top of the strip so that it sits in the gap the list leaves when it
			// slides down.
			layoutParams.gravity=Gravity.CENTER_HORIZONTAL | Gravity.TOP;
	        //子容器 添加 滑动条
			mLlH.addView(mSeekBar,layoutParams);

		}

	   private BaseExAdapter.OnExItemListener mExItemOpenListener=new BaseExAdapter.OnExItemListener(){

		   @Override
		   public void onItemClick(BaseExAdapter.ItemInfo itemInfo, int index, int index2) {

		   }

		   @Override
		   public void onItemLongClick(BaseExAdapter.ItemInfo itemInfo, int index, int index2) {
		   }

		   @Override
		   public void onItemOpen(BaseExAdapter.ItemInfo itemInfo, int groupIndex, int childIndex) {
			   // The first uri picks the item type, and the item is cast to the matching adapter
			   // class: 0 is the original item, -13 the header with blur and dark toggles, -15 a
			   // recommended theme, -14 a special item; any other value is a filter group.
			   if(itemInfo.m_uris[0] == 0){
				   //原图
						if (mSelected != itemInfo.m_uri && childIndex < itemInfo.m_uris.length) {
							mSelected = itemInfo.m_uri;
							FilterAdapter.OriginalItemInfo info = (FilterAdapter.OriginalItemInfo) itemInfo;
							if(info.m_ex!=null){
								mCurFilterRes = (FilterRes2) info.m_ex;
								mCurFilterRes.m_vignette=mDark;
								mCurFilterRes.m_blur=mBlur;
								if (mIFilter != null) {
									mIFilter.applyFilter(mCurFilterRes,true);
								}
							}

							mIsShowState=false;
							// Sets mIsShowState first, but animParent decides from the list's
							// translation, so the list still slides back if it is down.
							animParent(false);
						}
					}
				else if(itemInfo.m_uris[0] == -13) {
					mBlur = ((FilterAdapter.HeadItemInfo) itemInfo).isSelectBlur;
					mDark = ((FilterAdapter.HeadItemInfo) itemInfo).isSelectDark;
					// A toggle change reapplies the current selection with the new flags, falling
					// back to the original filter for uri 0 or the theme manager for other ids.
					mCurFilterRes = FilterBuilder.findFilterRes(getContext(), mItemList, mSelected);
					if (mCurFilterRes == null) {
						if (mSelected == 0) {
							mCurFilterRes = FilterBuilder.createOriginalFilter();
						} else {
							mCurFilterRes = ThemeFilterResMgr.getInstance().getResById(getContext(), mSelected);
						}
					}
					// Applies the toggles with false rather than true, unlike the item-selection
					// branches.
					if(mIsShowState){
						animParent(false);
					}
					if (mCurFilterRes != null) {
						mCurFilterRes.m_vignette = mDark;
						mCurFilterRes.m_blur = mBlur;
						if (mIFilter != null) {
							mIFilter.applyFilter(mCurFilterRes, false);
						}
					}
				}
				else if (itemInfo.m_uris[0] == -15) {

					FilterAdapter.RecommendItemInfo info = (FilterAdapter.RecommendItemInfo) itemInfo;
					if (info.m_ex instanceof  ThemeFilterRes) {
						ThemeFilterRes res = (ThemeFilterRes) info.m_ex;
						int id = res.m_id;
						if (mIFilter != null) {
							mIFilter.setFilterIndex(id);
						}
					}

				} else if (itemInfo.m_uris[0] == -14) {
					if (mIFilter != null) {
						mIFilter.onSpecialItemClick();
					}
				} else {
					// Child uris start at index 1, so index 0 (the group's own uri) never selects
					// a filter.
					if (childIndex > 0 && childIndex < itemInfo.m_uris.length) {
						if (mSelected != itemInfo.m_uris[childIndex]) {
							mSelected = itemInfo.m_uris[childIndex];
							mCurFilterRes = null;
							if(itemInfo instanceof FilterAdapter.ItemInfo ){
								FilterAdapter.ItemInfo item = (FilterAdapter.ItemInfo) itemInfo;
								if(item.m_ex instanceof FilterGroupRes2){
									FilterGroupRes2   group = (FilterGroupRes2) item.m_ex;
									if(group.m_group!=null){
										int tjId = group.m_tjId;
										// The group's filter list is offset by one from m_uris, so
										// child 1 maps to element 0.
										mCurFilterRes=group.m_group.get(childIndex-1);
									}
								}
							}
							if(mCurFilterRes==null){
								// Filters not found in the group object are looked up by id
								// through ThemeFilterResMgr.
								mCurFilterRes = ThemeFilterResMgr.getInstance().getResById(getContext(), mSelected);
							}

							if (mCurFilterRes != null) {
								mCurFilterRes.m_vignette = mDark;
								mCurFilterRes.m_blur = mBlur;
							    mCurFilterRes.setThemeId(itemInfo.m_uri);
								int tjId=mCurFilterRes.m_tjId;
								// Moves the seek bar to this filter's stored strength and marks
								// its default strength as the tick value.
								updateAlpha(mCurFilterRes.getAlpha(),mCurFilterRes.getDefAlpha());

							}

							// Called even when no filter resolved, in which case null is passed
							// on.
							if (mIFilter != null) {
								mIFilter.applyFilter(mCurFilterRes, true);
							}

							// Filter id 1000006 never leaves the seek bar open, so it is closed if
							// it was showing.
							if (mCurFilterRes != null && mCurFilterRes.getId() == 1000006) {
								 if (mIsShowState) {
							  			animParent(false);
								}
							 }

							} else {
							if (mCurFilterRes != null && mCurFilterRes.getId() == 1000006) {
								animParent(false);
							} else {
								 // Reopening the selected child toggles the seek bar open or
								 // closed.
								 animParent(!mIsShowState);
								}
							}

						}
					}
			   }

		   @Override
		   public void onItemPressed(AbsAdapter.ItemInfo itemInfo, int i) {

		   }

		   @Override
		   public void onItemReleased(AbsAdapter.ItemInfo itemInfo, int i) {

		   }

		   @Override
		   public void onItemSelected(AbsAdapter.ItemInfo itemInfo, int i) {

		   }
	   };



		/**
		 * With forceReload the stored selection is left untouched and only the adapter is asked to
		 * expand and reload the item for uri.
		 */
		public void selectFilter(int uri, boolean forceReload) {
			if(mAdapter!=null) {
				if (!forceReload) {
					mSelected = uri;
					if( mSelected==0){
						mCurFilterRes=FilterBuilder.findFilterRes(getContext(),mItemList,0);
					}
					else {
						mCurFilterRes = FilterBuilder.findFilterRes(getContext(), mItemList, uri);
						if (mCurFilterRes == null) {
							mCurFilterRes=ThemeFilterResMgr.getInstance().getResById(getContext(), uri);
						}
					}
				}
				// Runs on both paths, so a forced reload still scrolls and expands the adapter to
				// the uri.
				mAdapter.expandItemByUriWithFlags(uri, true,true, forceReload);
			}
		}

		/**
		 * offset > 0 with offset below the list height gives a white strip, a larger offset a
		 * transparent one, and offset ≤ 0 restores the translucent black; both positive cases use
		 * the alternate random icon.
		 */
		public void updateRandomButton(int bottomMargin,int offset){
			if(offset>0){
				if(offset<mFilterView.getHeight()){
					mLlH.setBackgroundColor(Color.WHITE);
					mRandomBtn.setImageResource(R.drawable.ic_random_43);
				}else {
					mLlH.setBackgroundColor(Color.TRANSPARENT);
					mRandomBtn.setImageResource(R.drawable.ic_random_43);
				}
			}
			else {
				mLlH.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK,153));
				mRandomBtn.setImageResource(R.drawable.ic_random);
			}
		if(bottomMargin==0){
			   bottomMargin = DimensionScaler.fitHeight1920Ratio(373);
		   }
		  FrameLayout.LayoutParams param = (LayoutParams) mRandomBtn.getLayoutParams();
		  // Requests a layout only when the margin actually changes, so repeated calls with the
		  // same value cost nothing.
		  if(param.bottomMargin!=bottomMargin){
		  	 param.bottomMargin=bottomMargin;
		  	 mRandomBtn.requestLayout();
		  }
		   SeekBarConfig barConfig= mSeekBar.getConfig();
			if(barConfig!=null){
				//在滑动点上的 文字颜色
				barConfig.label.color=offset>0?Color.BLACK:Color.WHITE;
			}
        }


		/**
		 * Empties the adapter, releases the index map and drops the pending random picks;
		 * mItemList itself is kept.
		 */
		public void clearData()
		{
			if(mAdapter != null)
			{
				mAdapter.clearItems();
			}
			if(mFilterIndexMap!=null){
				mFilterIndexMap.release();
			}
			if(mRandomList!=null){
				mRandomList.clear();
			}
		}
		/*
		 	重置 选择状态
		* */
		public void restoreSelection(int uri)
		{
			// An unknown uri falls back to the item for uri 0 and adopts its m_id; if that also
			// fails, mSelected keeps the unknown uri and the bar is left unchanged.
			mSelected = uri;
			if(mSelected==0){
				mCurFilterRes=FilterBuilder.findFilterRes(getContext(),mItemList,0);
			}else{
				mCurFilterRes = FilterBuilder.findFilterRes(getContext(), mItemList, mSelected);
				if(mCurFilterRes==null)
				{
					mCurFilterRes=FilterBuilder.findFilterRes(getContext(),mItemList,0);
					if(mCurFilterRes!=null) {
						mSelected = mCurFilterRes.m_id;
					}
				}
			}
			//重新给 拍摄页 设置 阷值 alpha
			if(mCurFilterRes!=null){
				int alipha= mCurFilterRes.getAlpha();
				int defAlipha=	mCurFilterRes.getDefAlpha();
				updateAlpha( alipha,defAlipha);
			}

			// Expands the adapter without forcing a reload, so only the visible selection is
			// restored.
			mAdapter.expandItemByUriWithFlags(mSelected, true, true,false);
		}


		/**
		 * 滑动条 是否 显示
		 * */
		public boolean isSelectSeekbar()
		{
			// True only after a show animation has finished, because the bar becomes VISIBLE in
			// that animation's end callback.
			return mSeekBar.getVisibility() == View.VISIBLE;
		}



		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev)
		{
			// While the flag set by setUILock is true every touch is intercepted here, so the list
			// and the random button receive none.
			return mIsUnLocked||super.onInterceptTouchEvent(ev);
		}

	/**
		 *  主 属性   执行动画
	 * */
	public void animParent(boolean isShow){
		ObjectAnimator aniParent = null;
		// The current translation decides the direction, not mIsShowState; a call asking for the
		// state already shown does nothing, and no sound change is sent.
		boolean down = (mFilterView.getTranslationY() == 0f);
		if(down&&isShow){

			aniParent =ObjectAnimator.ofFloat(mFilterView,"translationY",0f,mFitHeight);

			// The bar is still GONE while its alpha runs from 0 to 1; it becomes visible only when
			// the 120 ms animation ends.
			ObjectAnimator aniSeekbar =ObjectAnimator.ofFloat(mSeekBar, "alpha",0, 1f);

			//set整个动画，播放多个动画
			AnimatorSet animSet = new AnimatorSet();
			animSet.setDuration(120);
			animSet.playTogether(aniParent, aniSeekbar);
			animSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);

				}
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
                     mSeekBar.setVisibility(VISIBLE);
				}
			});
			animSet.start();
				// Set after start() here but before start() on the hide path; either way the flag
				// changes before the animation finishes.
				mIsShowState=true;

			if(mIFilter!=null)
			{
				mIFilter.setSoundEnabled(true);
			}
		}
		else if(!down&&!isShow){

			// Reverses the show animation from mFitHeight back to 0, with the bar fading and then
			// switched to GONE when it ends.
			aniParent = ObjectAnimator.ofFloat(mFilterView,"translationY", mFitHeight,0f);

			ObjectAnimator aniSeekbar =ObjectAnimator.ofFloat(mSeekBar, "alpha", 1f,0);
			  //set整个动画，播放多个动画
			AnimatorSet animSet = new AnimatorSet();
			animSet.setDuration(120);
			animSet.playTogether(aniParent,aniSeekbar);
			animSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);

				}
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					mSeekBar.setVisibility(GONE);
				}
			});
			mIsShowState=false;
			animSet.start();

			if(mIFilter!=null) {
				mIFilter.setSoundEnabled(false);
			}
		}
	}

		public void setCameraUICallback(FilterCallback iFilter){ mIFilter=iFilter; }


		public void setData(ArrayList<FilterAdapter.ItemInfo> it_list)
		{
			if(it_list == null){
				// A null list is replaced by a list FilterBuilder builds for the current user
				// mode.
				it_list = FilterBuilder.buildItemList(this.getContext(), userMode, true, true, true);
			}
			mItemList = it_list;
			if (mRandomBtn != null) {
				mRandomBtn.setVisibility(showRandom ? VISIBLE : GONE);
			}
			mAdapter.setItems(mItemList);
			mAdapter.notifyDataSetChanged();
			{
				if(mFilterIndexMap==null){
					mFilterIndexMap=new PositionIndexMap();
				}
				// The index map is rebuilt from the new items, and its values become the pool that
				// selectRandomFilter draws from.
				mFilterIndexMap.reset();
				mFilterIndexMap.buildFromItems(mItemList);
				if(mRandomList==null){
					mRandomList=new ArrayList<>();
				}
				mRandomList.clear();
				// The method's return value replaces the cleared list, so callers must use the
				// returned reference.
				mRandomList= mFilterIndexMap.collectValues( mRandomList);

			}
		}

		//设置 index  位置 展开 分组？
		public void setSelbyGroUri(int index)
		{
			if(mAdapter!=null) {
				// index is passed as the uri and 1 as the second argument; selection fields are
				// not touched.
				mAdapter.expandItemByUriAt(index, 1);
			}
		}



	public void setUILock(boolean isUnLocked)
	{
		mIsUnLocked=isUnLocked;
	}


	public void selectRandomFilter()
	{
		if(mRandomList!=null){
			// Picks are removed as they are used, so no uri repeats until the pool is empty and
			// has been refilled from the index map.
			if(mRandomList.size()==0){
			   if(mFilterIndexMap==null){
			   	   mFilterIndexMap=new PositionIndexMap();
			   	   mFilterIndexMap.buildFromItems(mItemList);
			   }
			   mRandomList= mFilterIndexMap.collectValues( mRandomList);
			}

			int num = mRandomList.size();
			if(num > 0) {
				Random ran = new Random();
				// A pool of 5 uris gives a pos from 0 to 4; the uri there is removed and then
				// applied.
				int pos = ran.nextInt(num);
				int uri=mRandomList.remove(pos);
				// Closes the seek bar before the forced reload, because the new filter's strength
				// differs.
				animParent(false);
				//执行 选择滤镜
				selectFilter(uri, true);
			}
		}
	}

		//重置
		public void updateAlpha(@IntRange(from = 0,to = 100) int alpha,int defAlpha){
			// Progress 50 moves the thumb to 6.0 on the 0–12 bar, and the tick marks the default
			// strength on the same scale.
			float alphaTop = changeProgress2Alpha(alpha);
			SeekBarConfig.TickStyle  seekTickStyle = mBarConfig.tick;
			if(seekTickStyle!=null) {
				seekTickStyle.value=changeProgress2Alpha( defAlpha);
			}
			mSeekBar.setSelectedValue(alphaTop);
			mSeekBar.refresh();
		}

}
