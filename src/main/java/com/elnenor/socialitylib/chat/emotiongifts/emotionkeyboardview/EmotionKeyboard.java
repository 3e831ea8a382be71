/*
 * Coordinates a bottom panel, whose pages are chosen on a view pager, with the soft keyboard in a
 * chat screen, so that swapping one for the other doesn't make the content area jump. An instance
 * comes from create, and the fluent setters and bind methods must supply the edit text, toggle
 * button, pager, panel, bottom and content views before any handler runs, because the handlers
 * dereference them without checks. The keyboard listener saves each reported keyboard height to
 * shared preferences, and showPanel reuses that height for the panel. During a swap, the content
 * height is frozen in pixels and its weight is restored 200 ms later. Page indices 0, 1 and 2
 * decide which IMChatActivity calls accompany each transition.
 */
package com.elnenor.socialitylib.chat.emotiongifts.emotionkeyboardview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.res.DrawableIds;
import app.res.StringRes2;
import app.dialog.AppLog;
import app.dialog.ViewUtils;
import app.stat.StatHelper;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.socialitylib.chat.BanChecker;
import com.elnenor.socialitylib.chat.IMChatActivity;
import com.elnenor.socialitylib.chat.listener.SoftKeyBoardListener;
import com.elnenor.socialitylib.configure.PermissionChecker2;

public class EmotionKeyboard
{

	/**
	 * Set only by create. Most handlers return early when it is null.
	 */
	private Activity activity;
	private InputMethodManager inputMethodManager;
	private SharedPreferences preferences;

	private EditText editText;
	private ImageView toggleButton;
	private NoHorizontalScrollerViewPager viewPager;
	private View panelView;
	private View bottomView;
	private View contentView;

	/**
	 * Height of android.R.id.content. It stays 0 until the view has been laid out, and the edit
	 * text's touch listener swallows touches while it is 0.
	 */
	private int contentHeight;
	private int screenHeight;
	private int statusBarHeight;

	/**
	 * Private, so instances come only from create.
	 */
	private EmotionKeyboard()
	{
	}

	private void measureHeights()
	{
		if (activity == null)
		{
			return;
		}
		// Runs only while either height is still unknown, so later calls cost nothing.
		if (screenHeight == 0 || contentHeight == 0)
		{
			screenHeight = ViewUtils.getScreenHeight();
			if (screenHeight <= 0)
			{
				WindowManager windowManager = activity.getWindowManager();
				DisplayMetrics displayMetrics = new DisplayMetrics();
				windowManager.getDefaultDisplay().getMetrics(displayMetrics);
				screenHeight = displayMetrics.heightPixels;
			}
			View content = activity.findViewById(android.R.id.content);
			contentHeight = content.getHeight();
			// Before layout the content view reports 0. The posted runnable reads the height again
			// once the UI thread gets to it.
			if (contentHeight <= 0)
			{
				content.post(new Runnable()
				{
					@Override
					public void run()
					{
						contentHeight = content.getHeight();
					}
				});
			}
		}
	}

	/**
	 * Real display height minus usable height. For example, 2340 real and 2214 usable gives 126.
	 * With no activity both metrics stay 0 and the result is 0.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private int getNavigationBarHeight()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		if (activity != null)
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int usableHeight = metrics.heightPixels;
		if (activity != null)
			activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int realHeight = metrics.heightPixels;
		if (realHeight > usableHeight) { return realHeight - usableHeight; }
		return 0;
	}

	private int getSoftInputHeight()
	{
		Rect r = new Rect();
		int visibleBottom = 0;
		int rootInvisibleHeight = 0;
		if (activity != null)
		{
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			visibleBottom = r.bottom;
			rootInvisibleHeight = activity.getWindow().getDecorView().getRootView().getHeight();
		}
		// Root height minus the bottom of the visible frame. For example, 2340 − 1400 = 940, and
		// after subtracting a 126 navigation bar this gives 814.
		int softInputHeight = rootInvisibleHeight - visibleBottom;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
		{
			// softInputHeight 包括了导航栏的高度，需要减去才是软键盘的高度
			softInputHeight = softInputHeight - getNavigationBarHeight();
		}
		if (softInputHeight < 0)
		{
			AppLog.warn("EmotionKeyboard--Warning: value of softInputHeight is below zero!");
		}
		// A negative value is logged and clamped to 0, so callers only ever see 0 or more.
		return softInputHeight >= 0 ? softInputHeight : 0;
	}

	/** Hides the panel without raising the keyboard. */
	public void hidePanel()
	{
		hidePanel(false);
	}

