/*
 * Gives each photo one random motion effect, panning or scaling, chosen from its orientation after
 * rotation and the output ratio. Videos are skipped. For ratios other than 9:16 and 16:9 the photo
 * still gets one FilterInfo, but with its default filter id.
 */
package com.elnenor.vlog.track;

import com.elnenor.videotemplatelibs.gles.filter.GPUEffectFilterType;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.videotemplatelibs.template.bean.PictureRatio;
import com.elnenor.videotemplatelibs.template.bean.info.FilterInfo;

import java.util.ArrayList;
import java.util.Random;

public class FilterPicker {
    public static final int[] horizontalFilterIds = new int[]{
            GPUEffectFilterType.SMOOTH_TRANSLATION_LEFT.getValue(),
            GPUEffectFilterType.SMOOTH_TRANSLATION_RIGHT.getValue()
    };
    public static final int[] verticalFilterIds = new int[]{
            GPUEffectFilterType.SMOOTH_TRANSLATION_TOP.getValue(),
            GPUEffectFilterType.SMOOTH_TRANSLATION_BTM.getValue()
    };
    public static final int[] scaleFilterIds = new int[]{
            GPUEffectFilterType.SMOOTH_SCALE_ENLARGE.getValue(),
            GPUEffectFilterType.SMOOTH_SCALE_NARROW.getValue(),
    };

    private static int randomScaleFilterId(Random r) {
        return scaleFilterIds[r.nextInt(scaleFilterIds.length)];
    }

    /**
     * Width and height are swapped for 90 and 270 degree rotations, so a 1080x1920 photo rotated
     * 90 counts as landscape; the FilterInfo is attached before its id is chosen.
     */
    public static void applyRandomFilter(Image image, PictureRatio ratio) {
        if (image == null || image.isVideo()) {
            return;
        }
        Random random = new Random();
        int w = image.getWidth(), h = image.getHeight();
        float m = Math.abs(image.getRotate()) % 360;
        if (m == 90 || m == 270) {
            w = w + h;
            h = w - h;
            w = w - h;
        }

        ArrayList<FilterInfo> auto_filters = new ArrayList<>();
        FilterInfo e = new FilterInfo();
        auto_filters.add(e);
        image.setExtraFilters(auto_filters);

        // Square photos scale; photos longer along the frame's long side pan along it, others pan
        // across it.
        if (ratio == PictureRatio.RATIO_WH_9_16) {
            if (w == h) {
                e.filterId = randomScaleFilterId(random);
            } else if (h > w) {
                e.filterId = randomVerticalFilterId(random);
            } else {
                e.filterId = randomHorizontalFilterId(random);
            }
        } else if (ratio == PictureRatio.RATIO_WH_16_9) {
            if (w == h) {
                e.filterId = randomScaleFilterId(random);
            } else if (w > h) {
                e.filterId = randomHorizontalFilterId(random);
            } else {
                e.filterId = randomVerticalFilterId(random);
            }
        }
    }

    /**
     * A null or empty list is ignored.
     */
    public static void applyRandomFilters(ArrayList<Image> images, PictureRatio ratio) {
        if (images != null && !images.isEmpty()) {
            for (Image image : images) {
                applyRandomFilter(image, ratio);
            }
        }
    }

    private static int randomHorizontalFilterId(Random r) {
        return horizontalFilterIds[r.nextInt(horizontalFilterIds.length)];
    }

    private static int randomVerticalFilterId(Random r) {
        return verticalFilterIds[r.nextInt(verticalFilterIds.length)];
    }
}
