/*
 * Common base for the album presenters, passing the context and a numeric id to PagePresenter.
 */
package com.elnenor.album.picker;

import android.content.Context;

import app.storage2.page.PagePresenter;

/**
 * 相册插件基类
 */
public abstract class AlbumPlugin extends PagePresenter
{
	public AlbumPlugin(Context context, int id)
	{
		super(context, id);
	}
}
