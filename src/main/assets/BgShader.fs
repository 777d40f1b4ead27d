precision mediump float;
uniform vec3 uColor;
uniform vec3 uColor2;
uniform vec3 uColor3;
uniform float uBlendIntensity;
varying vec2 vTexCoord;

void main() {
    float t = vTexCoord.x * 2.0;
    vec3 c = mix(mix(uColor, uColor2, clamp(t, 0.0, 1.0)), uColor3, clamp(t - 1.0, 0.0, 1.0));
    gl_FragColor = vec4(c * uBlendIntensity, 1.0);
}
