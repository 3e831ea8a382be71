precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float multiple;
uniform float progress;
void main() {
    float n = mix(1.0, max(multiple, 1.0), clamp(progress, 0.0, 1.0));
    gl_FragColor = texture2D(inputImageTexture, fract(textureCoordinate * n));
}
