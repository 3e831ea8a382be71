/*
 * Variant of the frame drawable whose setPercent grows the frame with pull progress instead of
 * fixing its size.
 */
package com.elnenor.socialitylib.engagementlist.load;

import android.content.Context;
import android.view.View;

public class ScaledLoadingDrawable extends FrameLoadingDrawable
{

    public ScaledLoadingDrawable( Context context, View refresh ) {
        super( context, refresh );
    }

    @Override
    public void setPercent( float progress ) {
        this.progress = progress;
        int x = getBounds().centerX();
        int y = getBounds().bottom;
        // The rect is centred on the bounds' horizontal centre and hangs below their bottom,
        // square with side 2·halfWidth·progress; for example, progress 0.5, halfWidth 40, centre
        // 300 and bottom 100 give 280, 100, 320, 140.
        destRect.left = x - halfWidth * this.progress;
        destRect.right = x + halfWidth * this.progress;
        destRect.top = y;
        destRect.bottom = y + halfWidth * 2 * this.progress;
    }

}
