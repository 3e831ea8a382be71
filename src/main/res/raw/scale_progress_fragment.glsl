precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float progress;
uniform float scale;
void main() {
    float s = mix(1.0, max(scale, 0.01), clamp(progress, 0.0, 1.0));
    vec2 uv = (textureCoordinate - 0.5) / s + 0.5;
    gl_FragColor = texture2D(inputImageTexture, uv);
}
