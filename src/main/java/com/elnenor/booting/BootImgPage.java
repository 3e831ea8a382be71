/*
 * Shows a boot splash page with a centered icon loaded through Glide and, optionally, a channel
 * logo chosen from the app version's suffix, then hands off to the site's home step after three
 * seconds. The constructor runs InitData then InitUI. onEnter builds the views and schedules the
 * hand-off, and onNotify takes the home step instead when m_openMyWeb is set. onDraw paints m_bmp
 * scaled to the page width plus m_marketLogo, and onPageClose recycles m_bmp and clears mView
 * before the base close.
 */
package com.elnenor.booting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.AnimationView;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.booting.site.BootImgPageSite;
import com.elnenor.camera21.R;
import cn.garmevio.tianutils.CommonUtils;
import com.elnenor.util.ChannelLogoConfig;
import com.bumptech.glide.Glide;

import java.util.HashMap;

public class BootImgPage extends IPage
{
	/**
	 * When true, the timed hand-off skips OnHome, and onNotify calls OnHome with false instead.
	 */
	protected boolean m_openMyWeb = false;

	protected AnimationView mView;

	protected boolean m_uiEnabled;
	protected BootImgPageSite m_site;

	protected Bitmap m_bmp;
	protected Matrix temp_matrix = new Matrix();
	protected Paint temp_paint = new Paint();

	protected Bitmap m_marketLogo;
	protected Matrix m_marketLogoMatrix;

	public BootImgPage(Context context, BaseSite site)
	{
		super(context, site);
		m_site = (BootImgPageSite) site;

		InitData();
		InitUI();
	}

	protected void InitData()
	{
		ShareData.InitData(getContext());
		// The page is a container (it uses addView), and containers are skipped for drawing by
		// default, so without this onDraw would not paint the bitmaps.
		this.setWillNotDraw(false);
		m_uiEnabled = true;
	}

	protected void InitUI()
	{
		setBackgroundColor(getResources().getColor(R.color.booting_img_page_background));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(m_bmp != null && !m_bmp.isRecycled())
		{
			temp_matrix.reset();
			// One factor for both axes keeps the aspect ratio. For example, a 1080-wide page and a
			// 720x1280 bitmap give 1.5, so it draws 1080x1920 from the top-left.
			float s = (float) this.getWidth() / m_bmp.getWidth();
			temp_matrix.postScale(s, s);
			temp_paint.reset();
			temp_paint.setFilterBitmap(true);
			temp_paint.setAntiAlias(true);
			canvas.drawBitmap(m_bmp, temp_matrix, temp_paint);
		}

		if(m_marketLogo != null && !m_marketLogo.isRecycled())
		{
			// Reuses temp_paint as the branch above left it; if m_bmp was absent, the paint is not
			// reset in this call.
			canvas.drawBitmap(m_marketLogo, m_marketLogoMatrix, temp_paint);
		}
	}

	@Override
	public void onEnter(final HashMap<String, Object> params)
	{
		final ImageView icon = new ImageView(getContext());
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.CENTER;
		addView(icon, fl);
		Glide.with(this.getContext()).load(R.drawable.ic_booting_icon).into(icon);

		//添加渠道logo
		int logoId = 0;
		String versionName = CommonUtils.GetAppVer(getContext());
		// The first matching suffix wins. For example, a name ending in _r12 picks
		// main_welcome_logo_r12, while _r32, _r36 to _r38 and unknown suffixes leave 0, so no logo
		// view is added.
		if(versionName != null && ChannelLogoConfig.showChannelLogo)
		{
			if(versionName.endsWith("_r3")) logoId = R.drawable.main_welcome_logo_r3;
			else if(versionName.endsWith("_r10")) logoId = R.drawable.main_welcome_logo_r10;
			else if(versionName.endsWith("_r12")) logoId = R.drawable.main_welcome_logo_r12;
			else if(versionName.endsWith("_r18")) logoId = R.drawable.main_welcome_logo_r18;
			else if(versionName.endsWith("_r19")) logoId = R.drawable.main_welcome_logo_r19;
			else if(versionName.endsWith("_r20")) logoId = R.drawable.main_welcome_logo_r20;
			else if(versionName.endsWith("_r30")) logoId = R.drawable.main_welcome_logo_r30;
			else if(versionName.endsWith("_r31")) logoId = R.drawable.main_welcome_logo_r31;
			else if(versionName.endsWith("_r32")) logoId = 0;
			else if(versionName.endsWith("_r33")) logoId = R.drawable.main_welcome_logo_r33;
			else if(versionName.endsWith("_r34")) logoId = R.drawable.main_welcome_logo_r34;
			else if(versionName.endsWith("_r36") || versionName.endsWith("_r37") || versionName.endsWith("_r38")) logoId = 0;
			else if(versionName.endsWith("_r39")) logoId = R.drawable.main_welcome_logo_r39;
			else if(versionName.endsWith("_r40")) logoId = R.drawable.main_welcome_logo_r40;
			else logoId = 0;
		}
		if(logoId != 0)
		{
			ImageView logo = new ImageView(getContext());
			logo.setImageResource(logoId);
			fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			fl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			fl.bottomMargin = ShareData.PxToDpi_xhdpi(30);
			addView(logo, fl);
		}

		// After 3000 ms, OnHome gets true and the params given to onEnter unless m_openMyWeb is
		// set. m_uiEnabled turns false either way.
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if(!m_openMyWeb)
				{
					if(m_site != null) m_site.OnHome(getContext(), true, params);
				}
				m_uiEnabled = false;
			}
		}, 3000);
	}

	@Override
	public void onBack()
	{

	}

	@Override
	public void onPageClose()
	{
		// Recycling before super lets onDraw's null and isRecycled checks skip the bitmap
		// afterwards.
		if(m_bmp != null)
		{
			m_bmp.recycle();
			m_bmp = null;
		}
		if(mView != null)
		{
			mView.ClearAll();
			mView = null;
		}
		super.onPageClose();
	}

	@Override
	public void onNotify(int siteID, HashMap<String, Object> params)
	{
		super.onNotify(siteID, params);
		if(m_openMyWeb)
		{
			if(m_site != null) m_site.OnHome(getContext(), false, params);
		}
	}
}
