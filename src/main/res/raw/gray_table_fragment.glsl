precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D table;
uniform float table_intensity;
uniform float x_size;
uniform float y_size;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float gray = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    vec4 mapped = texture2D(table, vec2(gray, 0.5));
    gl_FragColor = vec4(mix(color.rgb, mapped.rgb, clamp(table_intensity, 0.0, 1.0)), color.a);
}
