attribute vec3 aPosition;
attribute vec2 aTexCoord;
uniform mat4 uMVP;
uniform float uWidth;
uniform float uOffset;
varying vec2 vTexCoord;
varying float vT;
varying float vAlpha;

void main() {
    vTexCoord = aTexCoord;
    vT = (aPosition.x + uOffset) / uWidth;
    vAlpha = aPosition.z;
    gl_Position = uMVP * vec4(aPosition.xy, 0.0, 1.0);
}
