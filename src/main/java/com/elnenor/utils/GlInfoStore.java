package com.elnenor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The GL renderer name and max texture size measured once and kept in preferences, so later
 * starts need no GL probe.
 */
public class GlInfoStore
{
	private final SharedPreferences prefs;
	private String renderer;
	private int maxTextureSize;

	public GlInfoStore(Context context)
	{
		prefs = context.getApplicationContext().getSharedPreferences("gl_info", Context.MODE_PRIVATE);
		renderer = prefs.getString("renderer", null);
		maxTextureSize = prefs.getInt("max_texture_size", 0);
	}

	public int getMaxTextureSize()
	{
		return maxTextureSize;
	}

	public String getRenderer()
	{
		return renderer;
	}

	public void setGlInfo(String renderer, int maxTextureSize)
	{
		this.renderer = renderer;
		this.maxTextureSize = maxTextureSize;
	}

	public void save()
	{
		prefs.edit().putString("renderer", renderer).putInt("max_texture_size", maxTextureSize).apply();
	}
}
