precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D maskTexture;
uniform float inputWidth;
uniform float inputHeight;
uniform float itime;
uniform float slider_value;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec2 uv = vec2(textureCoordinate.x, fract(textureCoordinate.y + itime * 0.1));
    vec4 mark = texture2D(maskTexture, uv);
    gl_FragColor = mix(color, color * mark, clamp(slider_value, 0.0, 1.0) * mark.a);
}
