/*
 * Static page navigator for one screen: pages sit in up to MAX_LAYER stacked layers, where
 * s_layerList holds the live IPage of each layer and s_siteList keeps that layer's history of
 * BaseSite entries, so earlier pages can be rebuilt on return. Open, popup, close-popup, back and
 * back-and-open requests each have a queueing entry point and a RAW worker; while sIsRunning is
 * set, new requests go into sSiteData and GotoNext replays them one at a time once the running
 * transition finishes. Animated workers keep the leaving page on screen, lock the UI through s_cb
 * and run an AnimatorHolder. They close the old page and release the queue only in the listener's
 * end callback. Activity lifecycle, key and result events are forwarded to the live pages.
 */
package cn.garmevio.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.garmevio.framework2.data.BackAndOpenData;
import cn.garmevio.framework2.data.BackToData;
import cn.garmevio.framework2.data.ClosePopupData;
import cn.garmevio.framework2.data.OpenAndClosePopupData;
import cn.garmevio.framework2.data.OpenData;
import cn.garmevio.framework2.data.PopupData;
import cn.garmevio.framework2.data.SiteJumpData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All navigation state lives in static fields, so there is one stack per process and every method
 * reads and writes it directly; no instance carries any state.
 */
@Deprecated
public class Framework
{
	/**
	 * Duration in milliseconds of every slide built by MakeTAL, MakeTAR, MakeTAB and MakeTAT.
	 */
	public static final long ANIM_TIME = 350;
	/**
	 * Duration in milliseconds of the fades built by MakeTAA, longer than the slides.
	 */
	public static final long ANIM_TIME2 = 600;
	/**
	 * Public animation choices for the int overloads. Each is a single bit, but the switches
	 * compare by equality, so a combined value such as ANIM_TRANSLATION_LEFT | ANIM_TRANSITION
	 * (0x09) matches no case and the request runs without animation, as ANIM_NONE does.
	 */
	public static final int ANIM_NONE = 0x00;
	public static final int ANIM_TRANSITION = 0x08;
	public static final int ANIM_TRANSLATION_LEFT = 0x01;
	public static final int ANIM_TRANSLATION_TOP = 0x04;
	public static final int ANIM_TRANSLATION_BOTTOM = 0x02;
	public static final int ANIM_TRANSLATION_RIGHT = 0x10;
	/**
	 * Flags for the animation helpers. Only the ANIM_T_O and ANIM_O_R bits are tested: with
	 * ANIM_T_O set the view moves from its resting place outward, with it clear the view moves
	 * inward to rest, and ANIM_O_R flips the direction. ANIM_T_N and ANIM_O_B only mark the call
	 * and leave those bits clear.
	 */
	protected static final int ANIM_T_O = 0x01;
	protected static final int ANIM_T_N = 0x02;
	protected static final int ANIM_O_R = 0x04;
	protected static final int ANIM_O_B = 0x08;
	/**
	 * True while a RAW worker or its animation is in progress, so entry points queue into
	 * sSiteData instead of starting a second transition. Every path of every RAW worker must end
	 * by clearing it and calling GotoNext, or queued requests stall.
	 */
	protected static boolean sIsRunning = false;

	/**
	 * FIFO of requests that arrived while sIsRunning was set; GotoNext removes entries from the
	 * front.
	 */
	public static ArrayList<SiteJumpData> sSiteData = new ArrayList<SiteJumpData>();
	/**
	 * Per-layer history of sites, where the last entry is the one shown. Lists are created on
	 * first use and later cleared rather than dropped. Entries stay after their page is closed, so
	 * back navigation can rebuild a page from the stored site and its m_inParams.
	 */
	public static ArrayList<BaseSite>[] s_siteList = new ArrayList[8];
	/**
	 * Live page of each layer, or null. A popup keeps the covered page here but takes its view off
	 * the callback, so every slot up to s_currentIndex can hold a page.
	 */
	public static IPage[] s_layerList = new IPage[8];
	/**
	 * Index of the top layer: 0 is the base layer and MAX_LAYER - 1 is the highest popup allowed.
	 */
	public static int s_currentIndex = 0;

	/**
	 * Must equal the length of s_siteList and s_layerList; the popup bound and the reset loops in
	 * onDestroy and Quit rely on it.
	 */
	public static final int MAX_LAYER = 8;

	/**
	 * View host set from outside. It may be null, so every use is guarded and the stack changes
	 * still happen without it.
	 */
	public static Callback s_cb;


	protected Framework()
	{

	}

	//////////////////////////////////////////////////////////////////////////

	public static IPage GetCurrentPage(Class<? extends IPage> cls)
	{
		IPage page = null;
		if(cls != null)
		{
			// Searches from the top layer down and returns the first page whose class is cls or a
			// subclass of it; the result is null if none matches.
			for(int i = s_currentIndex; i >= 0; --i)
			{
				page = s_layerList[i];
				if(page != null && cls.isAssignableFrom(page.getClass()))
				{
					return page;
				}
			}
			page = null;
		}
		else
		{
			// A null class falls back to the topmost live page.
			page = GetTopPage();
		}
		return page;
	}

	public static IPage GetTopPage()
	{
		// Walks down from s_currentIndex, so an empty top slot is skipped and the nearest live
		// page below is returned; the result is null when every slot is empty.
		for(int i = s_currentIndex; i >= 0; --i)
		{
			if(s_layerList[i] != null)
			{
				return s_layerList[i];
			}
		}
		return null;
	}

	//////////////////////////////////////////////////////////////////////////

	protected static TranslateAnimation MakeTAL(int type)
	{
		// Horizontal slide in multiples of the view's own width. By flags: ANIM_T_O with ANIM_O_R
		// goes 0 to -1 (out to the left), ANIM_T_O alone goes 0 to 1 (out to the right), ANIM_O_R
		// alone goes 1 to 0 (in from the right), and neither goes -1 to 0 (in from the left).
		// Opening with ANIM_TRANSLATION_LEFT therefore moves both pages leftward, and the close
		// flags reverse it.
		float fromX = 0f;
		float toX = 0f;
		if((type & ANIM_T_O) != 0)
		{
			if((type & ANIM_O_R) != 0)
			{
				fromX = 0;
				toX = -1f;
			}
			else
			{
				fromX = 0;
				toX = 1f;
			}
		}
		else
		{
			if((type & ANIM_O_R) != 0)
			{
				fromX = 1f;
				toX = 0;
			}
			else
			{
				fromX = -1f;
				toX = 0;
			}
		}
		// RELATIVE_TO_SELF makes the offsets fractions of the view's own size, so one animation
		// fits any page size; the Y pair stays 0.
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		ta.setDuration(ANIM_TIME);
		return ta;
	}

	protected static TranslateAnimation MakeTAR(int type)
	{
		// Mirror of MakeTAL: ANIM_T_O with ANIM_O_R goes 0 to 1, ANIM_T_O alone goes 0 to -1,
		// ANIM_O_R alone goes -1 to 0, and neither goes 1 to 0. The open pair therefore moves both
		// pages rightward.
		float fromX = 0f;
		float toX = 0f;
		if((type & ANIM_T_O) != 0)
		{
			if((type & ANIM_O_R) != 0)
			{
				fromX = 0;
				toX = 1f;
			}
			else
			{
				fromX = 0;
				toX = -1f;
			}
		}
		else
		{
			if((type & ANIM_O_R) != 0)
			{
				fromX = -1f;
				toX = 0;
			}
			else
			{
				fromX = 1f;
				toX = 0;
			}
		}
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		ta.setDuration(ANIM_TIME);
		return ta;
	}

	protected static TranslateAnimation MakeTAB(int type)
	{
		// Vertical slide in multiples of the view's height, with positive Y pointing down:
		// ANIM_T_O with ANIM_O_R goes 0 to 1, ANIM_T_O alone goes 0 to -1, ANIM_O_R alone goes -1
		// to 0, and neither goes 1 to 0. Opening therefore moves both pages downward, with the new
		// page entering from above.
		float fromY = 0f;
		float toY = 0f;
		if((type & ANIM_T_O) != 0)
		{
			if((type & ANIM_O_R) != 0)
			{
				fromY = 0;
				toY = 1f;
			}
			else
			{
				fromY = 0;
				toY = -1f;
			}
		}
		else
		{
			if((type & ANIM_O_R) != 0)
			{
				fromY = -1f;
				toY = 0;
			}
			else
			{
				fromY = 1f;
				toY = 0;
			}
		}
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		ta.setDuration(ANIM_TIME);
		return ta;
	}

