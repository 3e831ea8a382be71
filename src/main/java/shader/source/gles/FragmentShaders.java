package shader.source.gles;

/** Fragment shaders of the effect filters (videotemplatelibs/gles/filter/effects). */
public class FragmentShaders {
    /** Bright scan lines sweeping across the picture (direction 0 = horizontal lines). */
    public static final String SCAN_LINE =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float direction;\n" +
            "uniform float lineWidth;\n" +
            "uniform float offset;\n" +
            "uniform float random;\n" +
            "uniform float videoWidth;\n" +
            "uniform float videoHeight;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float p = direction < 0.5 ? textureCoordinate.y * videoHeight : textureCoordinate.x * videoWidth;\n" +
            "    float line = step(0.5, fract((p + offset) / max(lineWidth * 2.0, 1.0)));\n" +
            "    gl_FragColor = vec4(c.rgb * (0.85 + 0.15 * line), c.a);\n" +
            "}";

    /** The picture zooms in and out with time. */
    public static final String PULSE =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float iTime;\n" +
            "void main() {\n" +
            "    float s = 1.0 + 0.08 * abs(sin(iTime * 3.1416));\n" +
            "    vec2 uv = (textureCoordinate - 0.5) / s + 0.5;\n" +
            "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
            "}";
}
