package com.elnenor.edit.customView;

import android.graphics.Point;

/**
 * Layout of {@link PreviewViewV2}: the point, in view coordinates, the image is centred on.
 */
public class PreviewConfig
{
	public Point center = new Point();
}
