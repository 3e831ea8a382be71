/*
 * Lazily creates one shared instance that plays one of two bundled SVGA animations, picked at
 * random, in a given SVGAImageView.
 */
package app.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class SvgaHelper {
    private static SvgaHelper instance;

    public static SvgaHelper getInstance() {
        if (instance == null) {
            instance = new SvgaHelper();
        }
        return instance;
    }

    public void playRandomSvga(Context context, final SVGAImageView svgaImageView) {
        // Math.random() returns values in [0, 1), so 0.5 and above picks the first file; each file
        // has even odds.
        String svgaName = Math.random() >= 0.5d ? "nan1044X316.svga" : "nv1044X316.svga";
        SVGAParser parser = new SVGAParser(context);
        // The view is changed only inside onComplete, once parsing has produced an entity.
        parser.parse(svgaName, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity entity) {
                SVGADrawable drawable = new SVGADrawable(entity);
                svgaImageView.setImageDrawable(drawable);
                // Skips startAnimation when the view is already animating, so a repeat call swaps
                // the drawable without restarting playback.
                if (!svgaImageView.isAnimating()) {
                    svgaImageView.startAnimation();
                }
            }

            @Override
            public void onError() {
            }
        });
    }
}
