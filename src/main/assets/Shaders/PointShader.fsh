precision mediump float;

uniform vec4 color;

void main()
{
    // cut the square point down to a disc
    vec2 d = gl_PointCoord - vec2(0.5);
    if (dot(d, d) > 0.25) {
        discard;
    }
    gl_FragColor = color;
}
