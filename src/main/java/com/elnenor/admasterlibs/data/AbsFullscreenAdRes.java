package com.elnenor.admasterlibs.data;

/**
 * An ad that opens a full-screen page of its own (the "page" fields: its creatives, click target
 * and tracking links).
 */
public abstract class AbsFullscreenAdRes extends AbsClickAdRes
{
	private static final long serialVersionUID = 1L;
}
