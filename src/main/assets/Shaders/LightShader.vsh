// The ball: white, lit by one light from the viewer's side.
attribute vec4 position;
attribute vec3 normal;

uniform mat4 modelViewProjectionMatrix;
uniform mat3 normalMatrix;

varying lowp vec4 colorVarying;

void main()
{
    vec3 eyeNormal = normalize(normalMatrix * normal);
    vec3 lightPosition = vec3(0.0, 0.5, 1.0);
    float nDotVP = max(0.0, dot(eyeNormal, normalize(lightPosition)));
    colorVarying = vec4(vec3(0.35 + 0.65 * nDotVP), 1.0);
    gl_Position = modelViewProjectionMatrix * position;
}
