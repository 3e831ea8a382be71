/*
 * Runs the side menu page: a user header with an avatar and a name above a RecyclerView of fixed
 * menu entries. onScreenLayout builds the views, and onEnter fills menuItems and attaches a
 * LeftMenuItemAdapter backed by menuItemListener. Row taps come back through handleAction, which
 * opens destinations through site. The sharing flag and shareDialog are shared by the share entry,
 * the dialog callbacks, onBack and onPageClose, which keeps a single share dialog open at a time.
 * refreshMenu and refreshStrategy update the same list in place and notify the adapter.
 */
package com.elnenor.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.framework.EventCenter;
import cn.garmevio.utils.OnAnimationClickListener;

import app.dialog.UserPrefs;

import com.elnenor.account.util.AccountUtils;
import com.elnenor.album.tool.AlbumConfig;
import com.elnenor.album.ui.FakeGlassDlg.OnDialogListener;
import com.elnenor.album.ui.FakeGlassShare;
import com.elnenor.camera21.R;
import com.elnenor.home.data.HomeStrings;
import com.elnenor.menu.site.MenuHost;
import com.elnenor.net.UpdateSwitchMaster;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.theme.ThemeColors;
import com.elnenor.utils.BitmapLoader;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DimenUtils;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;

public class LeftMenuPage extends CommonPage<MenuHost>
{
	private FrameLayout userArea;
	private ImageView avatarView;
	private ImageView resetView;
	private TextView nameView;

	private RecyclerView menuList;
	private ArrayList<MenuItem> menuItems;
	private OnAnimationClickListener userClickListener;
	private LeftMenuItemAdapter.ItemProvider menuItemListener;
	private OnDialogListener dialogListener;
	private BackListener pageListener;

	private FakeGlassShare shareDialog;
	private boolean sharing;
	private boolean refreshing;
	private UpdateSwitchMaster updateSwitch;

	/**
	 * Starts the update-switch request and records the page start as soon as the page is built;
	 * onPageClose releases the switch.
	 */
	public LeftMenuPage(Context context, MenuHost host)
	{
		super(context, host);
		updateSwitch = new UpdateSwitchMaster(getContext());
		updateSwitch.requestSwitches(null);
		MyBeautyStat.onPageStart(R.string.主页_侧边栏页_主页面);
	}

	/**
	 * Creates the list and the listeners; onScreenLayout attaches userClickListener to the header,
	 * so this must run first or the header gets no listener.
	 */
	@Override
	public void setupViews()
	{
		menuItems = new ArrayList<>();
		initListeners();
	}

	public void setPageListener(BackListener listener)
	{
		pageListener = listener;
	}

