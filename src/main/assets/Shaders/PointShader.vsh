// Round dots (grip speed points) of size pointSize.
attribute vec4 position;

uniform mat4 modelViewProjectionMatrix;
uniform float pointSize;

void main()
{
    gl_Position = modelViewProjectionMatrix * position;
    gl_PointSize = pointSize;
}
