attribute vec3 aPosition;
attribute vec2 aTexCoord;
uniform mat4 uMVP;
varying vec2 vTexCoord;
varying float vAlpha;

void main() {
    vTexCoord = aTexCoord;
    vAlpha = aPosition.z;
    gl_Position = uMVP * vec4(aPosition.xy, 0.0, 1.0);
}
