/*
 * Holds GLSL ES sources as Java strings for a family of time-driven glitch filters: one shared
 * vertex shader and fragment shaders built by joining the common HEAD prelude, an optional shared
 * uniform block and a main body. Every fragment reads iTime, so the caller must update that
 * uniform per frame for any motion; the random effects use floor(iTime * k), so they change in
 * steps k times per unit of time. Uniform and attribute names are the contract with the Java side
 * that sets them by name, so renaming one here needs the same rename there.
 */
package res.shader.glsl;

/** GLSL sources of the time-driven glitch filters (videotemplatelibs/gles/filter/glitch). */
public class ShaderStrings {
    /**
     * Positions vertices by uMVPMatrix and transforms texture coordinates by uTexMatrix, keeping
     * xy; both matrices must be uploaded, since an unset mat4 uniform is all zeros and would
     * collapse every vertex and coordinate.
     */
    public static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * position;\n" +
            "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" +
            "}";

    /**
     * Prepended to every fragment: its varying must keep the same name as in VERTEX_SHADER for the
     * program to link; rand is a hash of a 2D input with a result in [0, 1) because of fract, and
     * the fragments compare it with step to fire on a fraction of rows or blocks.
     */
    private static final String HEAD =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float iTime;\n" +
            "float rand(vec2 co) { return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453); }\n";

    /** Colour channels split apart, more as time goes on. */
    public static final String BASIC_TIME_FRAGMENT = HEAD +
            "void main() {\n" +
            "    float o = 0.01 * sin(iTime * 6.2831);\n" +
            "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float r = texture2D(inputImageTexture, textureCoordinate + vec2(o, 0.0)).r;\n" +
            "    float b = texture2D(inputImageTexture, textureCoordinate - vec2(o, 0.0)).b;\n" +
            "    gl_FragColor = vec4(r, c.g, b, c.a);\n" +
            "}";

    /** Random horizontal line tearing. */
    public static final String SIMPLE_TIME_FRAGMENT = HEAD +
            "void main() {\n" +
            "    float line = floor(textureCoordinate.y * 40.0);\n" +
            "    float shift = (rand(vec2(line, floor(iTime * 20.0))) - 0.5) * 0.04 * step(0.8, rand(vec2(iTime, line)));\n" +
            "    gl_FragColor = texture2D(inputImageTexture, vec2(fract(textureCoordinate.x + shift), textureCoordinate.y));\n" +
            "}";

    /** Block displacement with a colour offset. */
    public static final String ALT_TIME_FRAGMENT = HEAD +
            "void main() {\n" +
            "    vec2 block = floor(textureCoordinate * vec2(8.0, 16.0));\n" +
            "    float n = rand(block + floor(iTime * 10.0));\n" +
            "    vec2 uv = textureCoordinate + step(0.9, n) * vec2(0.03, 0.0);\n" +
            "    vec4 c = texture2D(inputImageTexture, uv);\n" +
            "    gl_FragColor = vec4(texture2D(inputImageTexture, uv + vec2(0.005, 0.0)).r, c.g, c.b, c.a);\n" +
            "}";

    /**
     * Shared by the two wave fragments. Strength is scaled by 0.1 into a texture-coordinate shift,
     * so strength 0.5 moves rows by up to 0.05 of the width, and fract wraps x so pixels pushed
     * off one edge return at the other. vhorzWavVertSize sets how many waves fit down the picture;
     * vhorzWavScreenSize is the time speed in the first fragment but the band frequency in the
     * second.
     */
    private static final String WAVE_UNIFORMS =
            "uniform float vhorzWavStrength;\n" +
            "uniform float vhorzWavScreenSize;\n" +
            "uniform float vhorzWavVertSize;\n";

