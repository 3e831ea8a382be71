/*
 * Page site whose createPage builds a ContentDetailPage bound to this site; the constructor passes
 * the fixed value 40 to BaseSite.
 */
package com.elnenor.content.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.content.ContentDetailPage;

/**
 * 具体文章的 site
 */
public class ContentDetailPageSite extends BaseSite
{
	public ContentDetailPageSite()
	{
		super(40);
	}

	@Override
	public IPage createPage(Context context)
	{
		return new ContentDetailPage(context, this);
	}

}
