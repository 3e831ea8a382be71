package com.elnenor.admaster.data;

import com.elnenor.admasterlibs.data.AbsClickAdRes;

/**
 * The app's click ad (share page, home carousel).
 */
public class ClickAdRes extends AbsClickAdRes
{
	private static final long serialVersionUID = 1L;
}
