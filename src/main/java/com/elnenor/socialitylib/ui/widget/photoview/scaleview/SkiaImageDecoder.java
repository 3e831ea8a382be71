/*
 * Decodes the file path of a Uri into a Bitmap and converts it to one fixed config. The
 * constructor picks the config: an explicit argument first, then the global preferred config of
 * SubsamplingScaleImageView, then RGB_565. The two constructors match the shapes that
 * ReflectiveFactory.create looks up.
 */
package com.elnenor.socialitylib.ui.widget.photoview.scaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import androidx.annotation.Keep;

import app.dialog.ViewUtils;
import app.geometry.Point2;

import cn.garmevio.imagecore.Utils;

public class SkiaImageDecoder implements BitmapDecoder
{

    private final Bitmap.Config config;

    @Keep
    public SkiaImageDecoder() {
        this(null);
    }

    public SkiaImageDecoder( Bitmap.Config bitmapConfig )
	{
		Bitmap.Config globalBitmapConfig = SubsamplingScaleImageView.getPreferredBitmapConfig();
		if( bitmapConfig != null )
		{
			this.config = bitmapConfig;
		}
		else if( globalBitmapConfig != null )
		{
			this.config = globalBitmapConfig;
		}
		else
		{
			this.config = Bitmap.Config.RGB_565;
		}
	}

	@Override
	public Bitmap decode( Context context, Uri uri ) throws Exception
	{
		Point2 bitmapSize = ViewUtils.getBitmapSize( context, uri.getPath() );
		Bitmap bitmap = Utils.DecodeFinalImage( true, context, uri.getPath(), bitmapSize.x, bitmapSize.y );
		// The copy happens only on a config mismatch. The source bitmap is recycled only when the
		// copy succeeds; otherwise it is returned in its decoded config.
		if( bitmap != null && bitmap.getConfig() != config )
		{
			Bitmap converted = bitmap.copy( config, false );
			if( converted != null )
			{
				bitmap.recycle();
				bitmap = converted;
			}
		}
		return bitmap;
	}
}
