precision mediump float;
uniform sampler2D uTexture;
uniform float uBlendIntensity;
varying vec2 vTexCoord;

void main() {
    gl_FragColor = vec4(texture2D(uTexture, vTexCoord).rgb * uBlendIntensity, 1.0);
}