	protected static TranslateAnimation MakeTAT(int type)
	{
		// Opposite vertical direction to MakeTAB: ANIM_T_O with ANIM_O_R goes 0 to -1, ANIM_T_O
		// alone goes 0 to 1, ANIM_O_R alone goes 1 to 0, and neither goes -1 to 0. Opening
		// therefore moves both pages upward.
		float fromY = 0f;
		float toY = 0f;
		if((type & ANIM_T_O) != 0)
		{
			if((type & ANIM_O_R) != 0)
			{
				fromY = 0;
				toY = -1f;
			}
			else
			{
				fromY = 0;
				toY = 1f;
			}
		}
		else
		{
			if((type & ANIM_O_R) != 0)
			{
				fromY = 1f;
				toY = 0;
			}
			else
			{
				fromY = -1f;
				toY = 0;
			}
		}
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		ta.setDuration(ANIM_TIME);
		return ta;
	}

	protected static AlphaAnimation MakeTAA(int type)
	{
		// Fades are one-sided. ANIM_T_N | ANIM_O_R (0x06) has only ANIM_O_R set and fades the new
		// page in from 0 to 1. ANIM_T_O | ANIM_O_B (0x09) has only ANIM_T_O set and fades the old
		// page out. The other two combinations return null, which AddAnim treats as no animation
		// for that view.
		if((type & ANIM_T_O) != 0)
		{
			if((type & ANIM_O_R) != 0)
			{
				return null;
			}
			else
			{
				AlphaAnimation aa = new AlphaAnimation(1, 0);
				aa.setDuration(ANIM_TIME2);
				return aa;
			}
		}
		else
		{
			if((type & ANIM_O_R) != 0)
			{
				AlphaAnimation aa = new AlphaAnimation(0, 1);
				aa.setDuration(ANIM_TIME2);
				return aa;
			}
			else
			{
				return null;
			}
		}
	}


	//////////////////////////////////////////////////////////////////////////

	protected static void AddAnim(final View view1, Animation anim1, final View view2, Animation anim2, final AnimatorHolder.AnimatorListener listener)
	{
		// Wraps the framework listener so that completion can be reported from a platform
		// Animation callback; the listener must not be null.
		Animation.AnimationListener animListener = new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				listener.OnAnimationStart();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				listener.OnAnimationEnd();
			}
		};
		// Only one animation carries the listener, and the second is preferred. The first is not
		// observed, so it must not outlast the second; the slide pairs built here share ANIM_TIME,
		// and the fade cases pass only one animation.
		if(anim2 != null && view2 != null)
		{
			anim2.setAnimationListener(animListener);
		}
		else if(anim1 != null && view1 != null)
		{
			anim1.setAnimationListener(animListener);
		}
		else
		{
			// With nothing to animate, the end callback fires at once inside this call. The
			// caller's cleanup and GotoNext therefore run before AddAnim returns.
			animListener.onAnimationEnd(null);
		}
		// A view with a null animation is left in place untouched.
		if(anim1 != null && view1 != null)
		{
			view1.startAnimation(anim1);
		}
		if(anim2 != null && view2 != null)
		{
			view2.startAnimation(anim2);
		}
	}

	//////////////////////////////////////////////////////////////////////////
