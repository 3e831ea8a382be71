/*
 * Exposes the raw-resource id of each filter's GLSL source as an int constant, so shader-loading
 * code can name a source without importing the generated R class. Some filters have both a vertex
 * and a fragment entry sharing a name prefix, while others list only a fragment, so a loader
 * cannot assume every fragment has a matching vertex id.
 */
package lib.gl.shader;

import com.elnenor.camera21.R;

/** Raw resource ids of the GLSL sources of the video filters (res/raw/*.glsl). */
public class ShaderRes {
    /**
     * Entries with the same prefix and _vertex or _fragment suffixes belong to one filter; each
     * value is the id the resource build assigned, so it must not be persisted across builds.
     */
    public static final int aspect_multiple_fragment = R.raw.aspect_multiple_fragment;
    public static final int aspect_multiple_vertex = R.raw.aspect_multiple_vertex;
    public static final int directional_blur_fragment = R.raw.directional_blur_fragment;
    public static final int dislocation_fragment = R.raw.dislocation_fragment;
    public static final int film_jitter_fragment = R.raw.film_jitter_fragment;
    public static final int film_jitter_vertex = R.raw.film_jitter_vertex;
    public static final int film_mark_fragment = R.raw.film_mark_fragment;
    public static final int gray_table_fragment = R.raw.gray_table_fragment;
    public static final int mask_multiple_fragment = R.raw.mask_multiple_fragment;
    public static final int mask_multiple_vertex = R.raw.mask_multiple_vertex;
    public static final int mirror_fragment = R.raw.mirror_fragment;
    public static final int mirror_vertex = R.raw.mirror_vertex;
    public static final int multiple_progress_fragment = R.raw.multiple_progress_fragment;
    public static final int multiple_progress_vertex = R.raw.multiple_progress_vertex;
    public static final int multiple_screen_fragment = R.raw.multiple_screen_fragment;
    public static final int progress_fragment = R.raw.progress_fragment;
    public static final int scale_progress_fragment = R.raw.scale_progress_fragment;
    public static final int screen_distance_fragment = R.raw.screen_distance_fragment;
}