	private void initListeners()
	{
		// Both dialog callbacks clear sharing and shareDialog, so the share entry can open a new
		// dialog afterwards; onDlgDismiss also releases the dialog.
		dialogListener = new OnDialogListener()
		{
			@Override
			public void onDlgShow()
			{

			}

			@Override
			public void onDlgDismiss()
			{
				sharing = false;
				if(shareDialog != null)
				{
					shareDialog.release();
				}
				shareDialog = null;
			}

			@Override
			public void onShare(boolean result)
			{
				if(shareDialog != null)
				{
					shareDialog.dismiss();
					shareDialog.cancel();
				}
				sharing = false;
				shareDialog = null;
			}
		};

		userClickListener = new OnAnimationClickListener()
		{
			@Override
			public void onAnimationClick(View v)
			{
				// Only the header area reacts: a logged-in user goes to the user center and anyone
				// else goes to login, each with its own click statistic.
				if(v == userArea)
				{
					if(AccountUtils.isUserLogin(getContext()))
					{
						MyBeautyStat.onClick(R.string.侧边栏_侧边栏_个人中心);
						site.openUserCenter(getContext(), null);
					}
					else
					{
						MyBeautyStat.onClick(R.string.侧边栏_侧边栏_打开登录注册);
						site.openLogin(getContext(), null);
					}
				}
			}
		};

		menuItemListener = new LeftMenuItemAdapter.ItemProvider()
		{
			@Override
			public int getCount()
			{
				return menuItems != null ? menuItems.size() : 0;
			}

			@Override
			public Object getItem(int index)
			{
				// A negative or out-of-range index returns null, which the adapter treats as no
				// item.
				return menuItems != null && index >= 0 && index < menuItems.size() ? menuItems.get(index) : null;
			}

			@Override
			public void handleAction(String action)
			{
				// The keys match those set in buildMenuItems, and an unmatched key does nothing.
				// Each destination opens only when site is set.
				switch(action)
				{
					case "photo_shop_item":
						if(site != null)
						{
							site.openPhotoShop(getContext());
						}
						break;
					case "on_a_data_item":
						// Clears the new-social-data flag before opening; event 8 is sent only
						// when the flag was set, so repeat taps send nothing.
						if(AlbumConfig.hasNewSocialData)
						{
							AlbumConfig.setHasNewSocialData(getContext(), false);
							EventCenter.sendEvent(8);
						}
						if(site != null)
						{
							site.openSocialData(getContext(), null);
						}
						break;
					case "strategy_item":
						MyBeautyStat.onClick(R.string.侧边栏_侧边栏_打开型男攻略);
						if(site != null)
						{
							site.openStrategy(getContext());
						}
						break;
					case "activity_item":
						StatService.onEvent(LeftMenuPage.this.getContext(), getResources().getInteger(R.integer.首页菜单_PK活动) + "", getResources().getResourceEntryName(R.integer.首页菜单_PK活动));
						MyBeautyStat.onClick(R.string.侧边栏_侧边栏_打开构图挑战);
						if(site != null)
						{
							site.openChallenge(getContext(), null);
						}
						break;
					case "share_item":
						// A second tap while a dialog is open is ignored until a dialog callback
						// resets sharing.
						if(sharing)
						{
							return;
						}
						sharing = true;
						// Casts the page context to Activity, so the page must be created with an
						// Activity context for sharing to work.
						Activity activity = (Activity) getContext();
						shareDialog = FakeGlassShare.getInstance(activity);
						shareDialog.setDlgListener(dialogListener);
						shareDialog.show();
						StatService.onEvent(LeftMenuPage.this.getContext(), getResources().getInteger(R.integer.首页菜单_推荐给好友) + "", getResources().getResourceEntryName(R.integer.首页菜单_推荐给好友));
						MyBeautyStat.onClick(R.string.侧边栏_侧边栏_打开推荐分享);
						break;
					case "setting_item":
						MyBeautyStat.onClick(R.string.侧边栏_侧边栏_打开设置);
						if(site != null)
						{
							site.openSettings(getContext());
						}
						break;
				}
			}
		};
	}

	@Override
	public void onScreenLayout(Context context, float scaleRatio, boolean matchScale, int globalHeight, int pageVisibleHeight)
	{
		// Being clickable and long-clickable lets the page itself consume touches that land
		// outside its children.
		setClickable(true);
		setLongClickable(true);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// The content column has a fixed fitted height of 1670 and sits 162 down; it holds the
		// square user area and then the list, which fills the rest.
		LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.fitHeight(1670));
		contentParams.topMargin = DimenUtils.fitHeight(162);
		addView(content, contentParams);

		userArea = new FrameLayout(context);
		userArea.setOnTouchListener(userClickListener);
		LinearLayout.LayoutParams userAreaParams = new LinearLayout.LayoutParams(DimenUtils.scaleWidth(480), DimenUtils.scaleWidth(480));
		content.addView(userArea, userAreaParams);

		FrameLayout head = new FrameLayout(context);
		LayoutParams headParams = new LayoutParams(DimenUtils.scaleWidth(165), DimenUtils.scaleWidth(165));
		headParams.topMargin = DimenUtils.fitHeight(86);
		headParams.leftMargin = DimenUtils.scaleWidth(87);
		userArea.addView(head, headParams);

		avatarView = new ImageView(context);
		LayoutParams avatarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		head.addView(avatarView, avatarParams);

		resetView = new ImageView(context);
		resetView.setVisibility(GONE);
		resetView.setImageResource(R.drawable.ic_home_left_reset);
		LayoutParams resetParams = new LayoutParams(DimenUtils.scaleWidth(54), DimenUtils.scaleWidth(54));
		resetParams.gravity = Gravity.END | Gravity.BOTTOM;
		head.addView(resetView, resetParams);

		nameView = new TextView(context);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		nameView.setTextColor(ThemeColors.getTextColor());
		nameView.setSingleLine(true);
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameParams.gravity = Gravity.BOTTOM;
		nameParams.leftMargin = DimenUtils.scaleWidth(85);
		nameParams.bottomMargin = DimenUtils.fitHeight(100);
		userArea.addView(nameView, nameParams);