	/**
	 * Does nothing when the panel isn't shown, so the keyboard is raised only if a panel was
	 * actually closed.
	 */
	private void hidePanel(boolean keyboard)
	{
		if (panelView.isShown())
		{
			panelView.setVisibility(View.GONE);
			if (keyboard)
			{
				showSoftInput();
			}
		}
	}

	//关闭面板并弹出软键盘，同时保持原来的内容区高度不变
	private void hideKeyboardAndPanel()
	{
		// The height is frozen before the panel disappears so the content doesn't grow into the
		// freed space before the keyboard takes it.
		fixContentHeight();
		hidePanel(true);
		restoreContentWeightDelayed();
	}

	private void hideSoftInput()
	{
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private boolean isSoftInputShown()
	{
		// Any positive leftover after clamping counts as the keyboard being shown.
		return getSoftInputHeight() != 0;
	}

	//把内容区的高度设固定值
	private void fixContentHeight()
	{
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		params.height = contentView.getHeight();
		// With weight 0 the fixed pixel height governs instead of the LinearLayout's share of
		// leftover space.
		params.weight = 0.0F;
	}

	private void setBottomMargin(int margin)
	{
		LinearLayout.LayoutParams contentViewParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		// Gives the content its flexible weight back. The bottom view's margin then sets how much
		// room is left for it: 0 while the keyboard is up, or the reported height when it hides.
		contentViewParams.weight = 1.0F;

		LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
		bottomParams.bottomMargin = margin;
		bottomView.setLayoutParams(bottomParams);
	}

	private void showPanel()
	{
		int softInputHeight = getSoftInputHeight();
		if (softInputHeight == 0)
		{
			getSavedSoftInputHeight();
		}
		// The panel takes the saved keyboard height, 262 dp by default, so it occupies the same
		// space the keyboard did. The keyboard is hidden before the panel becomes visible.
		int currentHeight = getSavedSoftInputHeight();//软键盘不见的时候,拿到高度
		hideSoftInput();
		panelView.getLayoutParams().height = currentHeight;
		panelView.setVisibility(View.VISIBLE);
	}

	private void showSoftInput()
	{
		editText.requestFocus();
		// Posted so the keyboard request runs after the focus change has been handled.
		editText.post(new Runnable()
		{
			@Override
			public void run()
			{
				inputMethodManager.showSoftInput(editText, 0);
			}
		});
	}

	/**
	 * 恢复内容区的弹性，这样在不需要恢复内容区高度时，内容区能自动适应剩余空间
	 */
	private void restoreContentWeightDelayed()
	{
		// The 200 ms delay gives the keyboard or panel time to settle before the content becomes
		// flexible again.
		editText.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
				params.weight = 1.0F;
			}
		}, 200L);
	}

	/**
	 * 创建键盘管理器
	 */
	public static EmotionKeyboard create(Activity activity)
	{
		// The activity must be non-null here, because getSystemService and getSharedPreferences
		// are called on it directly.
		EmotionKeyboard emotionKeyboard = new EmotionKeyboard();
		emotionKeyboard.activity = activity;
		emotionKeyboard.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		emotionKeyboard.preferences = activity.getSharedPreferences("EmotionKeyboard", Context.MODE_PRIVATE);//存放键盘高度
		return emotionKeyboard;
	}

	/**
	 * 设置窗口，为了在activity中隐藏软键盘
	 */
	public EmotionKeyboard setupWindow()
	{
		if (activity != null)
		{
			// ADJUST_RESIZE makes the window shrink for the keyboard, and ALWAYS_HIDDEN keeps it
			// from showing on entry. hideSoftInput needs setEditText to have been called first.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		hideSoftInput();
		return this;
	}


	/**
	 * 从sp中读取键盘高度  单位px
	 */
	public int getSavedSoftInputHeight()
	{
		int defValue = 0;
		if (activity != null)
		{
			// The fallback applies only when no height has been saved yet. Without an activity it
			// is 0.
			defValue = (int) ViewUtils.dpToPxF(activity, 262.0F);
		}
		return preferences.getInt("soft_input_height", defValue);
	}

	/**
	 * 键盘返回onBackPressed的事件
	 */
	public boolean onBackPressed()
	{
		// Consumes the back press only while the panel is visible. Page 0 logs a stat and resets
		// the icon, pages 1 and 2 call hideGiftPanel with true or false, and then the panel closes
		// without raising the keyboard.
		if (panelView.isShown() && activity != null)
		{
			if (viewPager.getCurrentItem() == 0)
			{
				StatHelper.onEventRes(activity, StringRes2.statEmotionKeyboard);
				toggleButton.setImageResource(DrawableIds.chatEmotionIcon);
			}
			else if (viewPager.getCurrentItem() == 1)
			{
				((IMChatActivity) activity).hideGiftPanel(true);
			}
			else if (viewPager.getCurrentItem() == 2)
			{
				((IMChatActivity) activity).hideGiftPanel(false);
			}
			hidePanel(false);
			return true;
		}
		return false;
	}

	/**
	 * 设置内容面板
	 * 聊天表情键盘的那个容器
	 */
	public EmotionKeyboard setViewPager(NoHorizontalScrollerViewPager value)
	{
		viewPager = value;
		return this;
	}

	public EmotionKeyboard setPanelView(View panelView)
	{
		this.panelView = panelView;
		return this;
	}

	public void dismiss()
	{
		// Unlike onBackPressed, this closes the panel and raises the keyboard.
		if (panelView.isShown())
		{
			if (activity != null && viewPager.getCurrentItem() == 1)
			{
				((IMChatActivity) activity).hideGiftPanel(true);
			}
			if (activity != null && viewPager.getCurrentItem() == 2)
			{
				((IMChatActivity) activity).hideGiftPanel(false);
			}
			hideKeyboardAndPanel();
		}
	}

	/**
	 * 底部布局有顶部布局组成
	 * 还有表情键盘这个视图的容器
	 */
	public EmotionKeyboard setBottomView(View value)
	{
		this.bottomView = value;
		return this;
	}

	/**
	 * 设置内容区
	 */
	public EmotionKeyboard setContentView(View contentView)
	{
		this.contentView = contentView;
		return this;
	}

	/**
	 * 编辑框获焦，弹出软键盘
	 */
	public EmotionKeyboard setEditText(EditText editText)
	{
		this.editText = editText;
		// Returning false lets the EditText handle the touch normally. The only exception is while
		// contentHeight is still 0, when the touch is consumed.
		this.editText.requestFocus();
		this.editText.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (activity == null)
				{
					return false;
				}

				if (contentHeight == 0)
				{
					return true;
				}
				//点击编辑框.切换表情图标
				toggleButton.setImageResource(DrawableIds.chatEmotionIcon);
				// A tap on the field while the panel is open swaps the panel for the keyboard,
				// after the page-specific cleanup.
				if (event.getAction() == MotionEvent.ACTION_UP && panelView.isShown())
				{
					if (viewPager.getCurrentItem() == 0)
					{
						//统计点击表情键盘 编辑框事件
						StatHelper.onEventRes(activity, StringRes2.statEmotionKeyboard);
					}
					if (viewPager.getCurrentItem() == 1)
					{
						((IMChatActivity) activity).hideGiftPanel(true);
					}
					if (viewPager.getCurrentItem() == 2)
					{
						((IMChatActivity) activity).hideGiftPanel(false);
					}
					hideKeyboardAndPanel();
				}

				// Scrolls on CANCEL as well as UP, so an interrupted touch still brings the chat
				// to the bottom.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					((IMChatActivity) activity).scrollToBottomDelayed(200);
				}

				return false;
			}
		});
		return this;
	}

	public EmotionKeyboard registerKeyboardListener()
	{
		if (activity == null)
			return this;
		// Heights and the status bar are read before attaching, because keyBoardHidden compares
		// and subtracts them.
		measureHeights();
		statusBarHeight = DisplayUtils.getStatusBarHeight(activity);
		SoftKeyBoardListener.attach(activity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener()
		{

			@Override
			public void keyBoardShown(int height)
			{
				//表情盘  和 表情面板都显示时，无关键盘的显示和隐藏
				if (panelView.getVisibility() == View.VISIBLE && ((View) panelView.getParent()).getVisibility() == View.VISIBLE)
				{
					setBottomMargin(0);
				}
				else if (!panelView.isShown())
				{
					setBottomMargin(0);
				}
			}

			@Override
			public void keyBoardHidden(int height)
			{
				//保存键盘高度
				preferences.edit().putInt("soft_input_height", height).apply();
				int realHeight = height;
				// The status bar is subtracted only once it is known and the content differs from
				// the screen height. For example, a height of 900 with a 60 status bar gives a
				// margin of 840.
				if (statusBarHeight != 0 && screenHeight != contentHeight)
				{
					realHeight = height - statusBarHeight;
				}
				setBottomMargin(realHeight);

				((IMChatActivity) activity).scrollToBottomDelayed(200);
			}

		});
		return this;
	}

	/**
	 * 绑定表情按钮
	 */
	public EmotionKeyboard bindEmojiButton(View value)
	{
		// The bound view must be an ImageView. When the panel is shown, page 1 or 2 switches to
		// page 0 and keeps the panel open, while page 0 closes the panel and raises the keyboard.
		// Those returns skip the final scroll.
		toggleButton = (ImageView) value;
		value.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				if (activity == null)
				{
					return;
				}
				if (BanChecker.isBanned(activity))
				{
					return;
				}
				toggleButton.setImageResource(DrawableIds.chatEmotionIconActive);
				if (panelView.isShown())
				{
					if (viewPager.getCurrentItem() == 1)
					{
						((IMChatActivity) activity).hideGiftPanel(true);
						viewPager.setCurrentItem(0);
						return;
					}
					else if (viewPager.getCurrentItem() == 2)
					{
						((IMChatActivity) activity).hideGiftPanel(false);
						viewPager.setCurrentItem(0);
						return;
					}
					else if (viewPager.getCurrentItem() == 0)
					{
						toggleButton.setImageResource(DrawableIds.chatEmotionIcon);
						hideKeyboardAndPanel();
						return;
					}
				}
				else
				{
					viewPager.setCurrentItem(0);
					// With the keyboard up, the content is frozen so that swapping the keyboard
					// for an equally tall panel doesn't relayout it.
					if (isSoftInputShown())
					{
						setBottomMargin(0);
						fixContentHeight();
						showPanel();//显示面板
						restoreContentWeightDelayed();
					}
					else
					{
						showPanel();
						((IMChatActivity) activity).switchToTextInput();
					}
				}

				((IMChatActivity) activity).scrollToBottomDelayed(200);
			}
		});
		return this;
	}

	/**
	 * Needs bindEmojiButton first, because toggleButton is used. Nothing happens if the permission
	 * check fails. showGiftPanel(true) is called before the panel state is checked, and a tap
	 * while already on page 1 keeps the panel open and only scrolls.
	 */
	public EmotionKeyboard bindPageOneButton(View value)
	{

		value.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				if (activity == null)
				{
					return;
				}
				if (BanChecker.isBanned(activity))
				{
					return;
				}
				boolean permission = PermissionChecker2.checkPermissions(v.getContext(), PermissionChecker2.cartoonPermissions());
				if (permission)
				{
					toggleButton.setImageResource(DrawableIds.chatEmotionIcon);
					//点击礼物.切换表情图标
					((IMChatActivity) activity).showGiftPanel(true);
					if (panelView.isShown())
					{
						if (viewPager.getCurrentItem() == 0)
						{
							//统计点击表情键盘事件
							StatHelper.onEventRes(activity, StringRes2.statEmotionKeyboard);
						}
						if (viewPager.getCurrentItem() != 1)
						{
							viewPager.setCurrentItem(1);
							return;
						}
					}
					else
					{
						viewPager.setCurrentItem(1);
						if (isSoftInputShown())
						{
							setBottomMargin(0);
							fixContentHeight();
							showPanel();//显示面板
							restoreContentWeightDelayed();
						}
						else
						{
							showPanel();
							((IMChatActivity) activity).switchToTextInput();
						}
					}
					((IMChatActivity) activity).scrollToBottomDelayed(200); //点击礼物按钮时滚动到底部
				}
			}
		});
		return this;
	}

	/**
	 * The hideGiftPanel calls run whether or not the panel is shown. The panel itself closes only
	 * when it is visible on page 1 or 2.
	 */
	public EmotionKeyboard bindHideButton(View value)
	{
		value.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				if (activity == null)
				{
					return;
				}
				if (viewPager.getCurrentItem() == 1)
				{
					((IMChatActivity) activity).hideGiftPanel(true);
				}
				else if (viewPager.getCurrentItem() == 2)
				{
					((IMChatActivity) activity).hideGiftPanel(false);
				}
				if (panelView.isShown()
						&& (viewPager.getCurrentItem() == 1
						|| viewPager.getCurrentItem() == 2))
				{
					hideKeyboardAndPanel();
				}
			}
		});
		return this;
	}

	/**
	 * Works like bindPageOneButton, except that a second tap while already on page 2 closes the
	 * panel and raises the keyboard.
	 */
	public EmotionKeyboard bindPageTwoButton(View value)
	{

		value.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (activity == null)
				{
					return;
				}
				if (BanChecker.isBanned(activity))
				{
					return;
				}
				boolean permission = PermissionChecker2.checkPermissions(v.getContext(), PermissionChecker2.cartoonPermissions());
				if (permission)
				{
					toggleButton.setImageResource(DrawableIds.chatEmotionIcon);
					//点击照片面板的图标
					((IMChatActivity) activity).showGiftPanel(false);
					if (panelView.isShown())
					{
						if (viewPager.getCurrentItem() == 0)
						{
							//统计点击表情键盘事件
							StatHelper.onEventRes(activity, StringRes2.statEmotionKeyboard);
						}
						if (viewPager.getCurrentItem() != 2)
						{
							viewPager.setCurrentItem(2);
							return;
						}
						else if (viewPager.getCurrentItem() == 2)
						{
							((IMChatActivity) activity).hideGiftPanel(false);
							hideKeyboardAndPanel();
							return;
						}
					}
					else
					{
						viewPager.setCurrentItem(2);
						if (isSoftInputShown())
						{
							setBottomMargin(0);
							fixContentHeight();
							showPanel();//显示面板
							restoreContentWeightDelayed();
						}
						else
						{
							showPanel();
							((IMChatActivity) activity).switchToTextInput();
						}
					}
					((IMChatActivity) activity).scrollToBottomDelayed(200);
				}
			}
		});
		return this;
	}


}
