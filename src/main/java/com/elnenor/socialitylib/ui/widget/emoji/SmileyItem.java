/*
 * Pairs a drawable resource ID with its text.
 */
package com.elnenor.socialitylib.ui.widget.emoji;

public class SmileyItem {

	public int resId;
	public String text;
	
}
