/*
 * Home ad whose GetPos reports the "carousel" placement key.
 */
package com.elnenor.admaster;

import android.content.Context;

//轮换
public class CarouselAd extends HomeAd{

	public CarouselAd(Context context)
	{
		super(context);
	}

	@Override
	protected String GetPos()
	{
		return "carousel";
	}
}
