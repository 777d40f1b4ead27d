#extension GL_NV_shader_framebuffer_fetch : require
precision mediump float;
uniform sampler2D uTexture;
uniform vec3 uColor;
varying vec2 vTexCoord;
varying float vAlpha;

void main() {
    float a = texture2D(uTexture, vTexCoord).r * vAlpha;
    gl_FragColor = mix(gl_LastFragColor, vec4(uColor, 1.0), a);
}
