attribute vec3 aPosition;
uniform mat4 uMVP;
uniform float uWidth;
uniform float uOffset;
varying float vT;
varying float vAlpha;

void main() {
    vT = (aPosition.x + uOffset) / uWidth;
    vAlpha = aPosition.z;
    gl_Position = uMVP * vec4(aPosition.xy, 0.0, 1.0);
}
