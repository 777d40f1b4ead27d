precision mediump float;
uniform sampler2D uTexture;
uniform vec3 uColor;
varying vec2 vTexCoord;
varying float vAlpha;

void main() {
    vec4 tex = texture2D(uTexture, vTexCoord);
    gl_FragColor = vec4(uColor * tex.rgb, tex.a * vAlpha);
}
