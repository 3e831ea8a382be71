/*
 * Manages a stack of page layers, each with its own history of sites, and drives every navigation
 * request (open, popup, close popup, back, back-and-open, clear history) against that stack. Each
 * layer slot in mLayerList holds at most one live page, and mSiteList at the same index holds the
 * ordered sites that led to it. mCurrentIndex marks the top layer. Public SITE_ calls are queued
 * in mSiteData while mIsRunning is set. The matching SITE_RAW_ method does the work, reports view
 * changes to the Callback and runs page lifecycle hooks. It then clears mIsRunning and calls
 * GotoNext, either at once or when the animation ends, so queued requests run one at a time in
 * order.
 */
package cn.garmevio.framework2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BasePage;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.data.BackAndOpenData;
import cn.garmevio.framework2.data.BackToData;
import cn.garmevio.framework2.data.ClearBackData;
import cn.garmevio.framework2.data.ClosePopupData;
import cn.garmevio.framework2.data.OpenAndClosePopupData;
import cn.garmevio.framework2.data.OpenData;
import cn.garmevio.framework2.data.PopupData;
import cn.garmevio.framework2.data.SiteJumpData;

import java.util.ArrayList;
import java.util.HashMap;

public class Framework2 implements IFramework{

	/**
	 * Host-side view operations. The framework never touches a view container directly, so every
	 * page that becomes visible or goes away is reported here.
	 */
	public interface Callback
	{
		public void RemoveAllView();
		public void RemoveView(BasePage page);
		public void AddView(BasePage page, int index); //index: -1-在尾部添加 0-在首部添加
		public void GoneView(BasePage page);
		public void VisibleView(BasePage page);
		/**
		 * Animated jumps call this with true before changing the stack and with false in the
		 * animation-end listener. The UI stays locked for as long as both pages are on screen.
		 */
		public void LockUI(boolean lock);
	}

	/**
	 * Fixed depth of the layer arrays. A popup is refused once mCurrentIndex reaches MAX_LAYER - 1
	 * (7), so indices 0..7 are the only ones ever used.
	 */
	public static final int MAX_LAYER = 8;
	/**
	 * The next four values are bit flags for the MakeTA* factories only. The factories test just
	 * ANIM_T_O and ANIM_O_R. A type without ANIM_T_O builds the incoming-page animation, and a
	 * type without ANIM_O_R builds the reverse direction, which is the one used when going back.
	 */
	public static final int ANIM_NONE = 0;
	public static final int ANIM_T_O = 1; // 旧页面动画
	public static final int ANIM_T_N = 2; // 新页面动画
	public static final int ANIM_O_R = 4;
	public static final int ANIM_O_B = 8;
    /**
     * Same value (8) as ANIM_O_B, so the ANIM_O_B case in every animType switch is the fade
     * transition.
     */
    public static final int ANIM_TRANSITION = ANIM_O_B; // 过渡（透明度渐变）

    /**
     * These are animType selector values for the SITE_ overloads, not bit flags. They share
     * numbers with ANIM_T_O, ANIM_T_N and ANIM_O_R but are only compared in switch statements and
     * never mixed with those flags.
     */
    public static final int ANIM_TRANSLATION_LEFT = 1; // 向左推拉
    public static final int ANIM_TRANSLATION_TOP = 4; // 向上推拉
    public static final int ANIM_TRANSLATION_BOTTOM = 2; // 向下推拉
    public static final int ANIM_TRANSLATION_RIGHT = 16; // 向右推拉

	/**
	 * Durations in milliseconds, passed to Animation.setDuration. Translations default to 350 and
	 * the alpha fade to 600.
	 */
	public static final long ANIM_TIME = 350;
	public static final long ANIM_TIME2 = 600;

	//页面流程控制
	protected boolean mIsRunning = false;
	/**
	 * FIFO queue of jump requests made while another jump is in progress. GotoNext removes from
	 * index 0.
	 */
	protected ArrayList<SiteJumpData> mSiteData = new ArrayList();
	/**
	 * One site history per layer. A layer's last site is the one whose page is shown in that
	 * layer. The earlier entries are what back navigation within the layer returns to.
	 */
	protected ArrayList<BaseSite>[] mSiteList = new ArrayList[MAX_LAYER]; // 站点跳转路径
	/**
	 * Live page per layer. Lower layers keep their page object while a popup covers them, so it
	 * can be shown again without being rebuilt.
	 */
	protected IPage[] mLayerList = new IPage[MAX_LAYER]; // 页面跳转路径
	/**
	 * Index of the top layer. Only SITE_RAW_ClearBackLink lets it pass through -1, and it raises
	 * it back to 0 before returning.
	 */
	protected int mCurrentIndex = 0; // 当前堆栈深度
	protected Callback mCb = null;

    /**
     * Describes the jump currently being carried out, for the suffix GetLog appends. Only
     * pendingAction is reset afterwards, and GetLog prints the two class fields only while
     * pendingAction is non-null.
     */
    private Class pendingSiteClass;
    private Class pendingPageClass;
    private String pendingAction;

	////////////////////////////////////////////////////////公开方法/////////////////////////////////////////////////////////
	public Framework2(@NonNull Callback cb){
		SetCallback(cb);
	}

	//////////////////////////////////////////////////////自定义IFramework接口//////////////////////////////////////////////////////
	@Override
	public ArrayList<BaseSite>[] GetSiteList()
	{
		return mSiteList;
	}

	@Override
	public ArrayList<BaseSite> GetCurrentSiteList()
	{
		return mSiteList[mCurrentIndex];
	}

	@Override
	public IPage[] GetLayerList()
	{
		return mLayerList;
	}

	@Override
	public int GetCurrentIndex()
	{
		return mCurrentIndex;
	}

	public void SetCallback(@NonNull Callback cb)
	{
		mCb = cb;
	}

	/**
	 * Records the action name, the target site class and the class of the page then in the top
	 * slot. It must be called before that slot is emptied, or pendingPageClass stays null.
	 * Anything thrown is only printed so that logging cannot stop a jump.
	 */
	private void setPendingJump(String action, Class siteClass){
	    try {
            pendingAction = action;

            pendingPageClass = null;
            pendingSiteClass = siteClass;
            if (-1 < mCurrentIndex && mCurrentIndex < mLayerList.length) {
                IPage topPage = mLayerList[mCurrentIndex];
                if (topPage != null) {
                    pendingPageClass = topPage.getClass();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Only the action is cleared. Leaving the classes set is harmless because GetLog ignores them
     * once pendingAction is null.
     */
    private void clearPendingJump(){
        pendingAction = null;
    }

	/** 获取当前页面 */
	@Override
	public IPage GetTopPage()
	{
		IPage page = null;
		// Walks down from the top layer and returns the first non-null slot. The top slot can be
		// empty during an animated jump. Returns null only when every slot up to mCurrentIndex is
		// empty.
		for(int i = mCurrentIndex; i >= 0; i--)
		{
			page = mLayerList[i];
			if(page != null)
			{
				break;
			}
		}
		return page;
	}

	/** 获取当前页面中的指定类型页面 */
	@Override
	public IPage GetCurrentPage(Class<? extends IPage> pageClass)
	{
		IPage page = null;
		if(pageClass != null)
		{
			// Searches from the top layer down, so the nearest matching page wins.
			// isAssignableFrom also accepts subclasses of pageClass. A null pageClass falls back
			// to the top page.
			for(int i = mCurrentIndex; i >= 0; i--)
			{
				page = mLayerList[i];
				if(page != null && pageClass.isAssignableFrom(page.getClass()))
				{
					return page;
				}
			}
			return null;
		}
		else
		{
			page = GetTopPage();
		}
		return page;
	}

	/** 获取指定站点 */
	@Override
	public BaseSite GetLinkSite(Class<? extends BaseSite> siteClass)
	{
		BaseSite site = null;
		ArrayList<BaseSite> list;
		if(siteClass != null) {
			// Searches layers from top to bottom and, inside each layer, from the newest site to
			// the oldest. The first site whose class is siteClass or a subclass of it is returned,
			// and null is returned for a null siteClass.
			for (int i = mCurrentIndex; i >= 0; i--) {
				list = mSiteList[i];
				if (list != null) {
					for (int i2 = list.size() - 1; i2 >= 0; i2--) {
						site = list.get(i2);
						if (siteClass.isAssignableFrom(site.getClass())) {
							return site;
						}
					}
				}
			}
		}
		return null;
	}

	///////////////////////////////////////////////////////页面跳转动画/////////////////////////////////////////////////////////
	public static TranslateAnimation MakeTAL(int type)
	{
		return MakeTAL(type, ANIM_TIME);
	}

	/**
	 * Horizontal slide in fractions of the view's own width. With ANIM_O_R (forward) the old page
	 * moves 0 to -1 and leaves to the left while the new page moves 1 to 0 and comes in from the
	 * right. Without ANIM_O_R the directions are mirrored, so for example ANIM_O_B | ANIM_T_O
	 * moves the old page from 0 to 1.
	 */
	public static TranslateAnimation MakeTAL(int type, long time)
	{
		float fromX = 0;
		float toX = 0;
		if((type & ANIM_T_O) != 0)
		{
			if((type & ANIM_O_R) != 0)
			{
				fromX = 0;
				toX = -1;
			}
			else
			{
				fromX = 0;
				toX = 1;
			}
		}
		else
		{
			if((type & ANIM_O_R) != 0)
			{
				fromX = 1;
				toX = 0;
			}
			else
			{
				fromX = -1;
				toX = 0;
			}
		}
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				fromX,
				Animation.RELATIVE_TO_SELF,
				toX,
				Animation.RELATIVE_TO_SELF,
				0,
				Animation.RELATIVE_TO_SELF,
				0);
		animation.setDuration(time);
		return animation;
	}

	public static TranslateAnimation MakeTAR(int type)
	{
		return MakeTAR(type, ANIM_TIME);
	}

	/**
	 * Mirror of MakeTAL. Forward sends the old page from 0 to 1, off to the right, and brings the
	 * new page from -1 to 0, in from the left. The reverse type swaps the signs.
	 */
	public static TranslateAnimation MakeTAR(int type, long time)
	{
		float fromX = 0;
		float toX = 0;
		if((type & ANIM_T_O) != 0)
		{
			if((type & ANIM_O_R) != 0)
			{
				fromX = 0;
				toX = 1;
			}
			else
			{
				fromX = 0;
				toX = -1;
			}
		}
		else
		{
			if((type & ANIM_O_R) != 0)
			{
				fromX = -1;
				toX = 0;
			}
			else
			{
				fromX = 1;
				toX = 0;
			}
		}
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				fromX,
				Animation.RELATIVE_TO_SELF,
				toX,
				Animation.RELATIVE_TO_SELF,
				0,
				Animation.RELATIVE_TO_SELF,
				0);
		animation.setDuration(time);
		return animation;
	}

	public static TranslateAnimation MakeTAB(int type)
	{
		return MakeTAB(type, ANIM_TIME);
	}

	/**
	 * Vertical slide in fractions of the view's own height. Forward moves the old page 0 to 1,
	 * downwards, and brings the new page from -1 to 0, down from above. The reverse type moves the
	 * old page up (0 to -1) and brings the new page in from below (1 to 0).
	 */
	public static TranslateAnimation MakeTAB(int type, long time)
	{
		float fromY = 0;
		float toY = 0;
		if((type & ANIM_T_O) != 0)
		{
			if((type & ANIM_O_R) != 0)
			{
				fromY = 0;
				toY = 1;
			}
			else
			{
				fromY = 0;
				toY = -1;
			}
		}
		else
		{
			if((type & ANIM_O_R) != 0)
			{
				fromY = -1;
				toY = 0;
			}
			else
			{
				fromY = 1;
				toY = 0;
			}
		}
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0,
				Animation.RELATIVE_TO_SELF,
				0,
				Animation.RELATIVE_TO_SELF,
				fromY,
				Animation.RELATIVE_TO_SELF,
				toY);
		animation.setDuration(time);
		return animation;
	}

	public static TranslateAnimation MakeTAT(int type)
	{
		return MakeTAT(type, ANIM_TIME);
	}

	/**
	 * Opposite of MakeTAB. Forward pushes the old page up (0 to -1) and raises the new page from
	 * below (1 to 0). The reverse type moves both downwards.
	 */
	public static TranslateAnimation MakeTAT(int type, long time)
	{
		float fromY = 0;
		float toY = 0;
		if((type & ANIM_T_O) != 0)
		{
			if((type & ANIM_O_R) != 0)
			{
				fromY = 0;
				toY = -1;
			}
			else
			{
				fromY = 0;
				toY = 1;
			}
		}
		else
		{
			if((type & ANIM_O_R) != 0)
			{
				fromY = 1;
				toY = 0;
			}
			else
			{
				fromY = -1;
				toY = 0;
			}
		}
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0,
				Animation.RELATIVE_TO_SELF,
				0,
				Animation.RELATIVE_TO_SELF,
				fromY,
				Animation.RELATIVE_TO_SELF,
				toY);
		animation.setDuration(time);
		return animation;
	}

