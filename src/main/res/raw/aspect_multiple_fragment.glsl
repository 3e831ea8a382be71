precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D lookupImageTexture;
uniform float multiple;
uniform float progress;
uniform float aspect;
void main() {
    float n = max(multiple, 1.0);
    vec2 uv = fract(vec2(textureCoordinate.x * n, textureCoordinate.y * n * max(aspect, 0.01)));
    gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate), texture2D(inputImageTexture, uv), clamp(progress, 0.0, 1.0));
}
