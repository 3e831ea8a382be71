precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float widthOffset;
uniform float heightOffset;
void main() {
    vec2 step = vec2(widthOffset, heightOffset);
    vec4 sum = vec4(0.0);
    for (int i = -4; i <= 4; i++) {
        sum += texture2D(inputImageTexture, textureCoordinate + step * float(i));
    }
    gl_FragColor = sum / 9.0;
}
