precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D maskImageTexture;
uniform sampler2D lookupImageTexture;
uniform float multiple;
void main() {
    vec2 uv = fract(textureCoordinate * max(multiple, 1.0));
    vec4 src = texture2D(inputImageTexture, uv);
    float m = texture2D(maskImageTexture, textureCoordinate).r;
    gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate), src, m);
}
