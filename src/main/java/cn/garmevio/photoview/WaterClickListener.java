package cn.garmevio.photoview;

import android.view.View;

/**
 * Tap on the watermark drawn over a {@link WaterPhotoView}.
 */
public interface WaterClickListener
{
	void onWaterClick(View view);
}
