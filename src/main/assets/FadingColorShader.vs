attribute vec3 aPosition;
attribute vec2 aTexCoord;
uniform mat4 uMVP;
uniform vec2 uFadeScale;
varying vec2 vTexCoord;
varying float vFade;

void main() {
    vTexCoord = aTexCoord;
    // fades out with height above the mirror line (uFadeScale.y < 0)
    vFade = clamp(1.0 + aPosition.y / uFadeScale.y, 0.0, 1.0);
    gl_Position = uMVP * vec4(aPosition.xy, 0.0, 1.0);
}
