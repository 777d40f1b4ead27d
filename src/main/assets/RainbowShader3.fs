precision mediump float;
uniform sampler2D uTexture;
uniform vec3 uColor;
uniform vec3 uColor2;
uniform vec3 uColor3;
varying vec2 vTexCoord;
varying float vT;
varying float vAlpha;

void main() {
    float t = vT * 2.0;
    vec3 c = mix(mix(uColor, uColor2, clamp(t, 0.0, 1.0)), uColor3, clamp(t - 1.0, 0.0, 1.0));
    gl_FragColor = vec4(c, texture2D(uTexture, vTexCoord).r * vAlpha);
}
