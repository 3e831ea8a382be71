/*
 * Holds four fixed int resource identifiers; applyFilter loads the negative and positive filter
 * ones.
 */
package com.elnenor.image;

/**
 * 图片素材资源IDs
 */
public final class ResourceIds
{
	public static final int firstDrawableId = 2131230978;
	public static final int secondDrawableId = 2131231212;
	public static final int negativeFilterId = 2131232896;
	public static final int positiveFilterId = 2131232897;
}
