// Stand-in for AutoLayout's AutoUtils (com.zhy:autolayout, not on Maven Central): this project's layouts give their sizes in dp, so there is nothing to scale.
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils
{
	/**
	 * Scales the sizes of a view inflated from a layout drawn for the design screen; here the
	 * layouts are in dp already and the view keeps its sizes.
	 */
	public static void autoSize(View view)
	{
	}
}
