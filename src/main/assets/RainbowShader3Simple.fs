precision mediump float;
uniform sampler2D uTexture;
varying vec2 vTexCoord;
varying vec3 vColor;
varying float vAlpha;

void main() {
    gl_FragColor = vec4(vColor, texture2D(uTexture, vTexCoord).r * vAlpha);
}
