package com.elnenor.edit.preview.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.edit.preview.PreviewPageV4;
import com.elnenor.edit.site.EditPageSite;
import com.elnenor.edit.site.clip.ClipPageSite2;
import com.elnenor.framework.MyFramework;
import com.elnenor.specialActivity.site.ConfirmJoinActivityPageSite2;

import java.util.HashMap;

/**
 * Navigation site for the preview page. It creates PreviewPageV4, and the page calls its methods
 * to go back or to open the edit, activity-confirm, clip and login pages through MyFramework. The
 * clip page opens as a popup; the others use SITE_Open, SITE_Back or LoginActivitySite.
 */
public class PreViewPageSite extends BaseSite
{
	public PreViewPageSite()
	{
		super(39);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new PreviewPageV4(context, this);
	}

	public void onBack(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Back(context, params, 1);
	}

	public void toEditPage(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Open(context, EditPageSite.class, params, 1);
	}

	public void toAcConfirmPage(Context context, HashMap<String, Object> params)
	{
		MyFramework.SITE_Open(context, ConfirmJoinActivityPageSite2.class, params, 0);
	}

	public void toClipPage(Context context, HashMap<String, Object> params)
	{
		// A null map is replaced so the two flags can still be sent. "from_preview_page" is the
		// same value as PreviewPageDataKey.PREVIEW_FROM_PAGE.
		if(null == params)
		{
			params = new HashMap<>();
		}
		params.put("from_preview_page", true);
		params.put("key_jump_type", 2);
		MyFramework.SITE_Popup(context, ClipPageSite2.class, params, 0);
	}

	/**
	 * 前往登录界面
	 */
	public void toLogin(Context context, HashMap<String, Object> params)
	{
		if(null == params)
		{
			params = new HashMap<>();
		}
		params.put("key_login_for_what_type", "login_type_take_activity");
		LoginActivitySite.openLoginActivity(context, "login", null);
	}
}
