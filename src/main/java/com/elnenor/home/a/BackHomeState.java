package com.elnenor.home.a;

/**
 * Whether a page has sent the user back to the home: the home counts such a return once and
 * clears the flag.
 */
public class BackHomeState
{
	public static boolean needBackHome;
}
