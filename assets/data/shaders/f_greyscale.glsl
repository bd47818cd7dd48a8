#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;

// Greyscale: luminance of the texel, keeps the vertex colour's alpha.
void main() {
    vec4 c = v_color * texture2D(u_texture, v_texCoords);
    float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(vec3(grey), c.a);
}
