precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D lookupImageTexture;
uniform float itime;
uniform float uScanLineJitter_x;
uniform float uScanLineJitter_y;
float rand(vec2 co) { return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453); }
void main() {
    float jitter = (rand(vec2(textureCoordinate.y, itime)) * 2.0 - 1.0);
    jitter *= step(uScanLineJitter_y, abs(jitter)) * uScanLineJitter_x;
    gl_FragColor = texture2D(inputImageTexture, vec2(fract(textureCoordinate.x + jitter), textureCoordinate.y));
}
