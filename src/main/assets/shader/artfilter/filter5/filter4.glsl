// Colour lookup: the lookup image (inputImageTexture2, unit 3) is a 512x512 table of 8x8 tiles of
// 64x64; blue picks the tile, red and green the place in it, and two tiles are mixed by the
// fraction of blue.
precision mediump float;

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float blue = color.b * 63.0;
    vec2 quad1;
    quad1.y = floor(floor(blue) / 8.0);
    quad1.x = floor(blue) - quad1.y * 8.0;
    vec2 quad2;
    quad2.y = floor(ceil(blue) / 8.0);
    quad2.x = ceil(blue) - quad2.y * 8.0;
    vec2 inTile = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;
    vec4 color1 = texture2D(inputImageTexture2, quad1 * 0.125 + inTile);
    vec4 color2 = texture2D(inputImageTexture2, quad2 * 0.125 + inTile);
    gl_FragColor = vec4(mix(color1.rgb, color2.rgb, fract(blue)), color.a);
}
