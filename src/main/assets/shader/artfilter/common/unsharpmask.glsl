// Unsharp mask: adds back u_Intensity times the detail (the picture minus its 3x3 blur) wherever
// that detail is larger than u_Threshold. blur_size is the blur's step, in 1/512 of the picture.
precision mediump float;

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform float u_Intensity;
uniform float u_Threshold;
uniform int blur_size;

void main()
{
    vec2 stepSize = vec2(float(blur_size) / 512.0);
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 blur = vec3(0.0);
    for (int x = -1; x <= 1; x++) {
        for (int y = -1; y <= 1; y++) {
            blur += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * stepSize).rgb;
        }
    }
    vec3 detail = color.rgb - blur / 9.0;
    vec3 mask = step(vec3(u_Threshold), abs(detail));
    gl_FragColor = vec4(clamp(color.rgb + detail * mask * u_Intensity, 0.0, 1.0), color.a);
}
