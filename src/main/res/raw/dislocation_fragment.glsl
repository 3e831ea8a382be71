precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float direction;
uniform float movement;
void main() {
    vec2 off = direction < 0.5 ? vec2(movement, 0.0) : vec2(0.0, movement);
    float r = texture2D(inputImageTexture, textureCoordinate + off).r;
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    float b = texture2D(inputImageTexture, textureCoordinate - off).b;
    gl_FragColor = vec4(r, c.g, b, c.a);
}
