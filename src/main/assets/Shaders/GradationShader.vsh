// Floor tiles: grey baseColor at most transparency, fading towards the far side
// (convertCoefficient per unit of depth, depth taken in the turned view).
attribute vec4 position;

uniform mat4 modelViewProjectionMatrix;
uniform mat3 modelViewMatrix;
uniform float baseColor;
uniform float transparency;
uniform float convertCoefficient;

varying lowp vec4 colorVarying;

void main()
{
    vec3 turned = modelViewMatrix * position.xyz;
    float fade = clamp(1.0 + turned.z * convertCoefficient, 0.0, 1.0);
    colorVarying = vec4(vec3(baseColor), transparency * fade);
    gl_Position = modelViewProjectionMatrix * position;
}