	public static AlphaAnimation MakeTAA(int type)
	{
		return MakeTAA(type, ANIM_TIME2);
	}

	/**
	 * Only two combinations yield an animation: an old page without ANIM_O_R fades out from 1 to
	 * 0, and a new page with ANIM_O_R fades in from 0 to 1. Every other type returns null, which
	 * AddAnim treats as "do not animate that view".
	 */
	public static AlphaAnimation MakeTAA(int type, long time)
	{
		if((type & ANIM_T_O) != 0)
		{
			if((type & ANIM_O_R) == 0)
			{
				AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
				alpha.setDuration(time);
				return alpha;
			}
		}
		else if((type & ANIM_O_R) != 0)
		{
			AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
			alpha.setDuration(time);
			return alpha;
		}
		return null;
	}

	/**
	 * Starts the two view animations and routes a single start/end notification to listener, which
	 * must not be null.
	 */
	public static void AddAnim(final View outView, final Animation outAnim, final View inView, final Animation inAnim, final AnimatorHolder.AnimatorListener listener)
	{
		Animation.AnimationListener animListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				listener.OnAnimationStart();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				listener.OnAnimationEnd();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		};
		// Only one animation carries the listener, so OnAnimationEnd fires once. The incoming one
		// is preferred. If neither view has an animation, the end callback runs synchronously so
		// the jump still completes and the queue keeps moving.
		if(inAnim != null && inView != null) inAnim.setAnimationListener(animListener);
		else if(outAnim != null && outView != null) outAnim.setAnimationListener(animListener);
		else animListener.onAnimationEnd(null);

