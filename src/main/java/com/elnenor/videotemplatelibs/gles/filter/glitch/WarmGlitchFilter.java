/*
 * Gives the frame a jumpy, color-split glitch with a faint warm tint by passing the filter's
 * intensity as iTime into an inline fragment shader. The short constructor supplies both shader
 * sources and hands them to the three-argument one. The iTime location is fetched once after the
 * program is built and written before each draw.
 */
package com.elnenor.videotemplatelibs.gles.filter.glitch;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

/*
 * 噪音改变UV坐标
* */
public class WarmGlitchFilter extends BaseFilter {
    /**
     * This is -1 when the shader lacks an active iTime, in which case the writes are ignored.
     */
    private int timeLocation;


    public WarmGlitchFilter(Context context) {
        // The fragment shader sets t = mod(iTime, 6). While t is at most 5, it draws a
        // pseudo-random dt from t, and when dt exceeds 0.8 it shifts the frame and returns early
        // with a plain sample; dt 0.9, for example, moves y by 0.01. Otherwise each column is
        // shifted vertically by noise of x and time. Red and blue are then sampled at offsets that
        // swing with sin(iTime*0.5)*0.15 while green stays put. Finally the color goes through a
        // YIQ round trip and a 3% blend toward a warm overlay. fract wraps every coordinate, so
        // shifted samples reappear at the opposite edge.
        this(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                "varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform highp float iTime;\nhighp float rand(highp vec2 co) {\n    return fract(sin(dot(co.xy ,vec2(12.9898,78.233)*3.141)) * 43758.5453);\n}\n highp float hash(highp vec2 _v ){\n     return fract( sin( dot( _v, vec2( 89.44, 19.36 ) ) ) * 22189.22 );\n }\n highp float iHash( highp vec2 _v, highp vec2 _r ){\n     highp float h00 = hash( vec2( floor( _v * _r + vec2( 0.0, 0.0 ) ) / _r ) );\n     highp float h10 = hash( vec2( floor( _v * _r + vec2( 1.0, 0.0 ) ) / _r ) );\n     highp float h01 = hash( vec2( floor( _v * _r + vec2( 0.0, 1.0 ) ) / _r ) );\n     highp float h11 = hash( vec2( floor( _v * _r + vec2( 1.0, 1.0 ) ) / _r ) );\n     highp vec2 ip = vec2( smoothstep( vec2( 0.0, 0.0 ), vec2( 1.0, 1.0 ), mod( _v*_r, 1. ) ) );\n     return ( h00 * ( 1. - ip.x ) + h10 * ip.x ) * ( 1. - ip.y ) + ( h01 * ( 1. - ip.x ) + h11 * ip.x ) * ip.y;\n }\n highp float noise( highp vec2 _v ){\n     highp float sum = 0.;\n     for( int i=1; i<9; i++ )\n     {\n         sum += iHash( _v + vec2( i ), vec2( 2. * pow( 2., float( i ) ) ) ) / pow( 2., float( i ) );\n     }\n     return sum;\n }\n const lowp vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n const mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);\n const mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);\n highp vec4 whiteBalance(highp vec4 source,highp float a) {\n     highp float tint = 0.0;\n     mediump vec3 yiq = RGBtoYIQ * source.rgb; //adjusting tint\n     yiq.b = clamp(yiq.b + tint*0.5226*0.1, -0.5226, 0.5226);\n     lowp vec3 rgb = YIQtoRGB * yiq;\n\n     lowp vec3 processed = vec3(\n                                (rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))), //adjusting temperature\n                                (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),\n                                (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));\n\n     return vec4(mix(rgb, processed, a), source.a);\n }\n void main() {\n     highp vec2 uv = textureCoordinate;\n     highp float time = iTime;\n     highp float t = mod(iTime,6.0);\n     if (t <= 5.0) {\n         highp float dt = rand(vec2(t,t*t));\n         if (dt > 0.8) {\n             uv.y += (dt - 0.8) * 0.1;\n             uv.x -= (dt - 0.8) * 0.05 * rand(vec2(t));\n             gl_FragColor = texture2D(inputImageTexture, fract(uv));\n             return;\n         }\n     }\n     uv.y += (noise( vec2( uv.x, time ) ) - 0.5 )* 0.005;\n     uv.y += (noise( vec2( uv.x * 100.0, time * 10.0 ) ) - 0.5 ) * 0.01;\n     gl_FragColor = texture2D(inputImageTexture, fract(uv));\n     highp vec2 uv_r = uv;\n     highp vec2 uv_g = uv;\n     highp vec2 uv_b = uv;\n     highp vec2 dist = sin((vec2(time*0.5))) * 0.15;\n     if (dist.x > 0.0)  {\n         uv_r += dist * 0.12;\n         uv_b += dist * 0.06;\n     } else {\n         uv_r.y += dist.y * 0.08;\n         uv_b += dist * 0.1;\n     }\n     gl_FragColor.r = texture2D(inputImageTexture, fract(uv_r)).r;\n     gl_FragColor.g = texture2D(inputImageTexture, fract(uv_g)).g;\n     gl_FragColor.b = texture2D(inputImageTexture, fract(uv_b)).b;\n     gl_FragColor = whiteBalance(gl_FragColor, 0.030);\n }");

    }

    /**
     * Reuses the iTime wiring with other shader sources, which need a float uniform named iTime
     * for time to reach them.
     */
    public WarmGlitchFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // The raw intensity goes in unscaled. Because of mod(iTime, 6), the jump pattern repeats
        // every 6 units, and the last unit of each period has no jumps: 11.5, for example, gives t
        // 5.5, which skips the check.
        GLES20.glUniform1f(timeLocation, intensity);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
    }
}
