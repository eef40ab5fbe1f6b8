// Club grip, shaft and head: baseColor4 lit by one light from the viewer's side; alpha kept.
attribute vec4 position;
attribute vec3 normal;

uniform mat4 modelViewProjectionMatrix;
uniform mat3 normalMatrix;
uniform vec4 baseColor4;

varying lowp vec4 colorVarying;

void main()
{
    vec3 eyeNormal = normalize(normalMatrix * normal);
    vec3 lightPosition = vec3(0.0, 0.5, 1.0);
    float nDotVP = abs(dot(eyeNormal, normalize(lightPosition)));
    colorVarying = vec4(baseColor4.rgb * (0.4 + 0.6 * nDotVP), baseColor4.a);
    gl_Position = modelViewProjectionMatrix * position;
}