		// The listener is attached before either animation starts, so a short animation cannot
		// finish before its listener is in place.
		if(outAnim != null && outView != null) outView.startAnimation(outAnim);
		if(inAnim != null && inView != null) inView.startAnimation(inAnim);
	}

	/////////////////////////////////////////////////////////跳转区/////////////////////////////////////////////////////////
	protected void SITE_RAW_Open(Context context, boolean clear, Class<? extends BaseSite> siteClass, HashMap<String, Object> params)
	{
		// Non-animated open: the new site is appended to the current layer's history, and its page
		// replaces that layer's page immediately. With clear=true every layer is emptied first and
		// the page lands alone at layer 0.
		mIsRunning = true;
		ArrayList<BaseSite> list = null;
		BaseSite site = null;
		IPage page = null;
		if(context != null)
		{
            // Recorded before teardown so the log still names the page being left.
            setPendingJump("Open", siteClass);

			//清空除当前页面的其他页面
			if(clear)
			{
				// Only the top page gets onPageAnimFinish and onPagePause, because lower layers
				// were already paused when a popup covered them. Every page is closed and its file
				// cache released.
				for(int i = mCurrentIndex; i >= 0; i--)
				{
					page = mLayerList[i];
					if(page != null)
					{
						if(i == mCurrentIndex)
						{
							page.onPageAnimFinish();
							page.onPagePause();
						}
						page.onClose();
						FileCacheMgr.ClearPageCache(page);
					}
					mLayerList[i] = null;

					list = mSiteList[i];
					if(list != null) list.clear();
				}
				// One RemoveAllView replaces individual removals, and the index drops to 0, so the
				// new site becomes the sole entry of layer 0.
				if(mCb != null) mCb.RemoveAllView();
				mCurrentIndex = 0;
				FileCacheMgr.ClearLineCache(this);
			}
			else
			{
				// Without clear, only the top page is torn down. The earlier sites stay in the
				// layer's list so a later back can rebuild them.
				page = mLayerList[mCurrentIndex];
				if(page != null)
				{
					page.onPageAnimFinish();
					page.onPagePause();
					page.onClose();
					FileCacheMgr.ClearPageCache(page);
				}
				mLayerList[mCurrentIndex] = null;

				if(mCb != null) mCb.RemoveView(page);
			}

			// 添加站点
			if(mSiteList[mCurrentIndex] == null) mSiteList[mCurrentIndex] = new ArrayList<>();
			// The site receives the open parameters, and SITE_RAW_BackTo later hands m_inParams to
			// a rebuilt page.
			site = BaseSite.MakeSite(siteClass);
			site.m_inParams = params;
			mSiteList[mCurrentIndex].add(site);

			//添加页面
			page = site.MakePage(context);
			// The page is stored and attached before SetData and onPageResume, and
			// onPageAnimFinish is called at once since there is no animation.
			mLayerList[mCurrentIndex] = page;
			if(mCb != null) mCb.AddView(page, -1);
			page.SetData(params);
			page.onPageResume();
			page.onPageAnimFinish();
		}
        // mIsRunning is cleared before GotoNext, because GotoNext does nothing while it is set.
        clearPendingJump();
		mIsRunning = false;
		GotoNext();
	}
	/**
	 * If a jump is in progress, the request is stored with its holder and replayed later by
	 * GotoNext, otherwise it runs now.
	 */
	@Override
	public void SITE_Open(Context context, boolean clear, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, final AnimatorHolder holder)
	{
		if(mIsRunning)
		{
			mSiteData.add(new OpenData(context, clear, siteClass, params, holder));
		}
		else
		{
			SITE_RAW_Open(context, clear, siteClass, params, holder);
		}
	}
	/**
	 * Animated open. The old page is taken out of its slot but left attached so it can animate out
	 * alongside the new page. It is closed and its view removed only in the end listener. A null
	 * holder falls back to the immediate version, and a null context just releases the queue.
	 */
	protected void SITE_RAW_Open(final Context context, boolean clear, Class<? extends BaseSite> siteClass, final HashMap<String, Object> params, final AnimatorHolder holder)
	{
		mIsRunning = true;
		ArrayList<BaseSite> list = null;
		BaseSite site = null;
		final IPage oldPage;
		final IPage newPage;
		if(context != null)
		{
			if(holder != null)
			{
                setPendingJump("Open", siteClass);

                // Set before any view change so input is blocked for the whole animation. The end
                // listener is the only place that releases it.
                if (mCb != null) mCb.LockUI(true);

                // Emptying the slot keeps the clear loop below from closing the page that is about
                // to animate, and the p != oldPage test guards the same case.
                oldPage = mLayerList[mCurrentIndex];
				mLayerList[mCurrentIndex] = null;

				// Unlike the immediate version, views are removed one by one rather than with
				// RemoveAllView, because the old page's view must stay on screen for the
				// animation.
				if(clear)
				{
					for(int i = mCurrentIndex; i >= 0; i--)
					{
						IPage p = mLayerList[i];
						if(p != null && p != oldPage)
						{
							p.onClose();
							FileCacheMgr.ClearPageCache(p);
							if(mCb != null) mCb.RemoveView(p);
						}
						mLayerList[i] = null;

						list = mSiteList[i];
						if(list != null) list.clear();
					}
					mCurrentIndex = 0;
					FileCacheMgr.ClearLineCache(this);
				}

				// 添加站点
				if(mSiteList[mCurrentIndex] == null) mSiteList[mCurrentIndex] = new ArrayList<>();
				site = BaseSite.MakeSite(siteClass);
				site.m_inParams = params;
				mSiteList[mCurrentIndex].add(site);

				//添加页面
				newPage = site.MakePage(context);
				mLayerList[mCurrentIndex] = newPage;
				// AddType.pre inserts the new view at the front of the container, behind the old
				// one; any other type appends it on top.
				if(mCb != null) mCb.AddView(newPage, holder.getAddType() == AnimatorHolder.AddType.pre ? 0 : -1);
				newPage.SetData(params);
				newPage.onPageResume();

				// mIsRunning stays true while the holder animates, so any jump requested meanwhile
				// is queued and runs after the end listener calls GotoNext.
				holder.doAnimation(oldPage, newPage, new AnimatorHolder.AnimatorListener() {
					@Override
					public void OnAnimationStart() {
					}

					@Override
					public void OnAnimationEnd() {
						if(oldPage != null)
						{
							oldPage.clearAnimation();
							oldPage.onPageAnimFinish();
							newPage.onPageAnimFinish();
							oldPage.onPagePause();
							oldPage.onClose();
							FileCacheMgr.ClearPageCache(oldPage);
							if(mCb != null) mCb.RemoveView(oldPage);
						}
						if (mCb != null) mCb.LockUI(false);

                        clearPendingJump();
						mIsRunning = false;
						GotoNext();
					}
				});
			}
			else
			{
				// Reset first so the delegate starts from the same state as a direct call.
				mIsRunning = false;
				SITE_RAW_Open(context, clear, siteClass, params);
			}
		}
		else
		{
            clearPendingJump();
			mIsRunning = false;
			GotoNext();
		}
	}

	/**
	 * Maps an animType to a holder that animates both pages forward. The old page slides or fades
	 * out and the new one comes in. The fade case animates only the new page because
	 * MakeTAA(ANIM_O_R | ANIM_T_O) would be null. Unknown values open without animation.
	 */
	@Override
	public void SITE_Open(Context context, boolean clear, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, int animType)
	{
		switch(animType)
		{
			// 左右推拉
			case ANIM_TRANSLATION_LEFT:
				SITE_Open(context, clear, siteClass, params, new AnimatorHolder(){
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, MakeTAL(ANIM_O_R | ANIM_T_O), newView, MakeTAL(ANIM_O_R | ANIM_T_N), listener);
					}
				});
				break;
			// 上下推拉
			case ANIM_TRANSLATION_TOP:
				SITE_Open(context, clear, siteClass, params, new AnimatorHolder(){
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, MakeTAT(ANIM_O_R | ANIM_T_O), newView, MakeTAT(ANIM_O_R | ANIM_T_N), listener);
					}
				});
				break;
			// 上下推拉
			case ANIM_TRANSLATION_BOTTOM:
				SITE_Open(context, clear, siteClass, params, new AnimatorHolder(){
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, MakeTAB(ANIM_O_R | ANIM_T_O), newView, MakeTAB(ANIM_O_R | ANIM_T_N), listener);
					}
				});
				break;
			// 右左推拉
			case ANIM_TRANSLATION_RIGHT:
				SITE_Open(context, clear, siteClass, params, new AnimatorHolder(){
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, MakeTAR(ANIM_O_R | ANIM_T_O), newView, MakeTAR(ANIM_O_R | ANIM_T_N), listener);
					}
				});
				break;
			// 透明度渐变
			case ANIM_O_B:
                SITE_Open(context, clear, siteClass, params, new AnimatorHolder(){
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorListener listener) {
                        AddAnim(oldView, null, newView, MakeTAA(ANIM_O_R | ANIM_T_N), listener);
                    }
                });
				break;
			default:
				// A null holder makes SITE_RAW_Open take the immediate path.
				SITE_Open(context, clear, siteClass, params, null);
				break;
		}
	}
	/**
	 * Shorthand overloads: clear is false, so the current layer's history is kept.
	 */
	@Override
	public void SITE_Open(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, int animType)
	{
		SITE_Open(context, false, siteClass, params, animType);
	}
	@Override
	public void SITE_Open(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params)
	{
		SITE_Open(context, false, siteClass, params, (AnimatorHolder)null);
	}

	/**
	 * Queues while a jump is running, otherwise pushes a new layer now.
	 */
	@Override
	public void SITE_Popup(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, final AnimatorHolder holder)
	{
		if(mIsRunning)
		{
			mSiteData.add(new PopupData(context, siteClass, params, holder));
		}
		else
		{
			SITE_RAW_Popup(context, siteClass, params, holder);
		}
	}
	/**
	 * Pushes a new layer holding one new site and page, on top of the current page. The covered
	 * page is paused but kept in its slot and is not closed, so closing the popup can show it
	 * again. It is refused at the layer limit or with a null context.
	 */
	protected void SITE_RAW_Popup(final Context context, Class<? extends BaseSite> siteClass, final HashMap<String, Object> params, final AnimatorHolder holder)
	{
		mIsRunning = true;
		ArrayList<BaseSite> list = null;
		BaseSite site = null;
		final BaseSite prevSite;
		final IPage oldPage;
		final IPage newPage;
		// mCurrentIndex < 7 guarantees the increment below stays inside the eight-slot arrays.
		if(context != null && mCurrentIndex < MAX_LAYER - 1)
		{
            setPendingJump("Popup", siteClass);

            if(mCb != null) mCb.LockUI(true);

			//获取前置站点
			list = mSiteList[mCurrentIndex];
			// The popup type of the covered layer's newest site decides how its page is hidden
			// below, and SITE_RAW_ClosePopup2 reads the same site to undo it.
			if(list != null && list.size() > 0) prevSite = list.get(list.size() - 1);
			else prevSite = null;

			//隐藏页面
			oldPage = mLayerList[mCurrentIndex];
			// Any page left in the new slot is closed before being overwritten, so a stale page is
			// not left running.
			mCurrentIndex++;
			{
				IPage p = mLayerList[mCurrentIndex];
				if(p != null)
				{
					p.onClose();
					FileCacheMgr.ClearPageCache(p);
				}
			}
			mLayerList[mCurrentIndex] = null;

			// 添加站点
			if(mSiteList[mCurrentIndex] == null) mSiteList[mCurrentIndex] = new ArrayList<>();
			// The new layer's list was emptied when that layer was last closed, so the new site is
			// normally its first entry.
			site = BaseSite.MakeSite(siteClass);
			site.m_inParams = params;
			mSiteList[mCurrentIndex].add(site);

			//添加页面
			newPage = site.MakePage(context);
			mLayerList[mCurrentIndex] = newPage;
			// Null holder or AddType other than pre appends the popup on top; pre inserts it
			// behind the current page.
			if(mCb != null) mCb.AddView(newPage, holder != null && holder.getAddType() == AnimatorHolder.AddType.pre ? 0 : -1);
			newPage.SetData(params);
			newPage.onPageResume();

			// Shared by the animated and non-animated paths. Without a holder it is invoked
			// directly, which pauses and hides the covered page synchronously.
			AnimatorHolder.AnimatorListener animListener = new AnimatorHolder.AnimatorListener() {
				@Override
				public void OnAnimationStart() {
				}

				@Override
				public void OnAnimationEnd() {
					if(oldPage != null)
					{
						oldPage.clearAnimation();
						oldPage.onPageAnimFinish();
						newPage.onPageAnimFinish();
						oldPage.onPagePause();
						// With a gone popup type the covered view is only hidden and stays in the
						// container, otherwise it is removed. If the covered layer has no site,
						// the view is left untouched.
						if(mCb != null && prevSite != null)
						{
							switch(prevSite.GetPopupType())
							{
								case gone:
									mCb.GoneView(oldPage);
									break;
								default:
									mCb.RemoveView(oldPage);
									break;
							}
						}
					}
					if (mCb != null) mCb.LockUI(false);

					clearPendingJump();
					mIsRunning = false;
					GotoNext();
				}
			};
			// 无动画时直接结束
			if(holder != null) holder.doAnimation(oldPage, newPage, animListener);
			else animListener.OnAnimationEnd();
		}
		else
		{
            clearPendingJump();
			mIsRunning = false;
			GotoNext();
		}
	}
	/**
	 * Popups animate only the incoming page; the covered page stays in place underneath. The fade
	 * case uses the non-null fade-in from MakeTAA.
	 */
	@Override
	public void SITE_Popup(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, int animType)
	{
		switch(animType)
		{
			// 左右推拉
			case ANIM_TRANSLATION_LEFT:
				SITE_Popup(context, siteClass, params, new AnimatorHolder() {
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, null, newView, MakeTAL(ANIM_O_R | ANIM_T_N), listener);
					}
				});
				break;
			// 上下推拉
			case ANIM_TRANSLATION_TOP:
				SITE_Popup(context, siteClass, params, new AnimatorHolder() {
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, null, newView, MakeTAT(ANIM_O_R | ANIM_T_N), listener);
					}
				});
				break;
			// 上下推拉
			case ANIM_TRANSLATION_BOTTOM:
				SITE_Popup(context, siteClass, params, new AnimatorHolder() {
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, null, newView, MakeTAB(ANIM_O_R | ANIM_T_N), listener);
					}
				});
				break;
			// 右左推拉
			case ANIM_TRANSLATION_RIGHT:
				SITE_Popup(context, siteClass, params, new AnimatorHolder() {
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, null, newView, MakeTAR(ANIM_O_R | ANIM_T_N), listener);
					}
				});
				break;
			// 透明度渐变
			case ANIM_O_B:
                SITE_Popup(context, siteClass, params, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorListener listener) {
                        AddAnim(oldView, null, newView, MakeTAA(ANIM_O_R | ANIM_T_N), listener);
                    }
                });
				break;
			default:
				SITE_Popup(context, siteClass, params, (AnimatorHolder)null);
				break;
		}
	}

	/**
	 * Immediate close of layerNum popup layers, with 0 or less meaning all of them. The request is
	 * ignored unless the top layer is above 0 and at least layerNum deep. Example: index 3 and
	 * layerNum 2 give n = 1, so layers 3 and 2 are destroyed and layer 1's page is shown again.
	 */
	protected void SITE_RAW_ClosePopup2(Context context, HashMap<String, Object> params, int layerNum)
	{
		mIsRunning = true;
		ArrayList<BaseSite> list;
		IPage page;
		if(context != null && mCurrentIndex > 0 && mCurrentIndex >= layerNum)
		{
            setPendingJump("ClosePopup2", null);

			// Turning "0 or less" into the full depth makes n zero, so the base layer is revealed.
			if(layerNum <= 0) layerNum = mCurrentIndex;
			//获取前一层参数
			list = mSiteList[mCurrentIndex];
			// m_id of the closing layer's newest site is passed to the revealed page's
			// onBackResult and onPageResult so it can tell which site returned.
			int id = list.get(list.size() - 1).m_id;

			// 销毁弹出的页面
			int n = mCurrentIndex - layerNum;
			// The loop stops above n, so the revealed layer keeps both its page and its site
			// history.
			for(int i = mCurrentIndex; i > n; i--)
			{
				page = mLayerList[i];
				if(page != null)
				{
					if(i == mCurrentIndex)
					{
						page.onPageAnimFinish();
						page.onPagePause();
					}
					page.onClose();
					FileCacheMgr.ClearPageCache(page);
					if(mCb != null) mCb.RemoveView(page);
				}
				mLayerList[i] = null;
				list = mSiteList[i];
				if(list != null) list.clear();
			}
			mCurrentIndex = n;

			// 获取前一层页面
			list = mSiteList[mCurrentIndex];
			BaseSite site = list.get(list.size() - 1);
			page = mLayerList[mCurrentIndex];
			if(page != null)
			{
				if(mCb != null)
				{
					// Mirrors SITE_RAW_Popup: a gone view was only hidden and is brought forward
					// and shown, while any other type had its view removed and is appended again.
					switch(site.GetPopupType())
					{
						case gone:
							page.bringToFront();
							mCb.VisibleView(page);
							break;
						default:
							mCb.AddView(page, -1);
							break;
					}
				}
				// Result callbacks bracket onPageResume: onBackResult runs before it and
				// onPageResult after it.
				page.onBackResult(id, params);
				page.onPageResume();
				page.onPageResult(id, params);
				page.onPageAnimFinish();
			}
		}
        clearPendingJump();
		mIsRunning = false;
		GotoNext();
	}
	/**
	 * Queues while a jump is running, otherwise closes now.
	 */
	@Override
	public void SITE_ClosePopup2(Context context, HashMap<String, Object> params, int layerNum, AnimatorHolder animatorHolder)
	{
		if(mIsRunning)
		{
			mSiteData.add(new ClosePopupData(context, params, layerNum, animatorHolder));
		}
		else
		{
			SITE_RAW_ClosePopup2(context, params, layerNum, animatorHolder);
		}
	}
	/**
	 * Animated close. The top page is detached and animates out over the revealed page, then is
	 * closed in the end listener. Layers between the top and the target are destroyed at once. A
	 * null holder takes the immediate path.
	 */
	protected void SITE_RAW_ClosePopup2(Context context, HashMap<String, Object> params, int layerNum, final AnimatorHolder animatorHolder)
	{
		mIsRunning = true;
		IPage page;
		if(context != null && mCurrentIndex > 0 && mCurrentIndex >= layerNum)
		{
			// Normalised here too so the value handed to the immediate path already has the full
			// depth.
			if(layerNum <= 0) layerNum = mCurrentIndex;
			if(animatorHolder == null)
			{
				mIsRunning = false;
				SITE_RAW_ClosePopup2(context, params, layerNum);
				return;
			}

            setPendingJump("ClosePopup2", null);

            if (mCb != null) mCb.LockUI(true);

			// 获取最后一层页面
			final IPage oldPage = mLayerList[mCurrentIndex];
			mLayerList[mCurrentIndex] = null;
			//获取前一层参数
			ArrayList<BaseSite> list = mSiteList[mCurrentIndex];
			// The closing layer's site list is cleared now, although its page stays alive until
			// the animation ends.
			int id = list.get(list.size() - 1).m_id;
			list.clear();

			// 销毁级间页面
			int n = mCurrentIndex - layerNum;
			// Example: index 4 and layerNum 3 give n = 1, so layers 3 and 2 are destroyed here,
			// layer 4's page animates out, and layer 1 is revealed.
			for(int i = mCurrentIndex - 1; i > n; i--)
			{
				page = mLayerList[i];
				if(page != null)
				{
					page.onClose();
					FileCacheMgr.ClearPageCache(page);
					if(mCb != null) mCb.RemoveView(page);
				}
				mLayerList[i] = null;
				list = mSiteList[i];
				if(list != null) list.clear();
			}
			mCurrentIndex = n;

			// 获取前一层页面
			list = mSiteList[mCurrentIndex];
			final BaseSite site = list.get(list.size() - 1);
			final IPage newPage = mLayerList[mCurrentIndex];
			if(newPage != null)
			{
				if(mCb != null)
				{
					switch(site.GetPopupType())
					{
						case gone:
                            // AddType.last puts the revealed page on top of the closing one.
                            // Otherwise the closing page is brought forward so it animates out
                            // above the page it uncovers.
                            if(animatorHolder.getAddType() == AnimatorHolder.AddType.last){
                                newPage.bringToFront();
                                mCb.VisibleView(newPage);
                            }
                            else {
                                if(oldPage != null){
                                    oldPage.bringToFront();
                                }
                                mCb.VisibleView(newPage);
                            }
							break;
						default:
							// Same ordering choice for a removed view: appended on top for last,
							// inserted at the front, under the closing page, otherwise.
							mCb.AddView(newPage, animatorHolder.getAddType() == AnimatorHolder.AddType.last ? -1 : 0);
							break;
					}
				}
				// onPageAnimFinish for the revealed page is left to the end listener.
				newPage.onBackResult(id, params);
				newPage.onPageResume();
				newPage.onPageResult(id, params);
			}

			// newPage can be null if the revealed slot was empty, and the end listener checks for
			// that before using it.
			animatorHolder.doAnimation(oldPage, newPage, new AnimatorHolder.AnimatorListener() {
						@Override
						public void OnAnimationStart() {
						}

						@Override
						public void OnAnimationEnd() {
							if(oldPage != null)
							{
								oldPage.clearAnimation();
								oldPage.onPageAnimFinish();
								if(newPage != null) newPage.onPageAnimFinish();
								oldPage.onPagePause();
								oldPage.onClose();
								FileCacheMgr.ClearPageCache(oldPage);
								if(mCb != null) mCb.RemoveView(oldPage);
							}
							if(mCb != null) mCb.LockUI(false);

                            clearPendingJump();
							mIsRunning = false;
							GotoNext();
						}
					});
		}
		else
		{
            clearPendingJump();
			mIsRunning = false;
			GotoNext();
		}
	}
	/**
	 * Closing animates only the leaving popup, in the reverse direction (ANIM_O_B). For example
	 * MakeTAL(ANIM_O_B | ANIM_T_O) slides it from 0 to 1, off to the right, and the fade case
	 * fades it from 1 to 0.
	 */
	@Override
	public void SITE_ClosePopup2(Context context, HashMap<String, Object> params, int layerNum, int animType)
	{
		switch(animType)
		{
			// 左右推拉
			case ANIM_TRANSLATION_LEFT:
				SITE_ClosePopup2(context, params, layerNum, new AnimatorHolder() {
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, MakeTAL(ANIM_O_B | ANIM_T_O), newView, null, listener);
					}
				});
				break;
			// 上下推拉
			case ANIM_TRANSLATION_TOP:
				SITE_ClosePopup2(context, params, layerNum, new AnimatorHolder() {
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, MakeTAT(ANIM_O_B | ANIM_T_O), newView, null, listener);
					}
				});
				break;
			// 上下推拉
			case ANIM_TRANSLATION_BOTTOM:
				SITE_ClosePopup2(context, params, layerNum, new AnimatorHolder() {
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, MakeTAB(ANIM_O_B | ANIM_T_O), newView, null, listener);
					}
				});
				break;
			// 右左推拉
			case ANIM_TRANSLATION_RIGHT:
				SITE_ClosePopup2(context, params, layerNum, new AnimatorHolder() {
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, MakeTAR(ANIM_O_B | ANIM_T_O), newView, null, listener);
					}
				});
				break;
			// 透明度渐变
			case ANIM_O_B:
                SITE_ClosePopup2(context, params, layerNum, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorListener listener) {
                        AddAnim(oldView, MakeTAA(ANIM_O_B | ANIM_T_O), newView, null, listener);
                    }
                });
				break;
			default:
				SITE_ClosePopup2(context, params, layerNum, (AnimatorHolder)null);
				break;
		}
	}

	@Override
	public void SITE_ClosePopup(Context context, HashMap<String, Object> params, int animType)
	{
		// Convenience overloads close exactly one layer.
		SITE_ClosePopup2(context, params, 1, animType);
	}
	@Override
	public void SITE_ClosePopup(Context context, HashMap<String, Object> params)
	{
		SITE_ClosePopup2(context, params, 1, (AnimatorHolder)null);
	}

	/**
	 * Immediate replace-and-close: destroys the top layerNum layers plus the page of the layer
	 * beneath them, keeps that layer's site history and appends the new site there. Example: index
	 * 2 and layerNum 1 give n = 1. Pages at 2 and 1 are closed, layer 2's sites are cleared, and
	 * the new site joins layer 1.
	 */
	protected void SITE_RAW_OpenAndClosePopup(Context context, boolean clear, int layerNum, Class<? extends BaseSite> siteClass, HashMap<String, Object> params)
	{
		mIsRunning = true;
		IPage page;
		ArrayList<BaseSite> list = null;
		BaseSite site = null;
		if(context != null)
		{
			// Needs an open popup (index above 0) that is at least layerNum deep. Otherwise only
			// the base layer with layerNum of 0 or less is handled, as a plain open.
			if(mCurrentIndex > 0 && mCurrentIndex >= layerNum)
			{
				// 若是clear，跳转处理
				if(clear)
				{
					// clear wipes every layer anyway, so a full-reset open gives the same result.
					mIsRunning = false;
					SITE_RAW_Open(context, clear, siteClass, params);
					return;
				}

                setPendingJump("OpenAndClosePopup", siteClass);

				// 销毁弹出所有页面
				if(layerNum <= 0) layerNum = mCurrentIndex;
				int n = mCurrentIndex - layerNum;
				// The loop includes layer n, so its page is closed and replaced, but the i > n
				// test below keeps n's site list.
				for(int i = mCurrentIndex; i >= n; i--)
				{
					page = mLayerList[i];
					if(page != null)
					{
						if(i == mCurrentIndex)
						{
							page.onPageAnimFinish();
							page.onPagePause();
						}
						page.onClose();
						FileCacheMgr.ClearPageCache(page);
						if(mCb != null) mCb.RemoveView(page);
					}
					mLayerList[i] = null;
					if(i > n)
					{
						list = mSiteList[i];
						if(list != null) list.clear();
					}
				}
				mCurrentIndex = n;

				// 添加站点
				if(mSiteList[mCurrentIndex] == null) mSiteList[mCurrentIndex] = new ArrayList<>();
				site = BaseSite.MakeSite(siteClass);
				site.m_inParams = params;
				mSiteList[mCurrentIndex].add(site);

				//添加页面
				page = site.MakePage(context);
				mLayerList[mCurrentIndex] = page;
				if(mCb != null) mCb.AddView(page, -1);
				page.SetData(params);
				page.onPageResume();
				page.onPageAnimFinish();
			}
			else if(mCurrentIndex >= layerNum)
			{
				// Reached only with the base layer on top and layerNum of 0 or less, which is an
				// ordinary open in the current layer. Other mismatches fall through and do
				// nothing.
				mIsRunning = false;
				SITE_RAW_Open(context, clear, siteClass, params);
				return;
			}
		}
        clearPendingJump();
		mIsRunning = false;
		GotoNext();
	}
	/**
	 * Queues while a jump is running, otherwise replaces now.
	 */
	@Override
	public void SITE_OpenAndClosePopup(Context context, boolean clear, int layerNum, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, AnimatorHolder animatorHolder)
	{
		if(mIsRunning)
		{
			mSiteData.add(new OpenAndClosePopupData(context, clear, layerNum, siteClass, params, animatorHolder));
		}
		else
		{
			SITE_RAW_OpenAndClosePopup(context, clear, layerNum, siteClass, params, animatorHolder);
		}
	}
	/**
	 * Animated form of SITE_RAW_OpenAndClosePopup. The top page animates out while the new page,
	 * added to layer n, animates in, and intermediate pages including layer n's old page are
	 * closed at once.
	 */
	protected void SITE_RAW_OpenAndClosePopup(final Context context, boolean clear, int layerNum, Class<? extends BaseSite> siteClass, final HashMap<String, Object> params, final AnimatorHolder animatorHolder)
	{
		mIsRunning = true;
		ArrayList<BaseSite> list = null;
		BaseSite site = null;
		final IPage oldPage;
		final IPage newPage;
		if(context != null)
		{
			if(mCurrentIndex > 0 && mCurrentIndex >= layerNum)
			{
				// 若是clear，跳转处理
				if(clear)
				{
					// The public SITE_Open is safe to call here because mIsRunning was just
					// cleared, so it runs at once instead of queuing.
					mIsRunning = false;
					SITE_Open(context, clear, siteClass, params, animatorHolder);
					return;
				}

				if(layerNum <= 0) layerNum = mCurrentIndex;
				// Without a holder the immediate variant does the work, with layerNum already
				// normalised.
				if(animatorHolder == null)
				{
					mIsRunning = false;
					SITE_RAW_OpenAndClosePopup(context, clear, layerNum, siteClass, params);
					return;
				}
                setPendingJump("OpenAndClosePopup", siteClass);

                if(mCb != null) mCb.LockUI(true);

				// 销毁当前页面
				oldPage = mLayerList[mCurrentIndex];
				// Emptying the slot keeps the loop from closing the animating page. The p !=
				// oldPage test is a second guard.
				mLayerList[mCurrentIndex] = null;

				// 销毁弹出所有页面
				int n = mCurrentIndex - layerNum;
				// As in the immediate version, layer n's page is closed but its site list is kept,
				// and the new site is appended to it.
				for(int i = mCurrentIndex; i >= n; i--)
				{
					IPage p = mLayerList[i];
					if(p != null && p != oldPage)
					{
						p.onClose();
						FileCacheMgr.ClearPageCache(p);
						if(mCb != null) mCb.RemoveView(p);
					}
					mLayerList[i] = null;
					if(i > n)
					{
						list = mSiteList[i];
						if(list != null) list.clear();
					}
				}
				mCurrentIndex = n;

				// 添加站点
				if(mSiteList[mCurrentIndex] == null) mSiteList[mCurrentIndex] = new ArrayList<>();
				site = BaseSite.MakeSite(siteClass);
				site.m_inParams = params;
				mSiteList[mCurrentIndex].add(site);

				//添加页面
				newPage = site.MakePage(context);
				mLayerList[mCurrentIndex] = newPage;
				if(mCb != null) mCb.AddView(newPage, animatorHolder.getAddType() == AnimatorHolder.AddType.pre ? 0 : -1);
				newPage.SetData(params);
				newPage.onPageResume();
				animatorHolder.doAnimation(oldPage, newPage, new AnimatorHolder.AnimatorListener() {
					@Override
					public void OnAnimationStart() {
					}

					@Override
					public void OnAnimationEnd() {
						if(oldPage != null)
						{
							oldPage.clearAnimation();
							oldPage.onPageAnimFinish();
							newPage.onPageAnimFinish();
							oldPage.onPagePause();
							oldPage.onClose();
							FileCacheMgr.ClearPageCache(oldPage);
							if(mCb != null) mCb.RemoveView(oldPage);
						}
						if(mCb != null) mCb.LockUI(false);

                        clearPendingJump();
						mIsRunning = false;
						GotoNext();
					}
				});
				return;
			}
			else if(mCurrentIndex >= layerNum)
			{
				// Base layer with layerNum of 0 or less: the same as an animated open in the
				// current layer.
				mIsRunning = false;
				SITE_Open(context, clear, siteClass, params, animatorHolder);
				return;
			}
		}
        clearPendingJump();
		mIsRunning = false;
		GotoNext();
	}
	/**
	 * Uses the same forward animations as SITE_Open: the old page leaves and the new one enters,
	 * and the fade case animates only the new page.
	 */
	@Override
	public void SITE_OpenAndClosePopup(Context context, boolean clear, int layerNum, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, int animType)
	{
		switch(animType)
		{
			// 左右推拉
			case ANIM_TRANSLATION_LEFT:
				SITE_OpenAndClosePopup(context, clear, layerNum, siteClass, params, new AnimatorHolder(){
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, MakeTAL(ANIM_O_R | ANIM_T_O), newView, MakeTAL(ANIM_O_R | ANIM_T_N), listener);
					}
				});
				break;
			// 上下推拉
			case ANIM_TRANSLATION_TOP:
				SITE_OpenAndClosePopup(context, clear, layerNum, siteClass, params, new AnimatorHolder(){
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, MakeTAT(ANIM_O_R | ANIM_T_O), newView, MakeTAT(ANIM_O_R | ANIM_T_N), listener);
					}
				});
				break;
			// 上下推拉
			case ANIM_TRANSLATION_BOTTOM:
				SITE_OpenAndClosePopup(context, clear, layerNum, siteClass, params, new AnimatorHolder(){
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, MakeTAB(ANIM_O_R | ANIM_T_O), newView, MakeTAB(ANIM_O_R | ANIM_T_N), listener);
					}
				});
				break;
			// 右左推拉
			case ANIM_TRANSLATION_RIGHT:
				SITE_OpenAndClosePopup(context, clear, layerNum, siteClass, params, new AnimatorHolder(){
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, MakeTAR(ANIM_O_R | ANIM_T_O), newView, MakeTAR(ANIM_O_R | ANIM_T_N), listener);
					}
				});
				break;
			// 透明度渐变
			case ANIM_O_B:
                SITE_OpenAndClosePopup(context, clear, layerNum, siteClass, params, new AnimatorHolder(){
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorListener listener) {
                        AddAnim(oldView, null, newView, MakeTAA(ANIM_O_R | ANIM_T_N), listener);
                    }
                });
				break;
			default:
				SITE_OpenAndClosePopup(context, clear, layerNum, siteClass, params, (AnimatorHolder)null);
				break;
		}
	}

	@Override
	public void SITE_OpenAndClosePopup(Context context, boolean clear, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, int animType)
	{
		// Shorthands: layerNum 1 closes the single top popup, and the clear-less forms pass false.
		SITE_OpenAndClosePopup(context, clear, 1, siteClass, params, animType);
	}
	@Override
	public void SITE_OpenAndClosePopup(Context context, boolean clear, Class<? extends BaseSite> siteClass, HashMap<String, Object> params)
	{
		SITE_OpenAndClosePopup(context, clear, 1, siteClass, params, (AnimatorHolder)null);
	}

	@Override
	public void SITE_OpenAndClosePopup(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, int animType)
	{
		SITE_OpenAndClosePopup(context, false, siteClass, params, animType);
	}

	@Override
	public void SITE_OpenAndClosePopup(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params)
	{
		SITE_OpenAndClosePopup(context, false, siteClass, params);
	}

	/** 获取指定站点的位置 */
	@Override
	public int[] GetSitePos(Class<? extends BaseSite> siteClass)
	{
		// Matches the exact class with equals, not subclasses, searching from the top layer and
		// newest site first. Returns {layer, index}, {-1, -1} when nothing matches, or null when
		// siteClass is null.
		int[] pos = null;
		if(siteClass != null)
		{
			pos = new int[]{-1, -1};
			ArrayList<BaseSite> list;
			for(int i = mCurrentIndex; i >= 0; i--)
			{
				list = mSiteList[i];
				if(list != null)
				{
					for(int i2 = list.size() - 1; i2 >= 0; i2--)
					{
						if(list.get(i2).getClass().equals(siteClass))
						{
							pos[0] = i;
							pos[1] = i2;
							return pos;
						}
					}
				}
			}
		}
		return pos;
	}
	/** 获取指定回退站点的位置：准则是若有指定站点，返回指定站点，无指定站点返回上层站点 */
	@Override
	public int[] GetBackSitePos(Class<? extends BaseSite> siteClass)
	{
		// A named site that is not found yields null. With no class, the previous site in the top
		// layer is chosen, or the last site of the layer below if the top layer holds one site. At
		// base depth with one site the result is null.
		int[] pos = GetSitePos(siteClass);
		if(pos != null)
		{
			if(pos[0] < 0 || pos[1] < 0) pos = null;
		}
		else
		{
			if(mCurrentIndex > -1)
			{
				ArrayList<BaseSite> list = mSiteList[mCurrentIndex];
				// Example: layer 1 holds [A, B] → {1, 0}. If layer 1 holds only [C] and layer 0
				// holds [A, B] → {0, 1}.
				if(list.size() > 1)
				{
					pos = new int[]{mCurrentIndex, list.size() - 2};
				}
				else if(mCurrentIndex > 0)
				{
					pos = new int[2];
					pos[0] = mCurrentIndex - 1;
					pos[1] = mSiteList[pos[0]].size() - 1;
				}
			}
		}
		return pos;
	}
	@Override
	public Class GetBackSiteExtendsClass(Class<? extends BaseSite> siteClass)
	{
		Class cl = null;
		if(siteClass != null)
		{
			BaseSite site;
			ArrayList<BaseSite> list;
			for(int i = mCurrentIndex; i >= 0; i--)
			{
				list = mSiteList[i];
				if(list != null)
				{
					for(int i2 = list.size() - 1; i2 >= 0; i2--)
					{
						site = list.get(i2);
						if(siteClass.isAssignableFrom(site.getClass()))
						{
							cl = site.getClass();
							return cl;
						}
					}
				}
			}
		}
		return cl;
	}
	protected void SITE_RAW_BackTo(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> outParams)
	{
		// Immediate back navigation. Destroys every layer above the target layer, then either
		// shows the target page again, if the target is that layer's newest site, or trims the
		// history after the target and rebuilds its page from the site. An unknown siteClass falls
		// back to the default previous site.
		mIsRunning = true;
		ArrayList<BaseSite> list = null;
		BaseSite site = null;
		IPage page;
		if(context != null)
		{
			int[] pos = GetBackSitePos(siteClass);
			// The second lookup gives the default previous site, so a missing class still goes
			// back one step. A null result here, at base depth with one site, does nothing.
			if(pos == null) pos = GetBackSitePos(null);
			if(pos != null)
			{
                setPendingJump("BackTo", siteClass);

				//销毁所有跳转页面
				int index = mCurrentIndex;
				list = mSiteList[mCurrentIndex];
				// Taken from the top layer before it is cleared and passed to the target page's
				// result callbacks.
				int id = list.get(list.size() - 1).m_id;
				// mCurrentIndex drops once per destroyed layer and ends equal to pos[0].
				for(int i = mCurrentIndex; i > pos[0]; i--)
				{
					page = mLayerList[i];
					if(page != null)
					{
						if(i == index)
						{
							page.onPageAnimFinish();
							page.onPagePause();
						}
						page.onClose();
						FileCacheMgr.ClearPageCache(page);
						if(mCb != null) mCb.RemoveView(page);
					}
					mLayerList[i] = null;
					mSiteList[i].clear();
					mCurrentIndex--;
				}

				list = mSiteList[mCurrentIndex];
				// Target is the newest site in its layer, so the page already exists. If no layer
				// was removed it is the current page itself and nothing changes.
				if(pos[1] == list.size() - 1)
				{
					if(index != mCurrentIndex)
					{
						site = mSiteList[mCurrentIndex].get(pos[1]);
						page = mLayerList[mCurrentIndex];
						if(mCb != null)
						{
							// Same hidden-versus-removed rule that SITE_RAW_ClosePopup2 applies
							// when showing a layer again.
							switch(site.GetPopupType())
							{
								case gone:
									page.bringToFront();
									mCb.VisibleView(page);
									break;
								default:
									mCb.AddView(page, -1);
									break;
							}
						}
						page.onBackResult(id, outParams);
						page.onPageResume();
						page.onPageResult(id, outParams);
						page.onPageAnimFinish();
					}
				}
				else
				{
					//销毁当前页面
					page = mLayerList[mCurrentIndex];
					// The target is older in the history, so the layer's current page is
					// discarded. It is paused only if it was the top page, since a covered page
					// was already paused when the popup opened.
					if(page != null)
					{
						if(index == mCurrentIndex)
						{
							page.onPageAnimFinish();
							page.onPagePause();
						}
						page.onClose();
						FileCacheMgr.ClearPageCache(page);
						if(mCb != null) mCb.RemoveView(page);
					}
					mLayerList[mCurrentIndex] = null;

					//处理
					while(list.size() - 1 > pos[1]) list.remove(list.size() - 1);
					// Sites after pos[1] are removed. The page is rebuilt from the target site and
					// gets the parameters it was first opened with.
					site = list.get(list.size() - 1);
					page = site.MakePage(context);
					mLayerList[mCurrentIndex] = page;
					{
						if(mCb != null) mCb.AddView(page, -1);
					}
					// onBackResult runs before SetData here, so the page receives the result
					// before its own input data.
					page.onBackResult(id, outParams);
					page.SetData(site.m_inParams);
					page.onPageResume();
					// onPageResult is sent only when layers were removed on the way back.
					if(index != mCurrentIndex) page.onPageResult(id, outParams);
					page.onPageAnimFinish();
				}
			}
		}
        clearPendingJump();
		mIsRunning = false;
		GotoNext();
	}
	/**
	 * Queues while a jump is running, otherwise goes back now.
	 */
	@Override
	public void SITE_BackTo(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, final AnimatorHolder holder)
	{
		if(mIsRunning)
		{
			mSiteData.add(new BackToData(context, siteClass, params, holder));
		}
		else
		{
			SITE_RAW_BackTo(context, siteClass, params, holder);
		}
	}

	protected void SITE_RAW_BackTo(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> outParams, final AnimatorHolder holder)
	{
		// Animated back. The top page is detached and animates out, intermediate layers are closed
		// at once, and the target page is either shown again or rebuilt. When the target is the
		// current page itself, nothing is animated and the old page is put back in its slot.
		mIsRunning = true;
		ArrayList<BaseSite> list = null;
		BaseSite site = null;
		final IPage oldPage;
		IPage newPage = null;
		if(context != null)
		{
			int[] pos = GetBackSitePos(siteClass);
			if(pos == null) pos = GetBackSitePos(null);
			if(pos != null)
			{
				// Checked after the position lookup, so a back with no possible target still just
				// releases the queue.
				if(holder == null)
				{
					mIsRunning = false;
					SITE_RAW_BackTo(context, siteClass, outParams);
					return;
				}
                setPendingJump("BackTo", siteClass);

                if (mCb != null) mCb.LockUI(true);

				//销毁当前页面
				final int index = mCurrentIndex;
				// The original top page is kept apart from the loop below, which skips index, and
				// it is closed only in the end listener.
				oldPage = mLayerList[mCurrentIndex];
				mLayerList[mCurrentIndex] = null;

				//销毁所有跳转的页面
				list = mSiteList[mCurrentIndex];
				int id = list.get(list.size() - 1).m_id;
				for(int i = mCurrentIndex; i > pos[0]; i--)
				{
					if(i != index)
					{
						IPage p = mLayerList[i];
						if(p != null)
						{
							p.onClose();
							FileCacheMgr.ClearPageCache(p);
							if(mCb != null) mCb.RemoveView(p);
						}
						mLayerList[i] = null;
					}
					mSiteList[i].clear();
					mCurrentIndex--;
				}

				//添加新页面
				list = mSiteList[mCurrentIndex];
				// The target is already the newest site of its layer. If layers were removed, that
				// layer's existing page becomes newPage and is shown again without being rebuilt.
				if(pos[1] == list.size() - 1)
				{
					if(index != mCurrentIndex)
					{
						site = mSiteList[mCurrentIndex].get(pos[1]);
						newPage = mLayerList[mCurrentIndex];
						if(mCb != null)
						{
							switch(site.GetPopupType())
							{
								case gone:
								    // Same placement rule as animated close: last puts the
								    // revealed page on top, while any other type lifts the leaving
								    // page above it.
								    if(holder.getAddType() == AnimatorHolder.AddType.last){
                                        newPage.bringToFront();
                                        mCb.VisibleView(newPage);
                                    }
                                    else {
                                        if(oldPage != null){
                                            oldPage.bringToFront();
                                        }
                                        mCb.VisibleView(newPage);
                                    }
									break;
								default:
									mCb.AddView(newPage, holder.getAddType() == AnimatorHolder.AddType.last ? -1 : 0);
									break;
							}
						}
						newPage.onBackResult(id, outParams);
						newPage.onPageResume();
						newPage.onPageResult(id, outParams);
					}
					else
					{
						// Target equals the current page, so the detached page is put back and
						// newPage stays null, which skips the animation below.
						mLayerList[mCurrentIndex] = oldPage;
					}
				}
				else
				{
					//销毁当前页面
					if(mCurrentIndex != index)
					{
						// Skipped when this layer is the original top, because that page is
						// oldPage and is still needed for the animation.
						IPage p = mLayerList[mCurrentIndex];
						if(p != null)
						{
							p.onClose();
							FileCacheMgr.ClearPageCache(p);
							if(mCb != null) mCb.RemoveView(p);
						}
					}
					mLayerList[mCurrentIndex] = null;

					//处理
					while(list.size() - 1 > pos[1]) list.remove(list.size() - 1);
					site = list.get(list.size() - 1);
					newPage = site.MakePage(context);
					mLayerList[mCurrentIndex] = newPage;
					{
						// The rebuilt page is appended for AddType.last and inserted underneath
						// otherwise.
						if(mCb != null) mCb.AddView(newPage, holder.getAddType() == AnimatorHolder.AddType.last ? -1 : 0);
					}
					newPage.onBackResult(id, outParams);
					newPage.SetData(site.m_inParams);
					newPage.onPageResume();
					if(index != mCurrentIndex) newPage.onPageResult(id, outParams);
				}

				// A null newPage means nothing changed, so the UI is unlocked right away and the
				// queue continues below.
				if(newPage != null)
				{
					final IPage finalNewPage = newPage;
					holder.doAnimation(oldPage, newPage, new AnimatorHolder.AnimatorListener() {
						@Override
						public void OnAnimationStart() {
						}

						@Override
						public void OnAnimationEnd() {
							if(oldPage != null)
							{
								oldPage.clearAnimation();
								oldPage.onPageAnimFinish();
								finalNewPage.onPageAnimFinish();
								oldPage.onPagePause();
								oldPage.onClose();
								FileCacheMgr.ClearPageCache(oldPage);
								if(mCb != null) mCb.RemoveView(oldPage);
							}
							if (mCb != null) mCb.LockUI(false);

                            clearPendingJump();
							mIsRunning = false;
							GotoNext();
						}
					});
					return;
				}
				if (mCb != null) mCb.LockUI(false);
			}
		}
        clearPendingJump();
		mIsRunning = false;
		GotoNext();
	}
	/**
	 * The animation is chosen from the stack as it is at call time, even if the request is then
	 * queued. Staying in the same layer rebuilds the target, so both pages move in the reverse
	 * direction. Crossing layers reveals an existing page, so only the old page animates.
	 */
	@Override
	public void SITE_BackTo(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, int animType)
	{
		int[] pos = GetBackSitePos(siteClass);
		if(pos == null) pos = GetBackSitePos(null);
		if(pos != null)
		{
			if(pos[0] == mCurrentIndex)
			{
				switch(animType)
				{
					// 左右推拉
					case ANIM_TRANSLATION_LEFT:
						SITE_BackTo(context, siteClass, params, new AnimatorHolder(){
							@Override
							public void doAnimation(View oldView, View newView, AnimatorListener listener) {
								// Example: MakeTAL(ANIM_O_B | ANIM_T_O) moves the old page 0 to 1,
								// off to the right, and MakeTAL(ANIM_O_B | ANIM_T_N) brings the
								// new page from -1 to 0, in from the left.
								AddAnim(oldView, MakeTAL(ANIM_O_B | ANIM_T_O), newView, MakeTAL(ANIM_O_B | ANIM_T_N), listener);
							}
						});
						break;
					// 上下推拉
					case ANIM_TRANSLATION_TOP:
						SITE_BackTo(context, siteClass, params, new AnimatorHolder(){
							@Override
							public void doAnimation(View oldView, View newView, AnimatorListener listener) {
								AddAnim(oldView, MakeTAT(ANIM_O_B | ANIM_T_O), newView, MakeTAT(ANIM_O_B | ANIM_T_N), listener);
							}
						});
						break;
					// 上下推拉
					case ANIM_TRANSLATION_BOTTOM:
						SITE_BackTo(context, siteClass, params, new AnimatorHolder(){
							@Override
							public void doAnimation(View oldView, View newView, AnimatorListener listener) {
								AddAnim(oldView, MakeTAB(ANIM_O_B | ANIM_T_O), newView, MakeTAB(ANIM_O_B | ANIM_T_N), listener);
							}
						});
						break;
					// 右左推拉
					case ANIM_TRANSLATION_RIGHT:
						SITE_BackTo(context, siteClass, params, new AnimatorHolder(){
							@Override
							public void doAnimation(View oldView, View newView, AnimatorListener listener) {
								AddAnim(oldView, MakeTAR(ANIM_O_B | ANIM_T_O), newView, MakeTAR(ANIM_O_B | ANIM_T_N), listener);
							}
						});
						break;
					// 透明度渐变
					case ANIM_O_B:
                        SITE_BackTo(context, siteClass, params, new AnimatorHolder(){
                            @Override
                            public void doAnimation(View oldView, View newView, AnimatorListener listener) {
                                // Only a fade-out is built, because MakeTAA returns null for an
                                // incoming page without ANIM_O_R.
                                AddAnim(oldView, MakeTAA(ANIM_O_B | ANIM_T_O), newView, null, listener);
                            }
                        });
						break;
					default:
						SITE_BackTo(context, siteClass, params, (AnimatorHolder)null);
						break;
				}
			}
			else
			{
				switch(animType)
				{
					// 左右推拉
					case ANIM_TRANSLATION_LEFT:
						SITE_BackTo(context, siteClass, params, new AnimatorHolder(){
							@Override
							public void doAnimation(View oldView, View newView, AnimatorListener listener) {
								// The covered page is already in place under the leaving one, so
								// only the leaving page moves.
								AddAnim(oldView, MakeTAL(ANIM_O_B | ANIM_T_O), newView, null, listener);
							}
						});
						break;
					// 上下推拉
					case ANIM_TRANSLATION_TOP:
						SITE_BackTo(context, siteClass, params, new AnimatorHolder(){
							@Override
							public void doAnimation(View oldView, View newView, AnimatorListener listener) {
								AddAnim(oldView, MakeTAT(ANIM_O_B | ANIM_T_O), newView, null, listener);
							}
						});
						break;
					// 上下推拉
					case ANIM_TRANSLATION_BOTTOM:
						SITE_BackTo(context, siteClass, params, new AnimatorHolder(){
							@Override
							public void doAnimation(View oldView, View newView, AnimatorListener listener) {
								AddAnim(oldView, MakeTAB(ANIM_O_B | ANIM_T_O), newView, null, listener);
							}
						});
						break;
					// 右左推拉
					case ANIM_TRANSLATION_RIGHT:
						SITE_BackTo(context, siteClass, params, new AnimatorHolder(){
							@Override
							public void doAnimation(View oldView, View newView, AnimatorListener listener) {
								AddAnim(oldView, MakeTAR(ANIM_O_B | ANIM_T_O), newView, null, listener);
							}
						});
						break;
					// 透明度渐变
					case ANIM_O_B:
                        SITE_BackTo(context, siteClass, params, new AnimatorHolder(){
                            @Override
                            public void doAnimation(View oldView, View newView, AnimatorListener listener) {
                                AddAnim(oldView, MakeTAA(ANIM_O_B | ANIM_T_O), newView, null, listener);
                            }
                        });
						break;
					default:
						SITE_BackTo(context, siteClass, params, (AnimatorHolder)null);
						break;
				}
			}
		}
	}
	@Override
	public void SITE_Back(Context context, HashMap<String, Object> outParams)
	{
		// A null class selects the default target from GetBackSitePos: the previous site, or the
		// layer below.
		SITE_BackTo(context, null, outParams, (AnimatorHolder)null);
	}
	@Override
	public void SITE_Back(Context context, HashMap<String, Object> outParams, int animType)
	{
		SITE_BackTo(context, null, outParams, animType);
	}

	/**
	 * Immediate back-then-open. Destroys the layers above the target and the target layer's page,
	 * trims that layer's history and appends the new site. There is no fallback here, so an
	 * unknown backClass does nothing.
	 */
	protected void SITE_RAW_BackAndOpen(Context context, Class<? extends BaseSite> backClass, boolean clear, Class<? extends BaseSite> openClass, HashMap<String, Object> params)
	{
		mIsRunning = true;
		ArrayList<BaseSite> list;
		BaseSite site;
		IPage page;
		if(context != null)
		{
			int[] pos = GetBackSitePos(backClass);
			if(pos != null)
			{
                setPendingJump("BackAndOpen", openClass);

				//销毁所有跳转页面
				for(int i = mCurrentIndex; i >= pos[0]; i--)
				{
					// The loop includes pos[0]: its page is replaced, but the i > pos[0] test
					// keeps its site list and stops mCurrentIndex at pos[0].
					page = mLayerList[i];
					if(page != null)
					{
						// mCurrentIndex与i同步递减
						if(i == mCurrentIndex)
						{
							page.onPageAnimFinish();
							page.onPagePause();
						}
						page.onClose();
						FileCacheMgr.ClearPageCache(page);
						if(mCb != null) mCb.RemoveView(page);
					}
					mLayerList[i] = null;
					if(i > pos[0])
					{
						mSiteList[i].clear();
						mCurrentIndex--;
					}
				}

				//添加新页面
				list = mSiteList[mCurrentIndex];
				// Example: the layer holds [A, B, C] and pos is {0, 1}. Without clear it becomes
				// [A, B, New]; with clear the target site is dropped too, giving [A, New].
				int n = clear ? pos[1] - 1 : pos[1];
				while(list.size() - 1 > n) list.remove(list.size() - 1);
				site = BaseSite.MakeSite(openClass);
				site.m_inParams = params;
				list.add(site);
				page = site.MakePage(context);
				mLayerList[mCurrentIndex] = page;
				if(mCb != null) mCb.AddView(page, -1);
				page.SetData(params);
				page.onPageResume();
				page.onPageAnimFinish();
			}
		}
        clearPendingJump();
		mIsRunning = false;
		GotoNext();
	}
	/**
	 * Queues while a jump is running, otherwise runs now.
	 */
	@Override
	public void SITE_BackAndOpen(Context context, Class<? extends BaseSite> backClass, boolean clear, Class<? extends BaseSite> openClass, final HashMap<String, Object> params, final AnimatorHolder holder)
	{
		if(mIsRunning)
		{
			mSiteData.add(new BackAndOpenData(context, backClass, clear, openClass, params, holder));
		}
		else
		{
			SITE_RAW_BackAndOpen(context, backClass, clear, openClass, params, holder);
		}
	}
	/**
	 * Animated back-then-open. The original top page animates out over the new page, which joins
	 * the trimmed history of the target layer. Any other pages down to and including the target
	 * layer's page are closed at once.
	 */
	protected void SITE_RAW_BackAndOpen(Context context, Class<? extends BaseSite> backClass, boolean clear, Class<? extends BaseSite> openClass, final HashMap<String, Object> params, final AnimatorHolder holder)
	{
		mIsRunning = true;
		ArrayList<BaseSite> list = null;
		BaseSite site = null;
		int[] pos;
		final IPage oldPage;
		IPage newPage = null;
		if(context != null)
		{
			pos = GetBackSitePos(backClass);
			if(pos != null)
			{
				if(holder == null)
				{
					mIsRunning = false;
					SITE_RAW_BackAndOpen(context, backClass, clear, openClass, params);
					return;
				}

                setPendingJump("BackAndOpen", openClass);

                if (mCb != null) mCb.LockUI(true);

				//销毁所有跳转页面
				int index = mCurrentIndex;
				oldPage = mLayerList[mCurrentIndex];
				mLayerList[mCurrentIndex] = null;
				// The original top slot was already emptied, so the i != index test leaves only
				// oldPage alive for the animation.
				for(int i = mCurrentIndex; i >= pos[0]; i--)
				{
					if(i != index)
					{
						IPage p = mLayerList[i];
						if(p != null)
						{
							p.onClose();
							FileCacheMgr.ClearPageCache(p);
							if(mCb != null) mCb.RemoveView(p);
						}
						mLayerList[i] = null;
					}
					if(i > pos[0])
					{
						mSiteList[i].clear();
						mCurrentIndex--;
					}
				}

				//添加新页面
				list = mSiteList[mCurrentIndex];
				// Same trimming rule as the immediate version: clear removes the target site as
				// well.
				int n = clear ? pos[1] - 1 : pos[1];
				while(list.size() - 1 > n) list.remove(list.size() - 1);
				site = BaseSite.MakeSite(openClass);
				site.m_inParams = params;
				list.add(site);
				newPage = site.MakePage(context);
				mLayerList[mCurrentIndex] = newPage;
				// AddType.pre puts the new page behind the leaving one; any other type appends it
				// on top.
				if(mCb != null) mCb.AddView(newPage, holder.getAddType() == AnimatorHolder.AddType.pre ? 0 : -1);
				newPage.SetData(params);
				newPage.onPageResume();

				final IPage finalNewPage = newPage;
				holder.doAnimation(oldPage, finalNewPage, new AnimatorHolder.AnimatorListener() {
					@Override
					public void OnAnimationStart() {
					}

					@Override
					public void OnAnimationEnd() {
						if(oldPage != null)
						{
							oldPage.clearAnimation();
							oldPage.onPageAnimFinish();
							finalNewPage.onPageAnimFinish();
							oldPage.onPagePause();
							oldPage.onClose();
							FileCacheMgr.ClearPageCache(oldPage);
							if(mCb != null) mCb.RemoveView(oldPage);
						}
						if (mCb != null) mCb.LockUI(false);

                        clearPendingJump();
						mIsRunning = false;
						GotoNext();
					}
				});
				return;
			}
		}
        clearPendingJump();
		mIsRunning = false;
		GotoNext();
	}
	/**
	 * Forward animations as in SITE_Open, with clear false through the holder overload below.
	 */
	@Override
	public void SITE_BackAndOpen(android.content.Context context, Class<? extends BaseSite> backClass, Class<? extends BaseSite> openClass, HashMap<String, Object> params, int animType)
	{
		switch(animType)
		{
			// 左右推拉
			case ANIM_TRANSLATION_LEFT:
				SITE_BackAndOpen(context, backClass, openClass, params, new AnimatorHolder(){
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, MakeTAL(ANIM_O_R | ANIM_T_O), newView, MakeTAL(ANIM_O_R | ANIM_T_N), listener);
					}
				});
				break;
			// 上下推拉
			case ANIM_TRANSLATION_TOP:
				SITE_BackAndOpen(context, backClass, openClass, params, new AnimatorHolder(){
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, MakeTAT(ANIM_O_R | ANIM_T_O), newView, MakeTAT(ANIM_O_R | ANIM_T_N), listener);
					}
				});
				break;
			// 上下推拉
			case ANIM_TRANSLATION_BOTTOM:
				SITE_BackAndOpen(context, backClass, openClass, params, new AnimatorHolder(){
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, MakeTAB(ANIM_O_R | ANIM_T_O), newView, MakeTAB(ANIM_O_R | ANIM_T_N), listener);
					}
				});
				break;
			// 右左推拉
			case ANIM_TRANSLATION_RIGHT:
				SITE_BackAndOpen(context, backClass, openClass, params, new AnimatorHolder(){
					@Override
					public void doAnimation(View oldView, View newView, AnimatorListener listener) {
						AddAnim(oldView, MakeTAR(ANIM_O_R | ANIM_T_O), newView, MakeTAR(ANIM_O_R | ANIM_T_N), listener);
					}
				});
				break;
			// 透明度渐变
			case ANIM_O_B:
                SITE_BackAndOpen(context, backClass, openClass, params, new AnimatorHolder(){
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorListener listener) {
                        AddAnim(oldView, null, newView, MakeTAA(ANIM_O_R | ANIM_T_N), listener);
                    }
                });
				break;
			default:
				SITE_BackAndOpen(context, backClass, openClass, params, (AnimatorHolder)null);
				break;
		}
	}
	/**
	 * Shorthand that keeps the target site in the history.
	 */
	@Override
	public void SITE_BackAndOpen(Context context, Class<? extends BaseSite> backClass, Class<? extends BaseSite> openClass, HashMap<String, Object> params, final AnimatorHolder holder)
	{
		SITE_BackAndOpen(context, backClass, false, openClass, params, holder);
	}

	/**
	 * Queues while a jump is running, otherwise edits the history now.
	 */
	@Override
	public void SITE_ClearBackLink(Context context, Class<? extends BaseSite> siteClass)
	{
		if(mIsRunning)
		{
			mSiteData.add(new ClearBackData(context, siteClass));
		}
		else
		{
			SITE_RAW_ClearBackLink(context, siteClass);
		}
	}
	/**
	 * Removes history without moving the visible page. Everything between the target position and
	 * the current page is dropped, and the current page and its site end up right after the
	 * target. No view is added or shown and no page lifecycle hook runs on the kept page, and
	 * context is not read.
	 */
	protected void SITE_RAW_ClearBackLink(Context context, Class<? extends BaseSite> siteClass)
	{
		mIsRunning = true;
		ArrayList<BaseSite> list = null;
		BaseSite site = null;
		int[] pos;
        setPendingJump("ClearBack", siteClass);

		// A null class means "drop everything below the current page": {-1, -1} makes the loop
		// clear every layer. A named class that is not found gives null and nothing changes.
		if(siteClass == null) pos = new int[]{-1, -1};
		else pos = GetBackSitePos(siteClass);
		if(pos != null)
		{
			//销毁所有跳转页面
			int index = mCurrentIndex;
			// The current page and its site are held aside while the layers are cleared, and are
			// put back afterwards.
			IPage newPage = mLayerList[mCurrentIndex];
			mLayerList[mCurrentIndex] = null;
			list = mSiteList[mCurrentIndex];
			site = list.get(list.size() - 1);
			// With pos[0] of -1 this clears layer 0 too and leaves mCurrentIndex at -1. Example:
			// layer 0 holds [A, B, C] and C is shown; afterwards the index is -1 and every list is
			// empty.
			for(int i = mCurrentIndex; i > pos[0]; i--)
			{
				if(i != index)
				{
					IPage p = mLayerList[i];
					if(p != null)
					{
						p.onClose();
						FileCacheMgr.ClearPageCache(p);
						if(mCb != null) mCb.RemoveView(p);
					}
					mLayerList[i] = null;
				}
				mSiteList[i].clear();
				mCurrentIndex--;
			}

			// 回退后所在层的站点列表
			if(mCurrentIndex >= 0) list = mSiteList[mCurrentIndex];
			// In that example the index goes back to 0 and layer 0 becomes [C] with the same page.
			// If no layer was removed, the target is the current site itself and only the slot is
			// restored.
			if(mCurrentIndex < 0 || (pos[1] == list.size() - 1))
			{
				if(index != mCurrentIndex)
				{
					// The kept page and site move into the layer just above the target, which was
					// emptied by the loop.
					mCurrentIndex++;
					mLayerList[mCurrentIndex] = newPage;
					mSiteList[mCurrentIndex].add(site);
				}
				else
				{
					mLayerList[mCurrentIndex] = newPage;
				}
			}
			else
			{
				//销毁当前页面
				if(mCurrentIndex != index)
				{
					// Skipped when this layer is the original top, because that page is the one
					// being kept.
					IPage p = mLayerList[mCurrentIndex];
					if(p != null)
					{
						p.onClose();
						FileCacheMgr.ClearPageCache(p);
						if(mCb != null) mCb.RemoveView(p);
					}
				}
				mLayerList[mCurrentIndex] = null;

				//处理
				while(list.size() - 1 > pos[1]) list.remove(list.size() - 1);
				// Example: layer 0 holds [A, B, C] and the target is A at {0, 0}. The list is
				// trimmed to [A] and C is appended, giving [A, C] with C's page still shown.
				mLayerList[mCurrentIndex] = newPage;
				list.add(site);
			}
		}
        clearPendingJump();
		mIsRunning = false;
		GotoNext();
	}

	/**
	 * Writes each site's GetID() in stack order. Sites are joined by "--", and '|' marks the start
	 * of every layer after the first. If the IDs were 1, 2 on layer 0 and 3 on layer 1, the text
	 * would be "1--2|--3".
	 */
	@Override
	public String GetLog(Context context)
	{
		StringBuilder str = new StringBuilder(128);
		if(mSiteList != null)
		{
			try
			{
				boolean first = true;
				int len = mSiteList.length;
				ArrayList<BaseSite> list;
				BaseSite site;
				int size;
				for(int i = 0; i < len; i++)
				{
					list = mSiteList[i];
					if(list != null)
					{
						size = list.size();
						if(size > 0)
						{
							// The '|' comes before the layer's first site, and the "--" below is
							// added after it because only the very first site overall skips the
							// separator.
							if(i != 0) str.append('|');
							for(int i2 = 0; i2 < size; i2++)
							{
								site = list.get(i2);
								if(site != null)
								{
									if(first)
									{
										first = false;
									}
									else
									{
										str.append("--");
									}
									str.append(site.GetID());
								}
							}
						}
					}
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
				// On any failure the partial text is dropped, so the result holds only the
				// pending-jump part, if any.
				str.delete(0, str.length());
			}
		}
        // While a jump is in progress, "(pageClass action siteClass)" is appended. A missing class
        // leaves its place empty between the spaces.
        if(pendingAction != null){
            str.append('(');
            if(pendingPageClass != null){
                str.append(pendingPageClass.getName());
            }
            str.append(' ');
            str.append(pendingAction);
            str.append(' ');
            if(pendingSiteClass != null){
                str.append(pendingSiteClass.getName());
            }
            str.append(')');
        }
		return str.toString();
	}

	/**
	 * Runs one queued request. Each SITE_RAW_ method calls GotoNext again when it finishes, either
	 * directly or from its animation-end listener, so the queue drains in order. It does nothing
	 * while a jump is running.
	 */
	protected void GotoNext()
	{
		if(!mIsRunning && mSiteData.size() > 0)
		{
			// Oldest request first. It is dispatched to the holder-taking SITE_RAW_ variants,
			// which pick the immediate path themselves when the holder is null.
			SiteJumpData data = mSiteData.remove(0);
			switch(data.mType)
			{
				case open:
				{
					OpenData data2 = (OpenData)data;
					SITE_RAW_Open(data2.mContext, data2.mNewLink, data2.mSiteClass, data2.mParams, data2.mHolder);
				}
				break;
				case popup:
				{
					PopupData data2 = (PopupData)data;
					SITE_RAW_Popup(data2.mContext, data2.mSiteClass, data2.mParams, data2.mHolder);
				}
				break;
				case closePopup:
				{
					ClosePopupData data2 = (ClosePopupData)data;
					SITE_RAW_ClosePopup2(data2.mContext, data2.mParams, data2.mLayerNum, data2.mHolder);
				}
				break;
				case openAndClosePopup:
				{
					OpenAndClosePopupData data2 = (OpenAndClosePopupData)data;
					SITE_RAW_OpenAndClosePopup(data2.mContext, data2.mNewLink, data2.mLayerNum, data2.mSiteClass, data2.mParams, data2.mHolder);
				}
				break;
				case backTo:
				{
					BackToData data2 = (BackToData)data;
					SITE_RAW_BackTo(data2.mContext, data2.mSiteClass, data2.mParams, data2.mHolder);
				}
				break;
				case backAndOpen:
				{
					BackAndOpenData data2 = (BackAndOpenData)data;
					SITE_RAW_BackAndOpen(data2.mContext, data2.mBackClass, data2.mClearBack, data2.mOpenClass, data2.mOpenParams, data2.mHolder);
				}
				break;
				case clearBack:
				{
					ClearBackData data2 = (ClearBackData)data;
					SITE_RAW_ClearBackLink(data2.mContext, data2.mSiteClass);
				}
				break;
				default:
					break;
			}
		}
	}

	//////////////////////////////////////////////////////页面映射////////////////////////////////////////////////////////
	public void onCreate(Context context, Bundle inst)
	{
        // Builds a page only for the top layer's newest site, using its saved m_inParams. This
        // lets the base layer's history, which onDestroy keeps, be shown again.
        setPendingJump("onCreate", null);

		ArrayList<BaseSite> list = null;
		BaseSite site = null;
		IPage page;
		// 添加页面
		list = mSiteList[mCurrentIndex];
		// An empty or missing list leaves the top slot as it was.
		if(list != null)
		{
			int n = list.size();
			if(n > 0)
			{
				site = list.get(n - 1);
				page = site.MakePage(context);
				mLayerList[mCurrentIndex] = page;
				if(mCb != null) mCb.AddView(page, -1);
				page.SetData(site.m_inParams);
				page.onPageResume();
				page.onPageAnimFinish();
			}
		}

		// onCreate is sent to every live page from the base layer up, including pages that already
		// existed.
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			page = mLayerList[i];
			if(page != null) page.onCreate(inst);
		}

        clearPendingJump();
	}

	/**
	 * The lifecycle forwarders below visit every live layer from the base upward and skip empty
	 * slots.
	 */
	public void onStart(Context context)
	{
		IPage page;
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			page = mLayerList[i];
			if(page != null) page.onStart();
		}
	}

	public void onRestart(Context context)
	{
		IPage page;
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			page = mLayerList[i];
			if(page != null) page.onRestart();
		}
	}

	public void onRestoreInstanceState(Bundle inst)
	{
		IPage page;
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			page = mLayerList[i];
			if(page != null) page.onRestoreInstanceState(inst);
		}
	}

	public void onResume(Context context)
	{
		IPage page;
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			page = mLayerList[i];
			if(page != null) page.onResume();
		}
	}

	public void onPause(Context context)
	{
		IPage page;
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			page = mLayerList[i];
			if(page != null) page.onPause();
		}
	}

	public void onSaveInstanceState(Bundle outState)
	{
		IPage page;
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			page = mLayerList[i];
			if(page != null) page.onSaveInstanceState(outState);
		}
	}

	public void onStop(Context context)
	{
		IPage page;
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			page = mLayerList[i];
			if(page != null) page.onStop();
		}
	}

	/**
	 * Pauses the top page, then closes and destroys every live page and removes all views. It
	 * keeps layer 0's site history, so a later onCreate can rebuild its last page.
	 */
	public void onDestroy(Context context)
	{
        setPendingJump("onDestroy", null);

		IPage page;
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			page = mLayerList[i];
			if(page != null)
			{
				if(i == mCurrentIndex) page.onPagePause();
				page.onClose();
				FileCacheMgr.ClearPageCache(page);
				page.onDestroy();
			}
		}

		if(mCb != null) mCb.RemoveAllView();
		mCurrentIndex = 0;
		ArrayList<BaseSite> list;
		// Layer 0 is skipped on purpose: only the upper layers' site lists are cleared.
		for(int i = 0; i < MAX_LAYER; i++)
		{
			mLayerList[i] = null;
			if(i != 0)
			{
				list = mSiteList[i];
				if(list != null) list.clear();
			}
		}

		// After this no view callbacks are made until SetCallback supplies a new host.
		mCb = null;

        clearPendingJump();
	}

	/**
	 * Same teardown as onDestroy but also clears layer 0's history, leaving nothing for onCreate
	 * to rebuild.
	 */
	public void Quit()
	{
        setPendingJump("Quit", null);

		IPage page = null;
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			page = mLayerList[i];
			if(page != null)
			{
				if(i == mCurrentIndex) page.onPagePause();
				page.onClose();
				FileCacheMgr.ClearPageCache(page);
				page.onDestroy();
			}
		}
		if(mCb != null) mCb.RemoveAllView();
		mCurrentIndex = 0;
		for(int i = 0; i < MAX_LAYER; i++)
		{
			mLayerList[i] = null;
			ArrayList<BaseSite> list = mSiteList[i];
			if(list != null) list.clear();
		}
		mCb = null;

        clearPendingJump();
	}

	// 添加keyevent影射
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		// Key events go only to the page in the top slot. If that slot is empty, as during an
		// animated jump, the event is reported as not handled.
		IPage page = mLayerList[mCurrentIndex];
		if(page != null) return page.onActivityKeyDown(keyCode, event);
		return false;
	}
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		IPage page = mLayerList[mCurrentIndex];
		if(page != null) return page.onActivityKeyUp(keyCode, event);
		return false;
	}

	// 添加result事件影射
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Offered to pages from the top layer down. The first page that returns true consumes the
		// result and the rest are not asked.
		IPage page;
		for(int i = mCurrentIndex; i > -1; i--)
		{
			page = mLayerList[i];
			if(page != null)
			{
				if(page.onActivityResult_2(requestCode, resultCode, data)) return true;
			}
		}
		return false;
	}

	/**
	 * Same top-down offer as onActivityResult, stopping at the first page that reports handling
	 * the permission result.
	 */
	public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		IPage page;
		for(int i = mCurrentIndex; i > -1; i--)
		{
			page = mLayerList[i];
			if(page != null)
			{
				if(page.onRequestPermissionsResult(requestCode, permissions, grantResults)) return true;
			}
		}
		return false;
	}
}
