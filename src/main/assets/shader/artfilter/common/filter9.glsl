// Two-input Gaussian: draws the smoothed picture (inputImageTexture2) with dark lines where the
// edge response (inputImageTexture, a Laplacian drawn around mid grey) is strong. The response is
// gathered over a 5x5 Gaussian window of u_Sigma pixels, so a larger sigma gives softer lines.
precision mediump float;

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform vec2 u_Size;
uniform float u_Sigma;

void main()
{
    vec2 texel = 0.5 * u_Sigma / u_Size;
    float edge = 0.0;
    float weightSum = 0.0;
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            vec2 offset = vec2(float(x), float(y));
            float weight = exp(-0.125 * dot(offset, offset));
            vec3 response = texture2D(inputImageTexture, textureCoordinate + offset * texel).rgb - 0.5;
            edge += weight * length(response);
            weightSum += weight;
        }
    }
    edge = smoothstep(0.02, 0.2, edge / weightSum);
    vec4 color = texture2D(inputImageTexture2, textureCoordinate);
    gl_FragColor = vec4(color.rgb * (1.0 - 0.85 * edge), color.a);
}