    /** Rows pushed sideways by a sine wave that runs down the picture. */
    public static final String HORIZONTAL_WAVE_FRAGMENT = HEAD + WAVE_UNIFORMS +
            "void main() {\n" +
            "    float wave = sin(textureCoordinate.y * vhorzWavVertSize + iTime * vhorzWavScreenSize);\n" +
            "    float shift = wave * vhorzWavStrength * 0.1;\n" +
            "    gl_FragColor = texture2D(inputImageTexture, vec2(fract(textureCoordinate.x + shift), textureCoordinate.y));\n" +
            "}";

    /** As the wave, on bands only, with the red channel trailing. */
    public static final String HORIZONTAL_WAVE_ALT_FRAGMENT = HEAD + WAVE_UNIFORMS +
            "void main() {\n" +
            "    float band = step(0.5, fract(textureCoordinate.y * vhorzWavScreenSize + iTime));\n" +
            "    float shift = band * sin(textureCoordinate.y * vhorzWavVertSize + iTime * 10.0) * vhorzWavStrength * 0.1;\n" +
            "    vec2 uv = vec2(fract(textureCoordinate.x + shift), textureCoordinate.y);\n" +
            "    vec4 c = texture2D(inputImageTexture, uv);\n" +
            "    gl_FragColor = vec4(texture2D(inputImageTexture, uv + vec2(shift, 0.0)).r, c.g, c.b, c.a);\n" +
            "}";

    /**
     * Shared by the two vignette fragments. Darkening is 1 - smoothstep(0.3, 0.8, d) * strength:
     * the centre (d = 0) is untouched, a corner (d about 0.707, smoothstep about 0.91) drops to
     * about 0.09 at strength 1. Aberration is scaled by 0.002, so 5 offsets red and blue by 0.01
     * each way. vGlitchSize is both the row height and the shift, guarded by max(..., 0.001)
     * against dividing by zero; the timed fragment does not read it, so the driver may report it
     * inactive there.
     */
    private static final String VIGNETTE_UNIFORMS =
            "uniform float vVignetteStrength;\n" +
            "uniform float vAberrationStrength;\n" +
            "uniform float vGlitchSize;\n";

    /** Dark corners, chromatic aberration and random glitch rows. */
    public static final String VIGNETTE_GLITCH_FRAGMENT = HEAD + VIGNETTE_UNIFORMS +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float row = floor(uv.y / max(vGlitchSize, 0.001));\n" +
            "    uv.x += step(0.9, rand(vec2(row, floor(iTime * 30.0)))) * vGlitchSize;\n" +
            "    float ab = vAberrationStrength * 0.002;\n" +
            "    vec4 c = texture2D(inputImageTexture, uv);\n" +
            "    c.r = texture2D(inputImageTexture, uv + vec2(ab, 0.0)).r;\n" +
            "    c.b = texture2D(inputImageTexture, uv - vec2(ab, 0.0)).b;\n" +
            "    float d = distance(textureCoordinate, vec2(0.5));\n" +
            "    c.rgb *= 1.0 - smoothstep(0.3, 0.8, d) * vVignetteStrength;\n" +
            "    gl_FragColor = c;\n" +
            "}";

    /** The vignette glitch, pulsing with time. */
    public static final String TIMED_VIGNETTE_FRAGMENT = HEAD + VIGNETTE_UNIFORMS +
            "void main() {\n" +
            "    float pulse = 0.5 + 0.5 * sin(iTime * 6.2831);\n" +
            "    float ab = vAberrationStrength * 0.002 * pulse;\n" +
            "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    c.r = texture2D(inputImageTexture, textureCoordinate + vec2(ab, 0.0)).r;\n" +
            "    c.b = texture2D(inputImageTexture, textureCoordinate - vec2(ab, 0.0)).b;\n" +
            "    float d = distance(textureCoordinate, vec2(0.5));\n" +
            "    c.rgb *= 1.0 - smoothstep(0.3, 0.8, d) * vVignetteStrength * pulse;\n" +
            "    gl_FragColor = c;\n" +
            "}";
}
