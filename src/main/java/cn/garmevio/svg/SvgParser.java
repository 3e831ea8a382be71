package cn.garmevio.svg;

import android.graphics.Picture;
import android.graphics.RectF;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;

import java.util.HashMap;
import java.util.Locale;

/**
 * Renders svg text into a Picture with AndroidSVG. A colour tints every filled and stroked shape
 * (its alpha becomes the shapes' opacity). The recording starts at the document's view box, so the
 * bounds returned start at (0, 0). The shadow entries of filterParams (shadow_c, shadow_x,
 * shadow_y, shadow_r) are not drawn: AndroidSVG has no filters.
 */
public class SvgParser {

    public static SvgResult parse(String svgText, String css, Integer color, boolean withBounds, HashMap<String, Object> filterParams) {
        try {
            SVG svg = SVG.getFromString(svgText);
            StringBuilder rules = new StringBuilder();
            if (css != null) {
                rules.append(css);
            }
            if (color != null) {
                String rgb = String.format(Locale.US, "#%06x", color & 0xffffff);
                float opacity = ((color >>> 24) & 0xff) / 255f;
                rules.append(String.format(Locale.US, " *[fill]:not([fill=\"none\"]) { fill: %s; fill-opacity: %.3f; }", rgb, opacity));
                rules.append(String.format(Locale.US, " *[stroke]:not([stroke=\"none\"]) { stroke: %s; stroke-opacity: %.3f; }", rgb, opacity));
                rules.append(String.format(Locale.US, " path:not([fill]), rect:not([fill]), circle:not([fill]), ellipse:not([fill]), polygon:not([fill]), text:not([fill]) { fill: %s; fill-opacity: %.3f; }", rgb, opacity));
            }
            RenderOptions options = new RenderOptions();
            if (rules.length() > 0) {
                options.css(rules.toString());
            }
            Picture picture = svg.renderToPicture(options);
            RectF bounds = withBounds ? new RectF(0, 0, picture.getWidth(), picture.getHeight()) : null;
            return new SvgResult(picture, bounds);
        } catch (Throwable t) {
            t.printStackTrace();
            return new SvgResult(new Picture(), null);
        }
    }
}