//打开页面
	protected static void SITE_Open(final Context context, final boolean newLink, final Class<? extends BaseSite> site, final HashMap<String, Object> params, final AnimatorHolder holder)
	{
		// While a transition runs, the request is stored with its holder and replayed later by
		// GotoNext; otherwise it runs now.
		if(sIsRunning)
		{
			sSiteData.add(new OpenData(context, newLink, site, params, holder));
		}
		else
		{
			SITE_RAW_Open(context, newLink, site, params, holder);
		}
	}

	protected static void SITE_RAW_Open(final Context context, final boolean newLink, final Class<? extends BaseSite> site, final HashMap<String, Object> params, final AnimatorHolder holder)
	{
		// Set first, so that any navigation call made from the page callbacks below is queued
		// instead of nested.
		sIsRunning = true;
		if(context != null)
		{
			// Without a holder, the flag is cleared and the non-animated worker takes over. That
			// worker sets the flag again and calls GotoNext itself, so this method must return at
			// once.
			if(holder == null)
			{
				sIsRunning = false;
				SITE_RAW_Open(context, newLink, site, params);
				return;
			}
			if(s_cb != null)
			{
				s_cb.LockUI(true);//阻止用户操作
			}
			// The current page is taken out of its slot but stays on screen so it can animate out.
			// Nulling the slot keeps the newLink loop below from closing it early.
			final IPage oldPage = s_layerList[s_currentIndex];
			s_layerList[s_currentIndex] = null;
			// A new link discards every layer. Each remaining page is closed, its cache cleared
			// and its view removed, each history is emptied, and the stack restarts at layer 0.
			// The page != oldPage test also skips the old page if it sits in another slot.
			if(newLink)
			{
				int i;
				for(i = s_currentIndex; i >= 0; --i)
				{
					IPage page = s_layerList[i];
					if(page != null && page != oldPage)
					{
						page.onClose();
						FileCacheMgr.ClearPageCache(page);
						if(s_cb != null)
						{
							s_cb.RemoveView(page);
						}
					}
					s_layerList[i] = null;
					ArrayList<BaseSite> list = s_siteList[i];
					if(list != null)
					{
						list.clear();
					}
				}
				s_currentIndex = 0;
				FileCacheMgr.ClearLineCache();
			}
			// The new site is appended to the current layer's history. Without newLink the earlier
			// entries stay there and can be returned to later by a back call.
			if(s_siteList[s_currentIndex] == null)
			{
				s_siteList[s_currentIndex] = new ArrayList<BaseSite>();
			}
			BaseSite siteView = BaseSite.MakeSite(site);
			siteView.m_inParams = params;
			s_siteList[s_currentIndex].add(siteView);
			final IPage newPage = siteView.MakePage(context);
			s_layerList[s_currentIndex] = newPage;
			if(s_cb != null)
			{
				// Opened pages are added with index -1, while pages uncovered by a close or a back
				// are added with 0.
				s_cb.AddView(newPage, -1);
			}
			// SetData runs after the view is attached and before the animation starts.
			newPage.SetData(params);
			AnimatorHolder.AnimatorListener listener = new AnimatorHolder.AnimatorListener()
			{
				@Override
				public void OnAnimationStart()
				{

				}

				@Override
				public void OnAnimationEnd()
				{
					// Runs when the holder reports the end. Only now is the old page closed and
					// removed; then the UI is unlocked, the flag cleared and the next queued
					// request started.
					if(oldPage != null)
					{
						oldPage.clearAnimation();
						oldPage.onClose();
						FileCacheMgr.ClearPageCache(oldPage);
						if(s_cb != null)
						{
							s_cb.RemoveView(oldPage);
						}
					}
					if(s_cb != null)
					{
						s_cb.LockUI(false);//允许用户操作。
					}
					sIsRunning = false;
					GotoNext();
				}
			};
			// The holder chooses the animation for the old and new views. It must eventually call
			// OnAnimationEnd, or the UI stays locked and the queue stays blocked.
			holder.doAnimation(oldPage, newPage, listener);
		}
		else
		{
			// A null context skips the open but still clears the flag and drains the queue.
			sIsRunning = false;
			GotoNext();
		}
	}


	protected static void SITE_Open(final Context context, final boolean newLink, final Class<? extends BaseSite> site, final HashMap<String, Object> params, final int anim)
	{
		// Maps a public ANIM_* value to a holder. Slides move both pages in the same direction,
		// while ANIM_TRANSITION only fades the new page in over the old one. Any other value,
		// ANIM_NONE included, opens without animation.
		switch(anim)
		{
			case ANIM_TRANSLATION_LEFT:
			{
				SITE_Open(context, newLink, site, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, MakeTAL(ANIM_T_O | ANIM_O_R), view2, MakeTAL(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			case ANIM_TRANSLATION_TOP:
			{
				SITE_Open(context, newLink, site, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, MakeTAT(ANIM_T_O | ANIM_O_R), view2, MakeTAT(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			case ANIM_TRANSITION:
			{
				SITE_Open(context, newLink, site, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, null, view2, MakeTAA(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			case ANIM_TRANSLATION_RIGHT:
			{
				SITE_Open(context, newLink, site, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, MakeTAR(ANIM_T_O | ANIM_O_R), view2, MakeTAR(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			case ANIM_TRANSLATION_BOTTOM:
			{
				SITE_Open(context, newLink, site, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, MakeTAB(ANIM_T_O | ANIM_O_R), view2, MakeTAB(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			default:
			{
				SITE_Open(context, newLink, site, params, (AnimatorHolder)null);
			}
			break;
		}
	}

	protected static void SITE_RAW_Open(final Context context, final boolean newLink, final Class<? extends BaseSite> site, final HashMap<String, Object> params)
	{
		// Same bookkeeping as the animated version, done in one pass: pages are closed at once,
		// and views are cleared through RemoveAllView instead of one by one.
		sIsRunning = true;
		if(context != null)
		{
			// With newLink, every layer down to 0 is closed, its history emptied, and the stack
			// restarts at layer 0.
			if(newLink)
			{
				int i;
				for(i = s_currentIndex; i >= 0; --i)
				{
					IPage page = s_layerList[i];
					if(page != null)
					{
						page.onClose();
						FileCacheMgr.ClearPageCache(page);
					}
					s_layerList[i] = null;
					ArrayList<BaseSite> list = s_siteList[i];
					if(list != null)
					{
						list.clear();
					}
				}
				if(s_cb != null)
				{
					s_cb.RemoveAllView();
				}
				s_currentIndex = 0;
				FileCacheMgr.ClearLineCache();
			}
			else
			{
				// Otherwise only the current page is closed, and its site stays in the history.
				// RemoveAllView also detaches any other views, leaving only the new page shown.
				IPage page = s_layerList[s_currentIndex];
				if(page != null)
				{
					page.onClose();
					FileCacheMgr.ClearPageCache(page);
				}
				s_layerList[s_currentIndex] = null;
				if(s_cb != null)
				{
					s_cb.RemoveAllView();
				}
			}
			if(s_siteList[s_currentIndex] == null)
			{
				s_siteList[s_currentIndex] = new ArrayList<BaseSite>();
			}
			BaseSite siteView = BaseSite.MakeSite(site);
			siteView.m_inParams = params;
			s_siteList[s_currentIndex].add(siteView);
			IPage page = siteView.MakePage(context);
			s_layerList[s_currentIndex] = page;
			if(s_cb != null)
			{
				s_cb.AddView(page, -1);
			}
			page.SetData(params);
		}
		// Reached on every path, including a null context, so the queue always moves on.
		sIsRunning = false;
		GotoNext();
	}

	/**
	 * Opens in the current layer, without newLink and without animation.
	 */
	protected static void SITE_Open(final Context context, final Class<? extends BaseSite> site, final HashMap<String, Object> params)
	{
		SITE_Open(context, false, site, params, (AnimatorHolder)null);
	}

	//////////////////////////////////////////////////////////////////////////
//弹出框
	protected static void SITE_Popup(final Context context, final Class<? extends BaseSite> site, final HashMap<String, Object> params, final AnimatorHolder holder)
	{
		// Queued in the same way as SITE_Open when a transition is running.
		if(sIsRunning)
		{
			sSiteData.add(new PopupData(context, site, params, holder));
		}
		else
		{
			SITE_RAW_Popup(context, site, params, holder);
		}

	}

	protected static void SITE_RAW_Popup(final Context context, final Class<? extends BaseSite> site, final HashMap<String, Object> params, final AnimatorHolder holder)
	{
		sIsRunning = true;
		// A popup needs a free layer above the current one. At s_currentIndex 7 (MAX_LAYER - 1)
		// the request is dropped and only the queue advances.
		if(context != null && s_currentIndex < MAX_LAYER - 1)
		{
			if(s_cb != null)
			{
				s_cb.LockUI(true);//阻止用户操作
			}
			final IPage oldPage = s_layerList[s_currentIndex];
			s_currentIndex++;
			// The new layer's slot may still hold a page from earlier use; it is closed before the
			// slot is reused.
			IPage page = s_layerList[s_currentIndex];
			if(page != null)
			{
				page.onClose();
				FileCacheMgr.ClearPageCache(page);
			}
			s_layerList[s_currentIndex] = null;
			// The new layer's history normally starts empty, since the closing code clears it; the
			// list is only created on first use.
			if(s_siteList[s_currentIndex] == null)
			{
				s_siteList[s_currentIndex] = new ArrayList<BaseSite>();
			}
			BaseSite siteView = BaseSite.MakeSite(site);
			siteView.m_inParams = params;
			s_siteList[s_currentIndex].add(siteView);
			final IPage newPage = siteView.MakePage(context);
			s_layerList[s_currentIndex] = newPage;
			if(s_cb != null)
			{
				s_cb.AddView(newPage, -1);
			}
			newPage.SetData(params);
			AnimatorHolder.AnimatorListener listener = new AnimatorHolder.AnimatorListener()
			{
				@Override
				public void OnAnimationStart()
				{

				}

				@Override
				public void OnAnimationEnd()
				{
					// Unlike an open, the popup leaves the covered page open. Its view is removed,
					// but it stays in s_layerList, so closing the popup can show it again with its
					// state.
					if(oldPage != null)
					{
						oldPage.clearAnimation();
						if(s_cb != null)
						{
							s_cb.RemoveView(oldPage);
						}
					}
					if(s_cb != null)
					{
						s_cb.LockUI(false);//允许用户操作。
					}
					sIsRunning = false;
					GotoNext();
				}
			};
			// Without a holder the end callback runs directly, so the same cleanup path is used
			// with or without animation.
			if(holder != null)
			{
				holder.doAnimation(oldPage, newPage, listener);
			}
			else
			{
				listener.OnAnimationEnd();
			}
		}
		else
		{
			sIsRunning = false;
			GotoNext();
		}
	}

	protected static void SITE_Popup(final Context context, final Class<? extends BaseSite> site, final HashMap<String, Object> params, final int anim)
	{
		// Popups animate only the new page. The covered page gets a null animation and stays still
		// underneath until it is removed at the end.
		switch(anim)
		{
			case ANIM_TRANSLATION_LEFT:
			{
				SITE_Popup(context, site, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, null, view2, MakeTAL(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			case ANIM_TRANSLATION_TOP:
			{
				SITE_Popup(context, site, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, null, view2, MakeTAT(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			case ANIM_TRANSITION:
			{
				SITE_Popup(context, site, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, null, view2, MakeTAA(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			case ANIM_TRANSLATION_RIGHT:
			{
				SITE_Popup(context, site, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, null, view2, MakeTAR(ANIM_T_N | ANIM_O_R), listener);
					}
				});

			}
			break;
			case ANIM_TRANSLATION_BOTTOM:
			{
				SITE_Popup(context, site, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, null, view2, MakeTAB(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			default:
			{
				SITE_Popup(context, site, params, (AnimatorHolder)null);
			}
			break;
		}
	}

	protected static void SITE_ClosePopup(final Context context, final HashMap<String, Object> params, final int layerNum)
	{
		// Delegates to the int overload with a layer count of 1, passing its own int argument in
		// the animation position.
		SITE_ClosePopup2(context, params, 1, layerNum);
	}

	protected static void SITE_ClosePopup2(final Context context, final HashMap<String, Object> params, final int layerNum, final AnimatorHolder holder)
	{
		if(sIsRunning)
		{
			sSiteData.add(new ClosePopupData(context, params, layerNum, holder));
		}
		else
		{
			SITE_RAW_ClosePopup2(context, params, layerNum, holder);
		}
	}

	protected static void SITE_RAW_ClosePopup2(final Context context, final HashMap<String, Object> params, final int layerNum, final AnimatorHolder holder)
	{
		sIsRunning = true;
		// Runs only when a popup exists (s_currentIndex > 0) and there are enough layers to close.
		// A layerNum larger than s_currentIndex does nothing but drain the queue.
		if(context != null && s_currentIndex > 0 && s_currentIndex >= layerNum)
		{
			// A layerNum of 0 or less closes every popup down to layer 0. Example: s_currentIndex
			// 3 and layerNum 2 give num 2 and bound 1, closing layers 3 and 2; layerNum 0 gives
			// num 3 and bound 0.
			int num = layerNum <= 0 ? s_currentIndex : layerNum;
			if(holder == null)
			{
				sIsRunning = false;
				SITE_RAW_ClosePopup2(context, params, num);
				return;
			}
			if(s_cb != null)
			{
				s_cb.LockUI(true);//阻止用户操作
			}
			final IPage oldPage = s_layerList[s_currentIndex];
			s_layerList[s_currentIndex] = null;
			ArrayList<BaseSite> list = s_siteList[s_currentIndex];
			// The top site's m_id is read before its history is cleared and is later passed to
			// onPageResult of the uncovered page. The top history is expected to be non-empty
			// here.
			int rid = list.get(list.size() - 1).m_id;
			list.clear();
			int bound = s_currentIndex - num;
			// Layers strictly between the top and bound are closed now. The top page is closed by
			// the listener after its exit animation.
			for(int i = s_currentIndex - 1; i > bound; --i)
			{
				IPage page = s_layerList[i];
				if(page != null)
				{
					page.onClose();
					FileCacheMgr.ClearPageCache(page);
					if(s_cb != null)
					{
						s_cb.RemoveView(page);
					}
				}
				s_layerList[i] = null;
				ArrayList<BaseSite> list2 = s_siteList[i];
				if(list2 != null)
				{
					list2.clear();
				}
			}
			s_currentIndex = bound;
			final IPage newPage = s_layerList[s_currentIndex];
			if(newPage != null)
			{
				if(s_cb != null)
				{
					// The uncovered page was kept alive under the popup, so only its view is
					// re-added. It receives the result before the animation starts.
					s_cb.AddView(newPage, 0);
				}
				newPage.onPageResult(rid, params);
			}
			AnimatorHolder.AnimatorListener listener = new AnimatorHolder.AnimatorListener()
			{
				@Override
				public void OnAnimationStart()
				{

				}

				@Override
				public void OnAnimationEnd()
				{
					if(oldPage != null)
					{
						oldPage.clearAnimation();
						oldPage.onClose();
						FileCacheMgr.ClearPageCache(oldPage);
						if(s_cb != null)
						{
							s_cb.RemoveView(oldPage);
						}
					}
					if(s_cb != null)
					{
						s_cb.LockUI(false);//允许用户操作。
					}
					sIsRunning = false;
					GotoNext();
				}
			};
			holder.doAnimation(oldPage, newPage, listener);
		}
		else
		{
			sIsRunning = false;
			GotoNext();
		}
	}

	protected static void SITE_ClosePopup2(final Context context, final HashMap<String, Object> params, final int layerNum, final int anim)
	{
		// Close animations run only on the leaving page, using flags that move it back out the way
		// a popup of the same kind came in. The uncovered page gets null and appears in place.
		switch(anim)
		{
			case ANIM_TRANSLATION_LEFT:
			{
				SITE_ClosePopup2(context, params, layerNum, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, MakeTAL(ANIM_T_O | ANIM_O_B), view2, null, listener);
					}
				});
			}
			break;
			case ANIM_TRANSLATION_TOP:
			{
				SITE_ClosePopup2(context, params, layerNum, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, MakeTAT(ANIM_T_O | ANIM_O_B), view2, null, listener);
					}
				});
			}
			break;
			case ANIM_TRANSITION:
			{
				SITE_ClosePopup2(context, params, layerNum, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, MakeTAA(ANIM_T_O | ANIM_O_B), view2, null, listener);
					}
				});
			}
			break;
			case ANIM_TRANSLATION_RIGHT:
			{
				SITE_ClosePopup2(context, params, layerNum, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, MakeTAR(ANIM_T_O | ANIM_O_B), view2, null, listener);
					}
				});

			}
			break;
			case ANIM_TRANSLATION_BOTTOM:
			{
				SITE_ClosePopup2(context, params, layerNum, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, MakeTAB(ANIM_T_O | ANIM_O_B), view2, null, listener);
					}
				});
			}
			break;
			default:
			{
				SITE_ClosePopup2(context, params, layerNum, (AnimatorHolder)null);
			}
			break;
		}
	}

	protected static void SITE_ClosePopup(final Context context, final HashMap<String, Object> params)
	{
		// Closes one layer without animation.
		SITE_ClosePopup2(context, params, 1, (AnimatorHolder)null);
	}

	protected static void SITE_RAW_ClosePopup2(final Context context, final HashMap<String, Object> params, final int layerNum)
	{
		sIsRunning = true;
		// Same guard as the animated version.
		if(context != null && s_currentIndex > 0 && s_currentIndex >= layerNum)
		{
			int num = layerNum <= 0 ? s_currentIndex : layerNum;

			ArrayList<BaseSite> list = s_siteList[s_currentIndex];
			int rid = list.get(list.size() - 1).m_id;

			int bound = s_currentIndex - num;
			// This loop also covers the top layer, since no page waits for an animation. With
			// s_currentIndex 2 and num 1, it closes only layer 2 and bound becomes 1.
			for(int i = s_currentIndex; i > bound; --i)
			{
				IPage page = s_layerList[i];
				if(page != null)
				{
					page.onClose();
					FileCacheMgr.ClearPageCache(page);
				}
				s_layerList[i] = null;
				ArrayList<BaseSite> list2 = s_siteList[i];
				if(list2 != null)
				{
					list2.clear();
				}
			}
			// All views are removed at once, and the uncovered page is then re-added alone.
			if(s_cb != null)
			{
				s_cb.RemoveAllView();
			}
			s_currentIndex = bound;
			IPage page = s_layerList[s_currentIndex];
			if(page != null)
			{
				if(s_cb != null)
				{
					s_cb.AddView(page, 0);
				}
				page.onPageResult(rid, params);
			}
		}
		sIsRunning = false;
		GotoNext();
	}

	//////////////////////////////////////////////////////////////////////////

	protected static void SITE_OpenAndClosePopup(final Context context, final boolean newLink, final int layerNum, final Class<? extends BaseSite> site, final HashMap<String, Object> params, final AnimatorHolder holder)
	{
		// Queued in the same way as SITE_Open when a transition is running.
		if(sIsRunning)
		{
			sSiteData.add(new OpenAndClosePopupData(context, newLink, layerNum, site, params, holder));
		}
		else
		{
			SITE_RAW_OpenAndClosePopup(context, newLink, layerNum, site, params, holder);
		}
	}

	protected static void SITE_RAW_OpenAndClosePopup(final Context context, final boolean newLink, final int layerNum, final Class<? extends BaseSite> site, final HashMap<String, Object> params, final AnimatorHolder holder)
	{
		sIsRunning = true;
		if(context != null)
		{
			// Closes num popups and replaces the page of the layer that becomes current with the
			// new site. At s_currentIndex 0 with layerNum 1, neither branch matches and nothing
			// opens. At s_currentIndex 0 with layerNum 0 or less, it becomes a plain open in layer
			// 0.
			if(s_currentIndex > 0 && s_currentIndex >= layerNum)
			{
				if(newLink)
				{
					// A new link discards all layers anyway, so the request goes to SITE_RAW_Open,
					// which clears the flag and drains the queue itself.
					sIsRunning = false;
					SITE_RAW_Open(context, newLink, site, params, holder);
				}
				else
				{
					int num = layerNum <= 0 ? s_currentIndex : layerNum;
					if(holder == null)
					{
						sIsRunning = false;
						SITE_RAW_OpenAndClosePopup(context, newLink, num, site, params);
						return;
					}
					if(s_cb != null)
					{
						s_cb.LockUI(true);//阻止用户操作
					}
					final IPage oldPage = s_layerList[s_currentIndex];
					s_layerList[s_currentIndex] = null;
					int bound = s_currentIndex - num;
					// The loop includes bound: that layer's page is closed too, but only histories
					// above bound are cleared, so the new site is appended after bound's entries.
					// Example: s_currentIndex 2 and num 1: layer 2 (the old page) animates out,
					// layer 1's page is closed, and the new site joins layer 1's history.
					for(int i = s_currentIndex; i >= bound; --i)
					{
						IPage page = s_layerList[i];
						if(page != null && page != oldPage)
						{
							page.onClose();
							FileCacheMgr.ClearPageCache(page);
							if(s_cb != null)
							{
								s_cb.RemoveView(page);
							}
						}
						s_layerList[i] = null;
						if(i > bound)
						{
							ArrayList<BaseSite> list2 = s_siteList[i];
							if(list2 != null)
							{
								list2.clear();
							}
						}
					}
					s_currentIndex = bound;
					if(s_siteList[s_currentIndex] == null)
					{
						s_siteList[s_currentIndex] = new ArrayList<BaseSite>();
					}
					BaseSite siteView = BaseSite.MakeSite(site);
					siteView.m_inParams = params;
					s_siteList[s_currentIndex].add(siteView);
					final IPage newPage = siteView.MakePage(context);
					s_layerList[s_currentIndex] = newPage;
					if(s_cb != null)
					{
						s_cb.AddView(newPage, -1);
					}
					newPage.SetData(params);
					AnimatorHolder.AnimatorListener listener = new AnimatorHolder.AnimatorListener()
					{
						@Override
						public void OnAnimationStart()
						{

						}

						@Override
						public void OnAnimationEnd()
						{
							if(oldPage != null)
							{
								oldPage.clearAnimation();
								oldPage.onClose();
								FileCacheMgr.ClearPageCache(oldPage);
								if(s_cb != null)
								{
									s_cb.RemoveView(oldPage);
								}
							}
							if(s_cb != null)
							{
								s_cb.LockUI(false);//允许用户操作。
							}
							sIsRunning = false;
							GotoNext();
						}
					};
					holder.doAnimation(oldPage, newPage, listener);
				}
				// Both inner branches finish the queue work themselves, so the shared release
				// below must be skipped.
				return;
			}
			else if(s_currentIndex >= layerNum)
			{
				sIsRunning = false;
				SITE_RAW_Open(context, newLink, site, params, holder);
				return;
			}
		}
		sIsRunning = false;
		GotoNext();
	}

	protected static void SITE_OpenAndClosePopup(final Context context, final boolean newLink, final int layerNum, final Class<? extends BaseSite> site, final HashMap<String, Object> params, final int anim)
	{
		// Uses the same holders as SITE_Open: both pages slide, or the new page fades in.
		switch(anim)
		{
			case ANIM_TRANSLATION_LEFT:
			{
				SITE_OpenAndClosePopup(context, newLink, layerNum, site, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, MakeTAL(ANIM_T_O | ANIM_O_R), view2, MakeTAL(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			case ANIM_TRANSLATION_TOP:
			{
				SITE_OpenAndClosePopup(context, newLink, layerNum, site, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, MakeTAT(ANIM_T_O | ANIM_O_R), view2, MakeTAT(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			case ANIM_TRANSITION:
			{
				SITE_OpenAndClosePopup(context, newLink, layerNum, site, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, null, view2, MakeTAA(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			case ANIM_TRANSLATION_RIGHT:
			{
				SITE_OpenAndClosePopup(context, newLink, layerNum, site, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, MakeTAR(ANIM_T_O | ANIM_O_R), view2, MakeTAR(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			case ANIM_TRANSLATION_BOTTOM:
			{
				SITE_OpenAndClosePopup(context, newLink, layerNum, site, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, MakeTAB(ANIM_T_O | ANIM_O_R), view2, MakeTAB(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			default:
			{
				SITE_OpenAndClosePopup(context, newLink, layerNum, site, params, (AnimatorHolder)null);
			}
			break;
		}
	}

	protected static void SITE_OpenAndClosePopup(final Context context, final boolean newLink, final Class<? extends BaseSite> site, final HashMap<String, Object> params, final int anim)
	{
		// Closes one popup level.
		SITE_OpenAndClosePopup(context, newLink, 1, site, params, anim);
	}

	protected static void SITE_RAW_OpenAndClosePopup(final Context context, final boolean newLink, final int layerNum, final Class<? extends BaseSite> site, final HashMap<String, Object> params)
	{
		sIsRunning = true;
		if(context != null)
		{
			if(s_currentIndex > 0 && s_currentIndex >= layerNum)
			{
				if(newLink)
				{
					sIsRunning = false;
					SITE_RAW_Open(context, newLink, site, params);
					return;
				}
				else
				{
					int num = layerNum <= 0 ? s_currentIndex : layerNum;
					int bound = s_currentIndex - num;
					// Closes every page from the top down to bound inclusive at once, keeping
					// bound's history for the appended site.
					for(int i = s_currentIndex; i >= bound; --i)
					{
						IPage page = s_layerList[i];
						if(page != null)
						{
							page.onClose();
							FileCacheMgr.ClearPageCache(page);
						}
						s_layerList[i] = null;
						if(i > bound)
						{
							ArrayList<BaseSite> list2 = s_siteList[i];
							if(list2 != null)
							{
								list2.clear();
							}
						}
					}
					if(s_cb != null)
					{
						s_cb.RemoveAllView();
					}
					s_currentIndex = bound;
					if(s_siteList[s_currentIndex] == null)
					{
						s_siteList[s_currentIndex] = new ArrayList<BaseSite>();
					}
					BaseSite siteView = BaseSite.MakeSite(site);
					siteView.m_inParams = params;
					s_siteList[s_currentIndex].add(siteView);
					IPage page = siteView.MakePage(context);
					s_layerList[s_currentIndex] = page;
					if(s_cb != null)
					{
						s_cb.AddView(page, -1);
					}
					page.SetData(params);
				}
			}
			else if(s_currentIndex >= layerNum)
			{
				sIsRunning = false;
				SITE_RAW_Open(context, newLink, site, params);
				return;
			}
		}
		sIsRunning = false;
		GotoNext();
	}

	protected static void SITE_OpenAndClosePopup(final Context context, final boolean newLink, final Class<? extends BaseSite> site, final HashMap<String, Object> params)
	{
		// Closes one popup level without animation.
		SITE_OpenAndClosePopup(context, newLink, 1, site, params, (AnimatorHolder)null);
	}

	protected static void SITE_OpenAndClosePopup(final Context context, final Class<? extends BaseSite> site, final HashMap<String, Object> params)
	{
		// Closes one popup level without newLink and without animation.
		SITE_OpenAndClosePopup(context, false, 1, site, params, (AnimatorHolder)null);
	}

	//////////////////////////////////////////////////////////////////////////

	protected static void SITE_Back(final Context context, final HashMap<String, Object> params, final int anim)
	{
		// A null target makes GetBackSitePos return the previous site.
		SITE_BackTo(context, null, params, anim);
	}

	protected static void SITE_Back(final Context context, final HashMap<String, Object> params)
	{
		SITE_BackTo(context, null, params, (AnimatorHolder)null);
	}

	//////////////////////////////////////////////////////////////////////////

	public static int[] GetSitePos(final Class<? extends BaseSite> clsSite)
	{
		// Returns null for a null class and {-1, -1} when nothing matches. Otherwise it returns
		// {layer, index} of the match closest to the top, searching layers downward and each
		// history from newest to oldest. The class must match exactly; subclasses do not count,
		// unlike in GetCurrentPage.
		int[] ret = null;
		if(clsSite != null)
		{
			ret = new int[] { -1, -1 };
			for(int i = s_currentIndex; i >= 0; --i)
			{
				ArrayList<BaseSite> list = s_siteList[i];
				if(list != null)
				{
					for(int j = list.size() - 1; j >= 0; --j)
					{
						BaseSite site = list.get(j);
						if(site.getClass().equals(clsSite))
						{
							ret[0] = i;
							ret[1] = j;
							return ret;
						}
					}
				}
			}
		}
		return ret;
	}

	public static int[] GetBackSitePos(final Class<? extends BaseSite> clsSite)
	{
		int[] ret = null;
		ret = GetSitePos(clsSite);
		if(ret != null)
		{
			// A found site is rejected if it is the site shown now, since there is nothing to go
			// back to. A class that is not found also yields null, with no fallback.
			if(ret[0] < 0 || ret[1] < 0 || (ret[0] == s_currentIndex && ret[1] == s_siteList[s_currentIndex].size() - 1))
			{
				ret = null;
			}
		}
		else if(s_currentIndex > -1)
		{
			// With no class, the target is the previous entry of the top layer, or else the newest
			// entry of the layer below. Example: layer 0 [A, B] at s_currentIndex 0 gives {0, 0};
			// layer 0 [A] with layer 1 [P] also gives {0, 0}; a single site at layer 0 gives null.
			ArrayList<BaseSite> list = s_siteList[s_currentIndex];
			if(list.size() > 1)
			{
				ret = new int[] { s_currentIndex, list.size() - 2 };
			}
			else if(s_currentIndex > 0)
			{
				ret = new int[2];
				ret[0] = s_currentIndex - 1;
				ret[1] = s_siteList[ret[0]].size() - 1;
			}
		}
		return ret;
	}

	protected static void SITE_RAW_BackTo(final Context context, final Class<? extends BaseSite> site, final HashMap<String, Object> params)
	{
		sIsRunning = true;
		if(context != null)
		{
			// Does nothing when GetBackSitePos finds no target, but still drains the queue.
			final int[] pos = GetBackSitePos(site);
			if(pos != null)
			{
				int oldIndex = s_currentIndex;
				if(s_cb != null)
				{
					s_cb.RemoveAllView();
				}
				ArrayList<BaseSite> list = s_siteList[s_currentIndex];
				// m_id of the leaving site, read before the histories are cleared.
				int rid = list.get(list.size() - 1).m_id;
				// Every layer above the target layer is closed and its history emptied. Each of
				// those slots is expected to hold a live page.
				for(int i = s_currentIndex; i > pos[0]; --i)
				{
					IPage page = s_layerList[i];
					page.onClose();
					FileCacheMgr.ClearPageCache(page);
					s_layerList[i] = null;
					s_siteList[i].clear();
					s_currentIndex--;
				}
				ArrayList<BaseSite> list1 = s_siteList[s_currentIndex];
				// If the target is the newest entry of its layer, its page is still alive (kept
				// under a popup) and is simply shown again with the result.
				if(pos[1] == list1.size() - 1)
				{
					IPage page = s_layerList[s_currentIndex];
					if(s_cb != null)
					{
						s_cb.AddView(page, 0);
					}
					page.onPageResult(rid, params);
				}
				else
				{
					// Otherwise the target lies deeper in the history. The live page is closed,
					// newer entries are removed, and the target page is rebuilt from its site and
					// stored m_inParams. onPageResult follows only when layers were closed, so a
					// back within one layer delivers no params. Example: layer 0 [A, B, C] back to
					// A closes C, trims the history to [A] and rebuilds A.
					IPage page = s_layerList[s_currentIndex];
					page.onClose();
					FileCacheMgr.ClearPageCache(page);
					s_layerList[s_currentIndex] = null;
					while(list1.size() - 1 > pos[1])
					{
						list1.remove(list1.size() - 1);
					}
					BaseSite siteView = list1.get(list1.size() - 1);
					page = siteView.MakePage(context);
					s_layerList[s_currentIndex] = page;
					if(s_cb != null)
					{
						s_cb.AddView(page, 0);
					}
					page.SetData(siteView.m_inParams);
					if(oldIndex != s_currentIndex)
					{
						page.onPageResult(rid, params);
					}
				}
			}
		}
		sIsRunning = false;
		GotoNext();
	}

	protected static void SITE_BackTo(final Context context, final Class<? extends BaseSite> site, final HashMap<String, Object> params, final AnimatorHolder holder)
	{
		// Queued in the same way as SITE_Open when a transition is running.
		if(sIsRunning)
		{
			sSiteData.add(new BackToData(context, site, params, holder));
		}
		else
		{
			SITE_RAW_BackTo(context, site, params, holder);
		}
	}

	protected static void SITE_RAW_BackTo(final Context context, final Class<? extends BaseSite> site, final HashMap<String, Object> params, final AnimatorHolder holder)
	{
		sIsRunning = true;
		if(context != null)
		{
			final int[] pos = GetBackSitePos(site);
			if(pos != null)
			{
				// Without a holder, the non-animated worker does the work and handles the flag and
				// the queue itself.
				if(holder == null)
				{
					sIsRunning = false;
					SITE_RAW_BackTo(context, site, params);
					return;
				}
				if(s_cb != null)
				{
					s_cb.LockUI(true);//阻止用户操作
				}
				int oldIndex = s_currentIndex;
				// The shown page is kept for its exit animation. The loops skip its layer, so it
				// is closed only in the listener.
				final IPage oldPage = s_layerList[s_currentIndex];
				s_layerList[s_currentIndex] = null;
				ArrayList<BaseSite> list = s_siteList[s_currentIndex];
				int rid = list.get(list.size() - 1).m_id;
				for(int i = s_currentIndex; i > pos[0]; --i)
				{
					if(i != oldIndex)
					{
						IPage page = s_layerList[i];
						page.onClose();
						FileCacheMgr.ClearPageCache(page);
						s_layerList[i] = null;
					}
					s_siteList[i].clear();
					s_currentIndex--;
				}
				ArrayList<BaseSite> list1 = s_siteList[s_currentIndex];
				final IPage newPage;
				// Reached only when layers were closed. A target in the current layer is never
				// that layer's newest entry, because GetBackSitePos excludes the shown site.
				if(pos[1] == list1.size() - 1)
				{
					newPage = s_layerList[s_currentIndex];
					if(s_cb != null)
					{
						s_cb.AddView(newPage, 0);
					}
					newPage.onPageResult(rid, params);
				}
				else
				{
					// When the target is in the current layer, that slot held the old page, which
					// was already taken out above, so nothing is closed here.
					if(s_currentIndex != oldIndex)
					{
						IPage page = s_layerList[s_currentIndex];
						page.onClose();
						FileCacheMgr.ClearPageCache(page);
						s_layerList[s_currentIndex] = null;
					}
					while(list1.size() - 1 > pos[1])
					{
						list1.remove(list1.size() - 1);
					}
					BaseSite siteView = list1.get(list1.size() - 1);
					newPage = siteView.MakePage(context);
					s_layerList[s_currentIndex] = newPage;
					if(s_cb != null)
					{
						s_cb.AddView(newPage, 0);
					}
					newPage.SetData(siteView.m_inParams);
					if(oldIndex != s_currentIndex)
					{
						newPage.onPageResult(rid, params);
					}
				}
				AnimatorHolder.AnimatorListener listener = new AnimatorHolder.AnimatorListener()
				{
					@Override
					public void OnAnimationStart()
					{

					}

					@Override
					public void OnAnimationEnd()
					{
						if(oldPage != null)
						{
							oldPage.clearAnimation();
							oldPage.onClose();
							FileCacheMgr.ClearPageCache(oldPage);
							if(s_cb != null)
							{
								s_cb.RemoveView(oldPage);
							}
						}
						if(s_cb != null)
						{
							s_cb.LockUI(false);//允许用户操作。
						}
						sIsRunning = false;
						GotoNext();
					}
				};
				holder.doAnimation(oldPage, newPage, listener);
			}
			else
			{
				sIsRunning = false;
				GotoNext();
			}
		}
		else
		{
			sIsRunning = false;
			GotoNext();
		}
	}

	protected static void SITE_BackTo(final Context context, final Class<? extends BaseSite> site, final HashMap<String, Object> params, final int anim)
	{
		// The target is looked up now only to choose the animation. A missing target drops the
		// request entirely, without queueing or calling GotoNext. The queued worker looks the
		// target up again when it runs.
		int[] pos = GetBackSitePos(site);
		if(pos != null)
		{
			// Within one layer both pages slide, the reverse of opening. With
			// ANIM_TRANSLATION_LEFT the old page moves 0 to 1 and the rebuilt page -1 to 0, both
			// to the right. ANIM_TRANSITION only fades the old page out.
			if(pos[0] == s_currentIndex)
			{
				switch(anim)
				{
					case ANIM_TRANSLATION_LEFT:
					{
						SITE_BackTo(context, site, params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View view1, View view2, AnimatorListener listener)
							{
								AddAnim(view1, MakeTAL(ANIM_T_O | ANIM_O_B), view2, MakeTAL(ANIM_T_N | ANIM_O_B), listener);
							}
						});
					}
					break;
					case ANIM_TRANSLATION_TOP:
					{
						SITE_BackTo(context, site, params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View view1, View view2, AnimatorListener listener)
							{
								AddAnim(view1, MakeTAT(ANIM_T_O | ANIM_O_B), view2, MakeTAT(ANIM_T_N | ANIM_O_B), listener);
							}
						});
					}
					break;
					case ANIM_TRANSITION:
					{
						SITE_BackTo(context, site, params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View view1, View view2, AnimatorListener listener)
							{
								AddAnim(view1, MakeTAA(ANIM_T_O | ANIM_O_B), view2, null, listener);
							}
						});
					}
					break;
					case ANIM_TRANSLATION_RIGHT:
					{
						SITE_BackTo(context, site, params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View view1, View view2, AnimatorListener listener)
							{
								AddAnim(view1, MakeTAR(ANIM_T_O | ANIM_O_B), view2, MakeTAR(ANIM_T_N | ANIM_O_B), listener);
							}
						});
					}
					break;
					case ANIM_TRANSLATION_BOTTOM:
					{
						SITE_BackTo(context, site, params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View view1, View view2, AnimatorListener listener)
							{
								AddAnim(view1, MakeTAB(ANIM_T_O | ANIM_O_B), view2, MakeTAB(ANIM_T_N | ANIM_O_B), listener);
							}
						});
					}
					break;
					default:
					{
						SITE_BackTo(context, site, params, (AnimatorHolder)null);
					}
					break;
				}
			}
			else
			{
				// Across layers only the old page moves out, and the page revealed below appears
				// in place.
				switch(anim)
				{
					case ANIM_TRANSLATION_LEFT:
					{
						SITE_BackTo(context, site, params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View view1, View view2, AnimatorListener listener)
							{
								AddAnim(view1, MakeTAL(ANIM_T_O | ANIM_O_B), view2, null, listener);
							}
						});
					}
					break;
					case ANIM_TRANSLATION_TOP:
					{
						SITE_BackTo(context, site, params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View view1, View view2, AnimatorListener listener)
							{
								AddAnim(view1, MakeTAT(ANIM_T_O | ANIM_O_B), view2, null, listener);
							}
						});
					}
					break;
					case ANIM_TRANSITION:
					{
						SITE_BackTo(context, site, params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View view1, View view2, AnimatorListener listener)
							{
								AddAnim(view1, MakeTAA(ANIM_T_O | ANIM_O_B), view2, null, listener);
							}
						});
					}
					break;
					case ANIM_TRANSLATION_RIGHT:
					{
						SITE_BackTo(context, site, params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View view1, View view2, AnimatorListener listener)
							{
								AddAnim(view1, MakeTAR(ANIM_T_O | ANIM_O_B), view2, null, listener);
							}
						});

					}
					break;
					case ANIM_TRANSLATION_BOTTOM:
					{
						SITE_BackTo(context, site, params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View view1, View view2, AnimatorListener listener)
							{
								AddAnim(view1, MakeTAB(ANIM_T_O | ANIM_O_B), view2, null, listener);
							}
						});
					}
					break;
					default:
					{
						SITE_BackTo(context, site, params, (AnimatorHolder)null);
					}
					break;
				}
			}
		}
	}


	//////////////////////////////////////////////////////////////////////////

	protected static void SITE_RAW_BackAndOpen(final Context context, final Class<? extends BaseSite> backSite, final Class<? extends BaseSite> openSite, final HashMap<String, Object> params)
	{
		sIsRunning = true;
		if(context != null)
		{
			// Goes back to backSite's position, then opens openSite after it in the same layer.
			int[] pos = GetBackSitePos(backSite);
			if(pos != null)
			{
				if(s_cb != null)
				{
					s_cb.RemoveAllView();
				}
				// The loop includes the target layer. Its live page is closed too, but its history
				// is only trimmed, not cleared, and s_currentIndex stops at pos[0]. Every slot
				// visited is expected to hold a page.
				for(int i = s_currentIndex; i >= pos[0]; --i)
				{
					IPage page = s_layerList[i];
					page.onClose();
					FileCacheMgr.ClearPageCache(page);
					s_layerList[i] = null;
					if(i > pos[0])
					{
						s_siteList[i].clear();
						s_currentIndex--;
					}
				}
				ArrayList<BaseSite> list = s_siteList[s_currentIndex];
				// Keeps entries up to and including the target, then appends the new site.
				// Example: layer 0 [A, B, C] with backSite A: C is closed, the history becomes [A]
				// and then [A, D] with D shown, and A itself is not rebuilt.
				while(list.size() - 1 > pos[1])
				{
					list.remove(list.size() - 1);
				}
				BaseSite siteView = BaseSite.MakeSite(openSite);
				siteView.m_inParams = params;
				list.add(siteView);
				IPage page = siteView.MakePage(context);
				s_layerList[s_currentIndex] = page;
				if(s_cb != null)
				{
					s_cb.AddView(page, -1);
				}
				page.SetData(params);
			}
		}
		sIsRunning = false;
		GotoNext();
	}

	protected static void SITE_BackAndOpen(final Context context, final Class<? extends BaseSite> backSite, final Class<? extends BaseSite> openSite, final HashMap<String, Object> params, final AnimatorHolder holder)
	{
		// Queued in the same way as SITE_Open when a transition is running.
		if(sIsRunning)
		{
			sSiteData.add(new BackAndOpenData(context, backSite, openSite, params, holder));
		}
		else
		{
			SITE_RAW_BackAndOpen(context, backSite, openSite, params, holder);
		}
	}

	protected static void SITE_RAW_BackAndOpen(final Context context, final Class<? extends BaseSite> backSite, final Class<? extends BaseSite> openSite, final HashMap<String, Object> params, final AnimatorHolder holder)
	{
		sIsRunning = true;
		if(context != null)
		{
			int[] pos = GetBackSitePos(backSite);
			if(pos != null)
			{
				if(holder == null)
				{
					sIsRunning = false;
					SITE_RAW_BackAndOpen(context, backSite, openSite, params);
					return;
				}
				if(s_cb != null)
				{
					s_cb.LockUI(true);//阻止用户操作
				}
				int oldIndex = s_currentIndex;
				final IPage oldPage = s_layerList[s_currentIndex];
				// The shown page is kept for its exit animation, so the loop skips its layer and
				// only clears or trims the histories.
				s_layerList[s_currentIndex] = null;
				for(int i = s_currentIndex; i >= pos[0]; --i)
				{
					if(i != oldIndex)
					{
						IPage page1 = s_layerList[i];
						page1.onClose();
						FileCacheMgr.ClearPageCache(page1);
						s_layerList[i] = null;
					}
					if(i > pos[0])
					{
						s_siteList[i].clear();
						s_currentIndex--;
					}
				}
				ArrayList<BaseSite> list = s_siteList[s_currentIndex];
				while(list.size() - 1 > pos[1])
				{
					list.remove(list.size() - 1);
				}
				BaseSite siteView = BaseSite.MakeSite(openSite);
				siteView.m_inParams = params;
				list.add(siteView);
				final IPage newPage = siteView.MakePage(context);
				s_layerList[s_currentIndex] = newPage;
				if(s_cb != null)
				{
					s_cb.AddView(newPage, -1);
				}
				newPage.SetData(params);
				AnimatorHolder.AnimatorListener listener = new AnimatorHolder.AnimatorListener()
				{
					@Override
					public void OnAnimationStart()
					{

					}

					@Override
					public void OnAnimationEnd()
					{
						if(oldPage != null)
						{
							oldPage.clearAnimation();
							oldPage.onClose();
							FileCacheMgr.ClearPageCache(oldPage);
							if(s_cb != null)
							{
								s_cb.RemoveView(oldPage);
							}
						}
						if(s_cb != null)
						{
							s_cb.LockUI(false);//允许用户操作。
						}
						sIsRunning = false;
						GotoNext();
					}
				};
				holder.doAnimation(oldPage, newPage, listener);
			}
			else
			{
				sIsRunning = false;
				GotoNext();
			}
		}
		else
		{
			sIsRunning = false;
			GotoNext();
		}
	}

	protected static void SITE_BackAndOpen(final Context context, final Class<? extends BaseSite> backSite, final Class<? extends BaseSite> openSite, final HashMap<String, Object> params, final int anim)
	{
		// Uses the same holders as SITE_Open: both pages slide, or the new page fades in.
		switch(anim)
		{
			case ANIM_TRANSLATION_LEFT:
			{
				SITE_BackAndOpen(context, backSite, openSite, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, MakeTAL(ANIM_T_O | ANIM_O_R), view2, MakeTAL(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			case ANIM_TRANSLATION_TOP:
			{
				SITE_BackAndOpen(context, backSite, openSite, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, MakeTAT(ANIM_T_O | ANIM_O_R), view2, MakeTAT(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			case ANIM_TRANSITION:
			{
				SITE_BackAndOpen(context, backSite, openSite, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, null, view2, MakeTAA(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			case ANIM_TRANSLATION_RIGHT:
			{
				SITE_BackAndOpen(context, backSite, openSite, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, MakeTAR(ANIM_T_O | ANIM_O_R), view2, MakeTAR(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			case ANIM_TRANSLATION_BOTTOM:
			{
				SITE_BackAndOpen(context, backSite, openSite, params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View view1, View view2, AnimatorListener listener)
					{
						AddAnim(view1, MakeTAB(ANIM_T_O | ANIM_O_R), view2, MakeTAB(ANIM_T_N | ANIM_O_R), listener);
					}
				});
			}
			break;
			default:
			{
				SITE_BackAndOpen(context, backSite, openSite, params, (AnimatorHolder)null);
			}
			break;
		}
	}

	//////////////////////////////////////////////////////////////////////////

	protected static void onCreate(final Context context, final Bundle savedInstanceState)
	{
		// Rebuilds the page of the newest site in the top layer from the static history, using its
		// stored m_inParams. After onDestroy, which keeps layer 0's history, this shows the newest
		// layer-0 site again.
		ArrayList<BaseSite> list = s_siteList[s_currentIndex];
		if(list != null)
		{
			int len = list.size();
			if(len > 0)
			{
				BaseSite siteView = list.get(len - 1);
				IPage page = siteView.MakePage(context);
				s_layerList[s_currentIndex] = page;
				if(s_cb != null)
				{
					s_cb.AddView(page, -1);
				}
				page.SetData(siteView.m_inParams);
			}
		}

		// onCreate then reaches every live page from layer 0 up, the rebuilt page included.
		for(int i = 0; i <= s_currentIndex; ++i)
		{
			IPage page = s_layerList[i];
			if(page != null)
			{
				page.onCreate(savedInstanceState);
			}
		}
	}

	public static void onStart(final Context context)
	{
		// Lifecycle calls visit every slot up to s_currentIndex, so pages covered by popups
		// receive them too.
		for(int i = 0; i <= s_currentIndex; ++i)
		{
			IPage page = s_layerList[i];
			if(page != null)
			{
				page.onStart();
			}
		}
	}

	public static void onRestart(final Context context)
	{
		for(int i = 0; i <= s_currentIndex; ++i)
		{
			IPage page = s_layerList[i];
			if(page != null)
			{
				page.onRestart();
			}
		}
	}

	public static void onResume(final Context context)
	{
		for(int i = 0; i <= s_currentIndex; ++i)
		{
			IPage page = s_layerList[i];
			if(page != null)
			{
				// Covered pages are resumed along with the top page, because the loop does not
				// stop at the top layer.
				page.onResume();
			}
		}
	}

	public static void onPause(final Context context)
	{
		for(int i = 0; i <= s_currentIndex; ++i)
		{
			IPage page = s_layerList[i];
			if(page != null)
			{
				page.onPause();
			}
		}
	}

	public static void onStop(final Context context)
	{
		for(int i = 0; i <= s_currentIndex; ++i)
		{
			IPage page = s_layerList[i];
			if(page != null)
			{
				page.onStop();
			}
		}
	}

	public static void onDestroy(final Context context)
	{
		// Each page is closed, its cache cleared, and then it is destroyed, in that order.
		for(int i = 0; i <= s_currentIndex; ++i)
		{
			IPage page = s_layerList[i];
			if(page != null)
			{
				page.onClose();
				FileCacheMgr.ClearPageCache(page);
				page.onDestroy();
			}
		}
		if(s_cb != null)
		{
			s_cb.RemoveAllView();
		}
		s_currentIndex = 0;
		// Unlike Quit, this keeps layer 0's history so that onCreate can rebuild its newest site;
		// the other histories are cleared and all slots nulled.
		for(int i = 0; i < MAX_LAYER; ++i)
		{
			s_layerList[i] = null;
			if(i != 0)
			{
				ArrayList<BaseSite> list = s_siteList[i];
				if(list != null)
				{
					list.clear();
				}
			}
		}
	}

	public static void Quit()
	{
		for(int i = 0; i <= s_currentIndex; ++i)
		{
			IPage page = s_layerList[i];
			if(page != null)
			{
				page.onClose();
				FileCacheMgr.ClearPageCache(page);
				page.onDestroy();
			}
		}
		if(s_cb != null)
		{
			s_cb.RemoveAllView();
		}

		s_currentIndex = 0;
		// Clears every history including layer 0, leaving nothing for onCreate to rebuild.
		for(int i = 0; i < MAX_LAYER; ++i)
		{
			s_layerList[i] = null;
			ArrayList<BaseSite> list = s_siteList[i];
			if(list != null)
			{
				list.clear();
			}
		}
	}

	public static boolean onActivityKeyDown(final int keyCode, final KeyEvent event)
	{
		boolean handle = false;
		// Only the top layer's page sees key events; the result is false when that slot is empty.
		IPage page = s_layerList[s_currentIndex];
		if(page != null)
		{
			handle = page.onActivityKeyDown(keyCode, event);
		}

		return handle;
	}

	public static boolean onActivityKeyUp(final int keyCode, final KeyEvent event)
	{
		boolean handle = false;
		IPage page = s_layerList[s_currentIndex];
		if(page != null)
		{
			handle = page.onActivityKeyUp(keyCode, event);
		}
		return handle;
	}

	public static boolean onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		IPage page;
		boolean handle;
		// Offers the result from the top layer down and stops at the first page whose
		// onActivityResult_2 returns true.
		for(int i = s_currentIndex; - 1 < i; --i)
		{
			page = s_layerList[i];
			if(page != null)
			{
				handle = page.onActivityResult_2(requestCode, resultCode, data);
				if(handle)
				{
					return true;
				}
			}

		}
		return false;
	}
	//////////////////////////////////////////////////////////////////////////

	protected static void GotoNext()
	{
		// Runs only when idle, and starts one request, oldest first. Each RAW worker ends by
		// calling GotoNext again, directly or from its animation listener, so the queue drains one
		// transition at a time.
		if(!sIsRunning && sSiteData.size() > 0)
		{
			SiteJumpData data = sSiteData.remove(0);
			// mType selects the worker; the entry is cast to the matching data class, and its
			// stored fields are passed on.
			switch(data.mType)
			{
				case open:
				{
					OpenData d = (OpenData)data;
					SITE_RAW_Open(d.mContext, d.mNewLink, d.mSiteClass, d.mParams, d.mHolder);
				}
				break;
				case popup:
				{
					PopupData d = (PopupData)data;
					SITE_RAW_Popup(d.mContext, d.mSiteClass, d.mParams, d.mHolder);
				}
				break;
				case closePopup:
				{
					ClosePopupData d = (ClosePopupData)data;
					SITE_RAW_ClosePopup2(d.mContext, d.mParams, d.mLayerNum, d.mHolder);
				}
				break;
				case openAndClosePopup:
				{
					OpenAndClosePopupData d = (OpenAndClosePopupData)data;
					SITE_RAW_OpenAndClosePopup(d.mContext, d.mNewLink, d.mLayerNum, d.mSiteClass, d.mParams, d.mHolder);
				}
				break;
				case backTo:
				{
					BackToData d = (BackToData)data;
					SITE_RAW_BackTo(d.mContext, d.mSiteClass, d.mParams, d.mHolder);
				}
				break;
				case backAndOpen:
				{
					BackAndOpenData d = (BackAndOpenData)data;
					SITE_RAW_BackAndOpen(d.mContext, d.mBackClass, d.mOpenClass, d.mOpenParams, d.mHolder);
				}
				break;
			}
		}
	}

	/**
	 * Implemented by the view host. AddView and RemoveView attach and detach page views,
	 * RemoveAllView clears them all, and LockUI(true) and LockUI(false) bracket each animated
	 * transition.
	 */
	public interface Callback
	{
		public void AddView(BasePage p, int index);

		public void RemoveView(BasePage p);

		public void RemoveAllView();

		public void LockUI(boolean isLock);
	}
}
