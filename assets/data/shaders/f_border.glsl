#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform vec2 u_imageSize;
uniform vec4 u_borderColor;
uniform float u_borderSize;

// Border: transparent texels next to opaque ones (within u_borderSize pixels of an image
// u_imageSize pixels large) take u_borderColor; everything else is drawn unchanged.
void main() {
    vec4 c = v_color * texture2D(u_texture, v_texCoords);
    vec2 texel = u_borderSize / max(u_imageSize, vec2(1.0));
    float a = texture2D(u_texture, v_texCoords + vec2(texel.x, 0.0)).a;
    a = max(a, texture2D(u_texture, v_texCoords - vec2(texel.x, 0.0)).a);
    a = max(a, texture2D(u_texture, v_texCoords + vec2(0.0, texel.y)).a);
    a = max(a, texture2D(u_texture, v_texCoords - vec2(0.0, texel.y)).a);
    vec4 border = vec4(u_borderColor.rgb, u_borderColor.a * a * v_color.a);
    gl_FragColor = mix(border, c, c.a);
}
