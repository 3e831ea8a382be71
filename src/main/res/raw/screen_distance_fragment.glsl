precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float screendistance;
uniform float screendirection;
void main() {
    vec2 uv = textureCoordinate;
    if (screendirection < 0.5) uv.x = fract(uv.x + screendistance); else uv.y = fract(uv.y + screendistance);
    gl_FragColor = texture2D(inputImageTexture, uv);
}
