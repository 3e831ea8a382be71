package app.gl.shader;

import app.R;

/**
 * Aliases for generated raw resource ids, so callers don't reference R directly.
 */
public final class ShaderIds {
    public static final int FRAGMENT_SHADER_2D = R.raw.fragment_shader_2_d;
    public static final int FRAGMENT_SHADER_EXT = R.raw.fragment_shader_ext;
    public static final int VERTEX_SHADER = R.raw.vertex_shader;
}
