// Edge-keeping smoothing used instead of the GL-extension Gaussian chain: averages u_Radius taps
// each way along both axes, u_Spacing pixels apart, each weighted by how close its colour is to
// the centre's, so outlines stay sharp. u_Size is the output size in pixels; at most 8 taps.
precision mediump float;

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform vec2 u_Size;
uniform float u_Radius;
uniform float u_Spacing;

void main()
{
    vec2 texel = u_Spacing / u_Size;
    vec4 center = texture2D(inputImageTexture, textureCoordinate);
    vec3 sum = center.rgb;
    float weightSum = 1.0;
    for (int i = 1; i <= 8; i++) {
        float d = float(i);
        if (d > u_Radius) {
            break;
        }
        vec3 c1 = texture2D(inputImageTexture, textureCoordinate + vec2(d * texel.x, 0.0)).rgb;
        vec3 c2 = texture2D(inputImageTexture, textureCoordinate - vec2(d * texel.x, 0.0)).rgb;
        vec3 c3 = texture2D(inputImageTexture, textureCoordinate + vec2(0.0, d * texel.y)).rgb;
        vec3 c4 = texture2D(inputImageTexture, textureCoordinate - vec2(0.0, d * texel.y)).rgb;
        float w1 = 1.0 - smoothstep(0.0, 0.3, length(c1 - center.rgb));
        float w2 = 1.0 - smoothstep(0.0, 0.3, length(c2 - center.rgb));
        float w3 = 1.0 - smoothstep(0.0, 0.3, length(c3 - center.rgb));
        float w4 = 1.0 - smoothstep(0.0, 0.3, length(c4 - center.rgb));
        sum += c1 * w1 + c2 * w2 + c3 * w3 + c4 * w4;
        weightSum += w1 + w2 + w3 + w4;
    }
    gl_FragColor = vec4(sum / weightSum, center.a);
}
