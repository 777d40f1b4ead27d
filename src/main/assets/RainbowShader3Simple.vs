attribute vec3 aPosition;
attribute vec2 aTexCoord;
uniform mat4 uMVP;
uniform float uWidth;
uniform float uOffset;
uniform vec3 uColor;
uniform vec3 uColor2;
uniform vec3 uColor3;
varying vec2 vTexCoord;
varying vec3 vColor;
varying float vAlpha;

void main() {
    float t = 2.0 * (aPosition.x + uOffset) / uWidth;
    vColor = mix(mix(uColor, uColor2, clamp(t, 0.0, 1.0)), uColor3, clamp(t - 1.0, 0.0, 1.0));
    vTexCoord = aTexCoord;
    vAlpha = aPosition.z;
    gl_Position = uMVP * vec4(aPosition.xy, 0.0, 1.0);
}
