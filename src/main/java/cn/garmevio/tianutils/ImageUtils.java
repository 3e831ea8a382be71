package cn.garmevio.tianutils;

import java.util.List;

/** Small geometry of pictures. */
public class ImageUtils {

    /** Index of the ratio in the list nearest to the given one (-1 for an empty list). */
    public static int GetScale(float ratio, List<Float> ratios) {
        int best = -1;
        float bestDiff = Float.MAX_VALUE;
        if (ratios != null) {
            for (int i = 0; i < ratios.size(); i++) {
                float d = Math.abs(ratios.get(i) - ratio);
                if (d < bestDiff) {
                    bestDiff = d;
                    best = i;
                }
            }
        }
        return best;
    }

    /** Distance of a move by dx, dy. */
    public static float Spacing(float dx, float dy) {
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