		menuList = new RecyclerView(context);
		// Turning off change animations and setting a zero change duration keeps
		// notifyDataSetChanged from fading rows when tips or names refresh.
		if(menuList.getItemAnimator() != null && (menuList.getItemAnimator() instanceof SimpleItemAnimator))
		{
			((SimpleItemAnimator) menuList.getItemAnimator()).setSupportsChangeAnimations(false);
		}
		menuList.getItemAnimator().setChangeDuration(0);
		menuList.setLayoutManager(new LinearLayoutManager(context, LinearLayout.VERTICAL, false));
		LinearLayout.LayoutParams menuListParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		menuListParams.topMargin = DimenUtils.scaleHeight(22);
		content.addView(menuList, menuListParams);
	}

	@Override
	public void onEnter(HashMap<String, Object> hashMap)
	{
		if(hashMap != null)
		{
			// Clears any entry parameters without reading them, then builds the list.
			hashMap.clear();
		}
		buildMenuItems();
	}

	@Override
	public boolean onPageResult(int requestCode, int resultCode, Intent data)
	{
		// For this request code, with an OK result and data, a missing finishEdit extra reopens
		// the user center. When the extra is present, the menu closes through pageListener, or
		// through site when no listener is set.
		if(requestCode == 65281)
		{
			if(site != null && resultCode == Activity.RESULT_OK && data != null)
			{
				if(!data.hasExtra("finishEdit"))
				{
					site.openUserCenter(getContext(), null);
				}
				else
				{
					if(pageListener != null)
					{
						pageListener.onBack();
					}
					else if(site != null)
					{
						site.closeMenu(getContext(), null);
					}
				}
			}
		}
		// Every result is also passed to an open share dialog, whatever its request code.
		if(shareDialog != null)
		{
			shareDialog.onActivityResult(requestCode, resultCode, data);
		}
		return super.onPageResult(requestCode, resultCode, data);
	}

	protected boolean isFullScreen()
	{
		return false;
	}

	/**
	 * Calls refreshUserInfo before clearing, so its strategy update touches the old list, or
	 * nothing on first entry; the new strategy item takes the flag directly. It adds the optional
	 * user row and five fixed entries, then always sets a fresh adapter. With getUserItem
	 * returning null and no entry keyed on_a_data_item, the adapter reports 5 rows, all of view
	 * type 0.
	 */
	private void buildMenuItems()
	{
		refreshUserInfo();
		if(menuItems != null)
		{
			menuItems.clear();

			MenuItem userItem = getUserItem();
			if(userItem != null)
			{
				menuItems.add(userItem);
			}

			MenuItem item = new MenuItem();
			item.setText(getContext().getString(R.string.home_beauty_pic));
			item.setKey("photo_shop_item");
			item.setThumb(R.drawable.ic_home_left_photo_shop);
			menuItems.add(item);
			item = new MenuItem();
			item.setText(HomeStrings.getStrategyTitle(getContext()));
			item.setKey("strategy_item");
			item.setSocialTip(AlbumConfig.hasNewStrategy);
			item.setThumb(R.drawable.ic_home_left_man_strategy);
			menuItems.add(item);
			item = new MenuItem();
			item.setText(HomeStrings.getActivityTitle(getContext()));
			item.setKey("activity_item");
			item.setSocialTip(false);
			item.setThumb(R.drawable.ic_home_left_activity);
			menuItems.add(item);
			item = new MenuItem();
			item.setText(getResources().getString(R.string.shareToGuys));
			item.setKey("share_item");
			item.setThumb(R.drawable.ic_home_left_tell_other_gays);
			menuItems.add(item);
			item = new MenuItem();
			item.setText(getResources().getString(R.string.setting));
			item.setKey("setting_item");
			item.setThumb(R.drawable.ic_home_left_setting);
			menuItems.add(item);
		}
		if(menuList != null)
		{
			LeftMenuItemAdapter adapter = new LeftMenuItemAdapter();
			adapter.setProvider(menuItemListener);
			menuList.setAdapter(adapter);
		}
	}

	/**
	 * Rebuilds the same entries as buildMenuItems but reuses the attached adapter and notifies it,
	 * creating an adapter only if none is set. The whole method is skipped while
	 * setRefreshDataStatus(true) is in effect.
	 */
	public void refreshMenu()
	{
		if(refreshing)
		{
			return;
		}
		refreshUserInfo();
		if(menuItems != null)
		{
			menuItems.clear();

			MenuItem userItem = getUserItem();
			if(userItem != null)
			{
				menuItems.add(userItem);
			}

			MenuItem item = new MenuItem();
			item.setText(getContext().getString(R.string.home_beauty_pic));
			item.setKey("photo_shop_item");
			item.setThumb(R.drawable.ic_home_left_photo_shop);
			menuItems.add(item);
			item = new MenuItem();
			item.setText(HomeStrings.getStrategyTitle(getContext()));
			item.setKey("strategy_item");
			item.setSocialTip(AlbumConfig.hasNewStrategy);
			item.setThumb(R.drawable.ic_home_left_man_strategy);
			menuItems.add(item);
			item = new MenuItem();
			item.setText(HomeStrings.getActivityTitle(getContext()));
			item.setKey("activity_item");
			item.setSocialTip(false);
			item.setThumb(R.drawable.ic_home_left_activity);
			menuItems.add(item);
			item = new MenuItem();
			item.setText(getResources().getString(R.string.shareToGuys));
			item.setKey("share_item");
			item.setThumb(R.drawable.ic_home_left_tell_other_gays);
			menuItems.add(item);
			item = new MenuItem();
			item.setText(getResources().getString(R.string.setting));
			item.setKey("setting_item");
			item.setThumb(R.drawable.ic_home_left_setting);
			menuItems.add(item);
		}
		if(menuList != null)
		{
			RecyclerView.Adapter adapter = menuList.getAdapter();
			if(adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
			else
			{
				adapter = new LeftMenuItemAdapter();
				((LeftMenuItemAdapter) adapter).setProvider(menuItemListener);
				menuList.setAdapter(adapter);
			}
		}
	}

	public void setRefreshDataStatus(boolean _refreshing)
	{
		refreshing = _refreshing;
	}

	/**
	 * Returns null, so neither builder inserts a user row; a non-null result would become the
	 * first row.
	 */
	public MenuItem getUserItem()
	{
		return null;
	}

	/**
	 * Back first closes an open share dialog and stops there; otherwise it logs the exit and
	 * closes the menu, preferring pageListener over site.
	 */
	@Override
	public void onBack()
	{
		if(!dismissShareDialogIfShowing())
		{
			if(pageListener != null)
			{
				MyBeautyStat.onClick(R.string.侧边栏_侧边栏_退出侧边栏);
				pageListener.onBack();
			}
			else if(site != null)
			{
				MyBeautyStat.onClick(R.string.侧边栏_侧边栏_退出侧边栏);
				site.closeMenu(getContext(), null);
			}
		}
	}

	@Override
	public void onPageClose()
	{
		// Releases the update switch and any share dialog before the base class closes the page;
		// nulling the fields keeps a repeat call from releasing them twice.
		if (updateSwitch != null) {
			updateSwitch.release();
			updateSwitch = null;
		}
		if(shareDialog != null)
		{
			shareDialog.release();
			shareDialog = null;
		}
		super.onPageClose();
	}

	/**
	 * Returns true only when a share is in progress and a dialog exists. It only dismisses;
	 * sharing and shareDialog are reset in dialogListener's callbacks.
	 */
	public boolean dismissShareDialogIfShowing()
	{
		if(sharing && shareDialog != null)
		{
			shareDialog.dismiss();
			return true;
		}
		return false;
	}


	/**
	 * A linear search that returns the first item whose key equals key, or null; null items and
	 * null keys are skipped.
	 */
	private MenuItem findMenuItem(String key)
	{
		if(menuItems != null)
		{
			for(MenuItem item : menuItems)
			{
				if(item != null && item.getKey() != null && item.getKey().equals(key))
				{
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * When logged in, it loads the stored avatar URL with the logged-out icon as a placeholder, or
	 * shows that icon when the URL is empty; an empty nickname leaves the old name text. When
	 * logged out, it shows the icon and the login prompt. The views are null until onScreenLayout,
	 * hence the checks.
	 */
	public void refreshUserInfo()
	{
		if(AccountUtils.isUserLogin(getContext()))
		{
			String avatarUrl = UserPrefs.getUserIcon(getContext());
			if(avatarView != null)
			{
				if(!TextUtils.isEmpty(avatarUrl))
				{
					BitmapLoader.loadImage(getContext(), avatarView, avatarUrl, R.drawable.ic_home_left_un_login);
				}
				else
				{
					avatarView.setImageResource(R.drawable.ic_home_left_un_login);
				}
			}

			String name = NoticeSettings.getInstance(getContext()).getNickname();
			if(!TextUtils.isEmpty(name) && nameView != null)
			{
				nameView.setText(name);
			}
		}
		else
		{
			if(avatarView != null)
			{
				avatarView.setImageResource(R.drawable.ic_home_left_un_login);
			}
			if(nameView != null)
			{
				nameView.setText(getContext().getString(R.string.loginAndRegister));
			}
		}
		updateStrategyItem();
	}

	public void refreshStrategy()
	{
		updateStrategyItem();
	}

	private void updateStrategyItem()
	{
		// Does nothing while no strategy item is in the list, such as before the first build.
		MenuItem item = findMenuItem("strategy_item");
		if(item != null)
		{
			item.setSocialTip(AlbumConfig.hasNewStrategy);
			if(menuList != null)
			{
				RecyclerView.Adapter adapter = menuList.getAdapter();
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	public interface BackListener
	{
		void onBack();
	}
}
