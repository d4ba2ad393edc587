// POP / Gold overlay: overlay blend of the effect's colour image (inputImageTexture2, unit 3) onto
// the picture, then u_Brightness (-0.05 to 0.1) added to every channel.
precision mediump float;

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float u_Brightness;

void main()
{
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    vec3 layer = texture2D(inputImageTexture2, textureCoordinate).rgb;
    vec3 overlay = mix(2.0 * base.rgb * layer,
            1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - layer), step(0.5, base.rgb));
    gl_FragColor = vec4(clamp(overlay + u_Brightness, 0.0, 1.0), base.a);
}
