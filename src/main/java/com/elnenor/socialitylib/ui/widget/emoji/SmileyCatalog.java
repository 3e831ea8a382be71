/*
 * Groups smileys into named categories, each with an icon resource, its items and an expanded
 * flag.
 */
package com.elnenor.socialitylib.ui.widget.emoji;

import java.util.ArrayList;
import java.util.List;

public class SmileyCatalog {

	public List<SmileyCategory> smileys;
	
	public static class SmileyCategory{
		
		public String name;
		public int iconResId;
		public List<SmileyItem> emojis = new ArrayList<SmileyItem>();
		public boolean expanded = false;
	}
	
}
