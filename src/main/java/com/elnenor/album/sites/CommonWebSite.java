/*
 * Site that creates a CommonWebViewPage bound to itself and goes back through
 * ActivityProvider.backSite with 1.
 */
package com.elnenor.album.sites;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.album.CommonWebViewPage;
import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class CommonWebSite extends BaseSite {

	public CommonWebSite() {
		super(19);
	}

	/**
	 * 创建页面
	 *
	 * @param context 当前显示<code>site</code>的<code>context</code>
	 */
	@Override
	public IPage createPage(Context context) {
		return new CommonWebViewPage(context, this);
	}

	public void goBack(Context context, HashMap<String, Object> params) {
		ActivityProvider.backSite(context, params, 1);
	}
}
