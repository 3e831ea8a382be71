package com.elnenor.edit.customView;

/**
 * Touch callbacks of {@link PreviewViewV2}.
 */
public interface GestureListener
{
	/** A still tap on the image. */
	void onImageClick();

	/** A finger went down on the image or the watermark. */
	void onTouchStart();

	/** The gesture on the image ended (lifted after moving, or cancelled). */
	void onTouchEnd();

	/** A tap that began and ended on the watermark. */
	void onWaterMarkClick();
}
