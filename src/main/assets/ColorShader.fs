precision mediump float;
uniform sampler2D uTexture;
uniform vec3 uColor;
varying vec2 vTexCoord;
varying float vAlpha;

void main() {
    gl_FragColor = vec4(uColor, texture2D(uTexture, vTexCoord).r * vAlpha);
}
