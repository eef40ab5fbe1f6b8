// One colour for lines, planes and marks; pointSize is used when the primitive is GL_POINTS.
attribute vec4 position;

uniform mat4 modelViewProjectionMatrix;
uniform float pointSize;

void main()
{
    gl_Position = modelViewProjectionMatrix * position;
    gl_PointSize = pointSize;
}
