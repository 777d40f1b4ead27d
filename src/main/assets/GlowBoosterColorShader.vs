attribute vec3 aPosition;
attribute vec2 aTexCoord;
uniform mat4 uMVP;
uniform vec2 uC2;
uniform vec2 uFadeScale;
varying vec2 vTexCoord;
varying float vAlpha;

void main() {
    vTexCoord = aTexCoord;
    // strongest at the base of the middle bars: x between uC2.x and uFadeScale.x, y below uC2.y
    float mid = 0.5 * (uC2.x + uFadeScale.x);
    float hw = 0.5 * (uFadeScale.x - uC2.x);
    vAlpha = aPosition.z * clamp(1.0 - abs(aPosition.x - mid) / hw, 0.0, 1.0)
        * clamp(1.0 - aPosition.y / uC2.y, 0.0, 1.0);
    gl_Position = uMVP * vec4(aPosition.xy, 0.0, 1.0);
}
